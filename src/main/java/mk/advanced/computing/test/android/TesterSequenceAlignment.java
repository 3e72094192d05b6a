/*
 * Computes an edit distance and a similarity score for fixed pairs of strings and logs both. The
 * static selfTest runs each listed ISelfTest with the Context. ShortSequenceTest walks its pair
 * table and, for each pair, calls computeEditDistance and then computeSimilarity on the same
 * SequenceAlignment.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import mk.advanced.computing.sequence.SequenceAlignment;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceLogger;

public class TesterSequenceAlignment extends TesterBasic {
    private static final String TAG = TesterSequenceAlignment.class.getSimpleName();

    public static void selfTest(Context context) {
        // Only the cases in this array run, in array order.
        ISelfTest[] SelfTestArray = {
                new ShortSequenceTest(),
        };

        for (ISelfTest tester : SelfTestArray) {
            tester.selfTest(context);
        }
    }

    public static class ShortSequenceTest implements ISelfTest {
        @Override
        public void selfTest(Object context) {
            // Each row is read only at [0] and [1], so every row needs at least two entries. The
            // pairs include near-homophones and Chinese strings with inserted or replaced
            // characters. Two Mazda rows differ only by a leading space on the second string.
            String[][] rawTestSequences = {
                    { "vintner", "writers", },
                    { "complacent", "comfortable", },
                    { "conscientious", "conscious",},
                    { "council", "counsel", },
                    { "cue", "queue", },
                    { "pour", "pore", },
                    { "foreword", "forward", },
                    { "djiMavicProisCool", "djiUseMavicProdinMarketCool", },
                    {"djiMavicProisCool", "djiUseMavicProdinMarketSoonAfterSummer", },
                    {"我中華民族", "我是中華英雄民族", },
                    {"我華人民族", "我是中華英雄民族", },
                    {"中華小英雄", "我是中華英雄民族", },
                    {"我是中華少數民族", "我是中華英雄民族", },
                    { "Mazda CX", "市區 高速 3. SUV 11km/L CX-3 或是", },
                    { "Mazda CX", " 市區 高速 3. SUV 11km/L CX-3 或是", },
                    { "Nazda CX", "Mazda CX-3SUV排行榜.txt", },
            };

            SequenceAlignment alignment = new SequenceAlignment();
            // The aligner logs through its own DeviceLogger, while the loop below logs through the
            // TesterBasic logger.
            alignment.setLogger(new DeviceLogger());

            ILog log = TesterBasic.getLogger();
            for (int seqs=0; seqs < rawTestSequences.length; seqs++) {
                String s1 = rawTestSequences[seqs][0];
                String s2 = rawTestSequences[seqs][1];
                // For each pair, the log shows the raw strings, then the edit distance, then the
                // similarity, in that order.
                log.i(TAG, "# Raw Sequences:");
                log.d(TAG, "  s1:" + s1);
                log.d(TAG, "  s2:" + s2);
                log.i(TAG, " -) computeEditDistance:");
                int editDistance = alignment.computeEditDistance(s1, s2);
                log.d(TAG, "  editNumber:" + editDistance);
                log.i(TAG, " -) computeSimilarity:");
                int similarity = alignment.computeSimilarity(s1, s2);
                log.d(TAG, " similarity:" + similarity);
            }
        }
    }
}
