/*
 * Runs approximate-match checks against ApproximateMatch and writes every result to the log rather
 * than asserting anything. selfTest hands the same Android context to each tester in its array,
 * and a tester casts it back to Context when it reads asset text. Each nested test creates its own
 * ApproximateMatch with a DeviceLogger and writes header lines through that matcher's logger.
 * Search results go to dumpDiscoveryPosition, which writes through the logger shared in
 * TesterBasic. Most patterns are misspelled or reordered forms of words in the text, and most are
 * searched with both fastBitVectorMatchTransAware and fastBitVectorMatch.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import mk.advanced.computing.sequence.ApproximateMatch;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceLogger;
import mk.app.service.util.Util;

/**
 * Tester of class ApproximateMatch
 */
public class TesterApproximateMatch extends TesterBasic {
    /**
     * Shared by the outer class and every nested test, so all of their output is filed under the
     * outer class name.
     */
    final static private String TAG = TesterApproximateMatch.class.getSimpleName();

    public static void selfTest(Context context) {
        // The order only decides the log layout: the reversed-pattern test writes all of its
        // output before the word-list test starts.
        ISelfTest[] SelfTestArray = new ISelfTest[]{
                new RawTextReversedPatternTest(),
                new WordListTextPatternTest()
        };

        for (ISelfTest tester : SelfTestArray) {
            // Every tester gets the same object, and each one that reads an asset casts it to
            // Context, so passing anything else fails with ClassCastException at that read.
            tester.selfTest(context);
        }
    }

    /**
     * Check and output the discovery set of pattern
     *
     * @param pattern      pattern is in discovery
     * @param discoverySet discover set of indexed pattern
     */
    public static void dumpDiscoveryPosition(String pattern, Integer[] discoverySet) {
        // A null array is not handled and throws at length. An empty result still produces exactly
        // one line, so a search that found nothing stays visible in the log.
        if (discoverySet.length == 0) {
            // The discovery set is empty
            getLogger().d(TAG, pattern + " ...Empty Found");
        } else {
            // Writes one line per index in array order; for example, "mathc" with {3, 51} logs
            // "mathc -> found at 3" and then "mathc -> found at 51". The line does not say which
            // matcher produced it, so only the call order tells the results apart.
            for (Integer index : discoverySet) {
                getLogger().d(TAG, pattern + " -> found at " + index);
            }
        }
    }

    /**
     * A set of testing words is loaded from the TXT file in the assets as the text stream,
     * and several fixed patterns are searched in it.
     */
    public static class WordListTextPatternTest implements ISelfTest {

        @Override
        public void selfTest(Object context) {
            ApproximateMatch ams = new ApproximateMatch();
            // Header lines below use this matcher's logger, while result lines use TesterBasic's
            // shared logger, so the two can go to different sinks if either is replaced.
            ams.setLogger(new DeviceLogger());

            ILog log = ams.getLogger();
            log.i(TAG, "WordListTextPatternTest()");

            // The whole word list becomes one string, and each matcher call searches that string
            // in a single call.
            String text = Util.readAssetFileText((Context) context, "10000_words_EnglishList.txt");
            log.i(TAG, "Text Length:" + text.length());

            String pattern = "calculate";
            log.i(TAG, "Pattern:" + pattern);
            // Each pattern is searched first with fastBitVectorMatchTransAware and then with
            // fastBitVectorMatch at the same 0.7 threshold, so the two dumps appear back to back
            // for comparison.
            Integer[] discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // The same letters as "calculate" with a space inserted, so the pattern is one
            // character longer than the word.
            pattern = "calcu late";
            log.i(TAG, "Pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // This is "calculate" with its fourth and fifth letters swapped.
            pattern = "caluclate";
            log.i(TAG, "Pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            pattern = "donate";
            log.i(TAG, "Pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // A five-letter prefix rather than a whole word.
            pattern = "commo";
            log.i(TAG, "Pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
        }
    }

    /**
     * Searching with reversed pattern or out of sync word order in the pattern.
     */
    public static class RawTextReversedPatternTest implements ISelfTest {

        @Override
        public void selfTest(Object context) {
            ApproximateMatch ams = new ApproximateMatch();
            ams.setLogger(new DeviceLogger());

            ILog log = ams.getLogger();
            log.i(TAG, "RawTextReversedPatternTest()");

            // "match" occurs once here, inside "changematchxxx", next to near-misses such as
            // "mitch" and "machine".
            String text = "remachinemitchsay,mamaichange or mama wanna changematchxxxvvv";
            log.d(TAG, "text:" + text);
            // This is "match" with its last two letters swapped.
            String pattern = "mathc";
            log.d(TAG, "pattern:" + pattern);
            Integer[] discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Chinese text
            text = "國稅局表示，長年居住在境外的國民，繼承人申報遺產稅時，有配偶或子女居住在台灣，繼承人申報遺產稅時, ";
            log.d(TAG, "text:" + text);
            // Swaps two adjacent characters of a phrase that appears in the text.
            pattern = "長年住居在境外的國民";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Keeps the earlier swap and also reverses a second pair of adjacent characters.
            pattern = "長年住居在外境的國民";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Adds a third swap of the final two characters, so three separate pairs are now
            // reversed.
            pattern = "長年住居在外境的民國";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // An exact copy of the phrase in the text, which gives a baseline for the three
            // reordered patterns above.
            pattern = "長年居住在境外的國民";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            text = "The US has carried out a missile strike against a Syrian air base in response to a " +
                    "suspected chemical weapons attack on a rebel-held town Fifty-nine Tomahawk cruise " +
                    "missiles were fired from two US Navy ships in the Mediterranean. Six people were " +
                    "killed, the Syrian army said";
            log.d(TAG, "text:" + text);
            // Has the same length as a word in the text, but several of its letters are moved out
            // of order.
            pattern = "Meidterarnena";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Keeps the letter order but substitutes two letters, one in the middle and the last
            // one, so this is substitution rather than transposition.
            pattern = "Meditarraneam";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Scrambles a word in the text and capitalises it, while the text has the word only in
            // lower case.
            pattern = "Msisiel";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Moves the last two letters of the same word out of order and keeps the capital first
            // letter.
            pattern = "Missiel";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            text = Util.readAssetFileText((Context) context, "TestRawStrings.txt");
            log.d(TAG, "text:" + text);
            // The three patterns in this block go from two adjacent swaps, to one swap, to the
            // correctly spelled word.
            pattern = "Faecboko";
            log.d(TAG, "pattern:" + pattern);
            // Each pattern runs fastBitVectorMatchTransAware at 1.0 and then at 0.9, and finally
            // fastBitVectorMatch at 0.7, so the log shows how the threshold changes the hits.
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 1.0f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.9f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            pattern = "Faecbook";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 1.0f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.9f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            pattern = "Facebook";
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 1.0f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatchTransAware(text, pattern, 0.9f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
        }
    }

    /**
     * Searching English and Chinese patterns in raw text
     */
    public static class RawTextTest implements ISelfTest {

        @Override
        public void selfTest(Object context) {
            // Only fastBitVectorMatch is exercised here, and each of the first two patterns is
            // searched at two thresholds.
            ApproximateMatch ams = new ApproximateMatch();
            ams.setLogger(new DeviceLogger());

            ILog log = ams.getLogger();
            log.i(TAG, "RawTextTest()");

            String text = "remachinemitchsay,mamaichange or mama wanna changematchxxxvvv";
            String pattern = "match";
            log.d(TAG, "text:" + text);
            log.d(TAG, "pattern:" + pattern);
            // The same pattern is searched at 0.5 and then at 0.7, so any hits that drop out show
            // the effect of the stricter threshold.
            Integer[] discoverySet = ams.fastBitVectorMatch(text, pattern, 0.5f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Chinese text
            text = "國稅局表示，長年居住在境外的國民，繼承人申報遺產稅時，有配偶或子女居住在台灣，繼承人申報遺產稅時";
            // Joins fragments taken from different clauses of the text, so no contiguous span
            // matches it, and the thresholds here go down to 0.5 and 0.3.
            pattern = "居住境外國民子女居住地";
            log.d(TAG, "text:" + text);
            log.d(TAG, "pattern:" + pattern);
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.5f);
            dumpDiscoveryPosition(pattern, discoverySet);

            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.3f);
            dumpDiscoveryPosition(pattern, discoverySet);

            // Text from asset TestRawStrings.txt
            text = Util.readAssetFileText((Context) context, "TestRawStrings.txt");
            pattern = "Factbook";
            log.d(TAG, "text:" + text);
            log.d(TAG, "pattern:" + pattern);
            // Searched once, at 0.7, against the asset text.
            discoverySet = ams.fastBitVectorMatch(text, pattern, 0.7f);
            dumpDiscoveryPosition(pattern, discoverySet);
        }
    }
}
