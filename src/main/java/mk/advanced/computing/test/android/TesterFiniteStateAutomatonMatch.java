/*
 * Exercises FiniteStateAutomatonMatch in two modes and logs what it finds. Each test first calls
 * the three-argument fsaMatch on the whole text and logs every index it returns. It then calls
 * initFSA once and reuses that automaton through the one-argument fsaMatch on each space-separated
 * word. A word is logged whenever the returned list is not empty. The single-word calls therefore
 * depend on initFSA having run first on the same instance.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import java.util.ArrayList;

import mk.advanced.computing.sequence.FiniteStateAutomatonMatch;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceLogger;

public class TesterFiniteStateAutomatonMatch extends TesterBasic {
    final static private String TAG = TesterFiniteStateAutomatonMatch.class.getSimpleName();

    /**
     * WordLookupTest runs before SeriesWordsLookup; neither test reads the context it is given.
     */
    public static void selfTest(Context context) {
        ISelfTest[] testers = new ISelfTest[]{
                new WordLookupTest(),
                new SeriesWordsLookup(),
        };

        for (ISelfTest tester : testers) {
            tester.selfTest(context);
        }
    }

    /**
     * Writes one line per index and nothing at all for an empty list; unlike
     * dumpDiscoveryPosition, it does not print the pattern.
     */
    private static void dumpDiscoverySet(ArrayList<Integer> discoverySet) {
        for (Integer index : discoverySet) {
            getLogger().d(TAG, "Discover Match at " + index);
        }
    }

    public static class SeriesWordsLookup implements ISelfTest {

        @Override
        public void selfTest(Object context) {
            // Several literal joins have no separating space, so "animated" and "to" become
            // "animatedto". Words at those joins run together in both the whole-text search and
            // the split.
            String text = "about abstract accomplish accumulate administer admit almost animated" +
                    "to annoy answer anyway apparent appear applicable appreciable arise aromatic" +
                    "to arrive artful association assure attractive appealing away awful terrible" +
                    "to arriev arirve aarrive attractive appealing away arrived terrible" +
                    "deceptive misleading decontrol\tderegulate  dedicated committed   to deduce\tto infer " +
                    " defective\tfaulty  deliberate\tplanned  deliberately" +
                    "intentionally delicate\tfragile to demostrate to protest";

            String pattern;

            pattern = "arrive";
            int patternLength = pattern.length();

            //------------------------------------------------------------------------------
            // Long series words match
            //------------------------------------------------------------------------------

            FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
            fsa.setLogger(new DeviceLogger());
            ILog log = fsa.getLogger();

            log.i(TAG, "Long series words match: " + pattern);
            // The whole text is searched with 2 as the last argument.
            ArrayList<Integer> discoverySet = fsa.fsaMatch(text, pattern, 2);
            dumpDiscoverySet(discoverySet);

            for (Integer index : discoverySet) {
                int start = index - patternLength;
                if (start < 0) {
                    start = 0;
                }
                int end = index.intValue();
                String match = text.substring(start, end);
            }


            //------------------------------------------------------------------------------
            // Single words match
            //------------------------------------------------------------------------------
            log.i(TAG, "Single word lookup: " + pattern);
            // Builds the automaton for the pattern once; the one-argument fsaMatch calls below
            // reuse it, so this call must come before them.
            fsa.initFSA(pattern, 2);

            // split(" ") keeps tabs inside tokens, so "deduce\tto" is one word. It also yields an
            // empty string between two consecutive spaces, which is checked like any other word.
            String[] wordSet = text.split(" ");
            for (int w = 0; w < wordSet.length; w++) {
                String word = wordSet[w];
                log.d(TAG, w + "-> check: [" + word + "]");
                // Any non-empty result counts as a match; the positions within the word are not
                // logged.
                if (fsa.fsaMatch(word).size() > 0) {
                    log.d(TAG, "  Match " + word);
                }
            }
        }
    }

    public static class WordLookupTest implements ISelfTest {

        @Override
        public void selfTest(Object context) {
            // Mostly one-letter substitutions of "child", plus a deletion ("hold"), the exact
            // word, a prefix ("chi") and longer words that contain "chi".
            String text = "chold chixd cyild zhild hold ccild chhld chiid chocolate chilchil change child georgemichael chi";
            String pattern;

            pattern = "child";
            //------------------------------------------------------------------------------
            // Long series words match
            //------------------------------------------------------------------------------

            FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
            fsa.setLogger(new DeviceLogger());
            ILog log = fsa.getLogger();

            log.i(TAG, "Long series words match: " + pattern);
            ArrayList<Integer> discoverySet = fsa.fsaMatch(text, pattern, 2);
            dumpDiscoverySet(discoverySet);

            //------------------------------------------------------------------------------
            // Single word match
            //------------------------------------------------------------------------------
            log.i(TAG, "Single word match: " + pattern);
            // Rebuilt with 3, whereas the whole-text search above used 2, so the two modes do not
            // run under the same setting.
            fsa.initFSA(pattern, 3);
            String[] wordSet = text.split(" ");
            for (int w = 0; w < wordSet.length; w++) {
                String word = wordSet[w];
                log.d(TAG, w + "-> word: " + word);
                if (fsa.fsaMatch(wordSet[w]).size() > 0) {
                    log.d(TAG, "  Match " + word);
                }
            }
        }
    }
}
