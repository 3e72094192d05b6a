/*
 * Runs neighbor-joining clustering on fixed sets of short titles as on-device self-tests. The
 * static selfTest builds an array of ISelfTest cases and runs each one in turn with the given
 * Context. Each case builds its own NeighborJoiningMethod, gives it the shared TesterBasic logger
 * and a DeviceFileStorage, then passes it a hard-coded string array to cluster. No case checks a
 * result, so any output goes through the logger and the storage the clusterer was given.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import mk.advanced.computing.sequence.NeighborJoiningMethod;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.android.DeviceFileStorage;

public class TesterNeighborJoiningMethod extends TesterBasic {
    private static final String TAG = TesterNeighborJoiningMethod.class.getSimpleName();

    public static void selfTest(Context context) {
        // Only the cases placed in this array run, in array order. To run another nested case, add
        // an instance of it here.
        ISelfTest[] SelfTestArray = {
                new ChineseProductTitleSetTest(),
        };

        for (ISelfTest tester : SelfTestArray) {
            // The Context is passed on as a plain Object, and none of the shown cases read it.
            tester.selfTest(context);
        }
    }

    /**
     * Clusters product listing titles that mix Traditional Chinese, Latin brand names, full-width
     * characters and size units such as GB or g.
     */
    public static class ChineseProductTitleSetTest implements ISelfTest {
        @Override
        public void selfTest(Object applicationContext) {
            String[] sequenceSet = new String[] {
                    "金士頓USB3.1 32GB",
                    "豆之家 翠菓子【MIDO】航空米果-商務艙 (17gx25包 /袋) 翠果子",
                    "MR.NUTS 原味核果隨身包_1包(150g/包) x２包",
                    "《盛香珍》小魚干花生80g (包)",
                    "Kuma-USB2.0 32GB",
                    "MR.NUTS 堅果先生-綜合果乾隨身包_1包(160克/包) x２包",
                    "罐裝活力綜合堅果【每日優果】",
                    "MR.NUTS 堅果先生-原味腰果隨身包_1包(160克/包) x２包",
                    "【科克蘭】無調味綜合堅果(1.13公斤)",
                    "MR.NUTS 堅果先生3號隨身包_1包(160克/包) x２包",
                    "【陳老爹腰果】原味杏仁(罐裝)250g",
                    "豆之家 翠菓子【MIDO】航空米果-頭等艙 (17gx20包 /袋) 翠果子",
                    "金順食味》綜合養生堅果",
                    "SONY USB3.1",
                    "MR.NUTS 原味核果_1罐(210克/罐) x２罐",
                    "若羌紅棗核桃150G【每日優果】 ＊採用華夏第一棗「若羌紅棗」！",
                    "SanDisk USB3.1",
                    "《盛香珍》麻辣花生 80g (包)",
                    "烘焙原味杏仁果220G【每日優果】",
                    "萬歲牌綜合纖果(400g)",
                    "金士頓Kingston 16GB",
                    "義美原味堅果 (綜合六果)360G",
                    "《盛香珍》竹炭花生 90g (包)",
                    "越南最夯《憶霖》山葵腰果（100g）",
                    "【每日優果】罐裝活力綜合堅果x2罐",
                    "創見 USB3.1 8G",
            };

            // Logs the set size first, 26 here, so the log shows how many sequences went into this
            // run.
            TesterBasic.getLogger().d(TAG, "ChineseProductTitleSetTest, sequenceSet:" + sequenceSet.length);
            // Each case creates its own instance and sets the logger and the storage before
            // clusterSequenceSet, which is the call that receives the data.
            NeighborJoiningMethod njm = new NeighborJoiningMethod();
            njm.setLogger(TesterBasic.getLogger());
            njm.setStorageAccess(new DeviceFileStorage());
            njm.clusterSequenceSet(sequenceSet);
        }
    }

    /**
     * Follows the same flow for Traditional Chinese news headlines. Several of them share names or
     * phrases, such as the near-duplicate baseball headlines.
     */
    public static class ChineseNewsTitleSetTest implements ISelfTest {
        @Override
        public void selfTest(Object applicationContext) {
            String[] sequenceSet = new String[] {
                    "蘋果加入日美韓聯盟？東芝說明為什麼SK行、鴻海不行",
                    "MiLB》林子偉太瘋狂 5安準完全打擊",
                    "鴻海出局 INCJ將買下東芝記憶體部門",
                    "鴻海台積電帶頭衝 台股大漲百點",
                    "中職選秀首輪分別為蘇智傑、申皓瑋、陳琥、張閔勛",
                    "增強實力 達比修建議組隊參加MLB",
                    "台股飆 三大法人買超186億元",
                    "林子偉2A直上大聯盟 紅襪在打什麼算盤？",
                    "蔡松伯觀點：為何東芝拒絕鴻海？",
                    "林逸翔、羅國華、陳品捷都在日本聯盟打拚",
                    "MLB 林子偉2A直上大聯盟",
                    "陽岱鋼火力建功 高橋由伸：他是未來贏球關鍵",
                    "由於林逸翔、羅國華、陳品捷三人都在日本獨立聯盟打拚",
                    "陽岱鋼對中日龍連續3場打第5棒，高橋由伸將讓他讓他扛起中心棒次",
                    "MLB台灣之光》林子偉穿紅襪73號戰袍跳升大聯盟",
            };

            // Logs a set size of 15 before clustering.
            TesterBasic.getLogger().d(TAG, "ChineseNewsTitleSetTest, sequenceSet:" + sequenceSet.length);
            NeighborJoiningMethod njm = new NeighborJoiningMethod();
            njm.setLogger(TesterBasic.getLogger());
            njm.setStorageAccess(new DeviceFileStorage());
            njm.clusterSequenceSet(sequenceSet);
        }
    }

    /**
     * Follows the same flow for English titles with strong word overlap, such as the repeated
     * Michael and Chicago titles and the two ski titles.
     */
    public static class EnglishShortTitleSequenceSetTest implements ISelfTest {
        @Override
        public void selfTest(Object applicationContext) {
            String[] sequenceSet = new String[] {
                    "Michael",
                    "10 of the world's most beautiful ski lodges",
                    "Michael Jordan",
                    "Michael Jordan Junior",
                    "Michale and Scottie Pippen",
                    "NBA Basketball Chicago Bull Team",
                    "Chicago Bull in Chicago City",
                    "Chicago City in Illinois State",
                    "American of United State",
                    "Helsinki: 10 tips for visiting the capital of Finland",
                    "New Zealand is an island nation",
                    "10 of the world's most extreme ski lifts",
            };

            // Logs a set size of 12 before clustering.
            TesterBasic.getLogger().d(TAG, "EnglishShortTitleSequenceSetTest, sequenceSet:" + sequenceSet.length);
            NeighborJoiningMethod njm = new NeighborJoiningMethod();
            njm.setLogger(TesterBasic.getLogger());
            njm.setStorageAccess(new DeviceFileStorage());
            // This is the only case that calls setDistanceComputer, and it passes null. What null
            // selects is left to NeighborJoiningMethod.
            njm.setDistanceComputer(null);
            njm.clusterSequenceSet(sequenceSet);
        }
    }
}
