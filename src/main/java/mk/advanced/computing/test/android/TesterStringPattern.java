/*
 * Logs StringPattern.getHammingDistance for six fixed string pairs. The static selfTest runs the
 * listed cases with a null context, because none of them reads it.
 */
package mk.advanced.computing.test.android;

import mk.advanced.computing.algorithm.StringPattern;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;

public class TesterStringPattern extends TesterBasic {
    private static final String TAG = TesterStringPattern.class.getSimpleName();

    public static void selfTest() {
        ISelfTest[] tester = {
                new ShortSequenceTest(),
        };

        for (ISelfTest test : tester) {
            test.selfTest(null);
        }
    }

    public static class ShortSequenceTest implements ISelfTest {
        @Override
        public void selfTest(Object context) {
            new StringPattern();
            ILog log = TesterBasic.getLogger();
            // Each pair has equal length. The first pair is identical, and the next two differ at
            // the last character and at the first and last characters. The Chinese pairs reorder
            // or swap characters: 民國中華 against 中華民國 holds the same four characters in a different
            // order.
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("ABCDE", "ABCDE"));
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("ABCDE8", "ABCDE9"));
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("1BCDE8", "3BCDE9"));
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("民國中華", "中華民國"));
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("中華民國二代", "中華民國三代"));
            log.v(TAG, "HammingDistance:" + StringPattern.getHammingDistance("中華民國一代黃埔軍校第1期89A班", "中華國民九代黃埔軍校第2期89B班"));
        }
    }
}
