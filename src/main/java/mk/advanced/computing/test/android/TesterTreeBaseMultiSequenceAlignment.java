/*
 * Builds a group tree from product titles with TreeBaseMultiSequenceAlignment, then classifies new
 * titles against it. The test calls createTopologyGroup to get the root group, then
 * generateTopologyResidues on that root, and only after that classifyGroupInTopology for each
 * probe title. It logs the group each probe lands in. Results are logged, not checked.
 */
package mk.advanced.computing.test.android;

import android.content.Context;
import android.util.Log;

import mk.advanced.computing.sequence.TaxonomicGroup;
import mk.advanced.computing.sequence.TreeBaseMultiSequenceAlignment;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.android.DeviceLogger;

public class TesterTreeBaseMultiSequenceAlignment extends TesterBasic {

    private static final String TAG = TesterTreeBaseMultiSequenceAlignment.class.getSimpleName();

    public static void selfTest(Context context) {
        ISelfTest[] SelfTestArray = {
                new SampleSequenceTest(),
        };

        for (ISelfTest tester : SelfTestArray) {
            tester.selfTest(context);
        }
    }

    public static class SampleSequenceTest implements ISelfTest {
        @Override
        public void selfTest(Object context) {
            TreeBaseMultiSequenceAlignment TBMSA = new TreeBaseMultiSequenceAlignment();
            TBMSA.setLogger(new DeviceLogger());

            // The training titles include deliberate near-copies, such as the USB titles with
            // reordered words and the two Demo Sequence lines with the @ moved. Some snack titles
            // have an altered brand, count or weight.
            String[] SampleDemoSet = new String[]{
                    "金士頓USB3.1 32GB",
                    "豆之家 翠菓子【MIDO】航空米果-商務艙 (17gx25包 /袋) 翠果子",
                    "MR.NUTS 原味核果隨身包_1包(150g/包) x２包",
                    "《盛香珍》小魚干花生80g (包)",
                    "Kuma-USB2.0 32GB",
                    "MR.NUTS 堅果先生-綜合果乾隨身包_1包(160克/包) x２包",
                    "罐裝活力綜合堅果【每日優果】",
                    "《盛香珍》大魚干花生800kg (包)",
                    "MR.NUTS 堅果先生-原味腰果隨身包_1包(160克/包) x２包",
                    "【科克蘭】無調味綜合堅果(1.13公斤)",
                    "MR.NUTS 堅果先生3號隨身包_1包(160克/包) x２包",
                    "MS.GUTS 蛋蛋先生3號隨身包_9包(260克/包) x２包",
                    "倉見 USB3.1 32G",
                    "萬歲牌綜合纖果(400g)",
                    "金士頓Kingston 16GB",
                    "義美原味堅果 (綜合六果)360G",
                    "《盛香珍》竹炭花生 90g (包)",
                    "越南最夯《憶霖》山葵腰果（100g）",
                    "【每日優果】罐裝活力綜合堅果x2罐",
                    "大包裝綜合堅果【每月優果】",
                    "創見 USB3.1 8G",
                    "創見 USB3.1 16G",
                    "16G USB3.1 創見",
                    "@This is a set of Demo Sequences...",
                    "臭美調味堅果 (綜合六果)260G",
                    "Demo Sequence is a set of This@"
            };
            // A new String array holds only nulls. It is passed as the identity list, one slot per
            // sample title.
            String[] DummyIdentity = new String[SampleDemoSet.length];
            TaxonomicGroup rootNode = TBMSA.createTopologyGroup(SampleDemoSet, DummyIdentity);
            TBMSA.generateTopologyResidues(rootNode);

            // None of the probe titles is in the training set. Each one resembles one or more
            // training families, such as the NUTS, USB, Demo or 盛香珍 titles.
            String[] verifySequence = new String[]{
                    "MRS .NUTS 堅果小姐 包_1包(900克/包) ",
                    "MR.NUTS 堅果小姐 包_1包(900克/包) ",
                    "創見Transcend T-Flash 32GB C10 記憶卡 200X(30MB/s)",
                    "Kuma T-Flash USB3.0 32GB",
                    "創見 sample Demo Seq",
                    "@That was a set of Demo Sequences",
                    "《臭花臭火鍋》盛香珍奶油夾心 200g (包)"
            };

            for (int r = 0; r < verifySequence.length; r++) {
                String seq = verifySequence[r];
                // This loop logs with android.util.Log directly rather than through the tester
                // logger.
                Log.d(TAG, "classify made sequence:" + seq);
                TaxonomicGroup belongTo = TBMSA.classifyGroupInTopology(rootNode, seq);
                // getBrief and getProfile are called straight on the result, so
                // classifyGroupInTopology must return a non-null group for every probe.
                Log.d(TAG, "Being classified into group:" + belongTo.getBrief() + " " + belongTo.getProfile());
            }
        }
    }
}
