package mk.advanced.computing.sequence;

import java.util.ArrayList;
import java.util.HashMap;

import mk.advanced.computing.ComputationBasic;

/**
 * Approximate match finds occurrence of pattern which is (nearly) matching the substring of text.
 * - Bit Vector Match:
 * An approximate pattern matching is to find approximate occurrences of a specified pattern in a text according to the specified match ratio.
 * <p>
 * Consider the bit vector as the column vector of the cell matrix.
 * Each letter in text strains out its corresponding row in pattern.
 * <p>
 * The 'match ratio' decides how many differences are allowed: (pattern length) * (1 - matchRatio).
 * Predefined values range from ENTIRE_MATCH (1.0) down to BARELY_MATCH (0.2).
 */
public class ApproximateMatch extends ComputationBasic {

    public final static float ENTIRE_MATCH = 1f;
    public final static float NEARLY_MATCH = 0.9f;
    public final static float MOST_MATCH = 0.7f;
    public final static float HALF_MATCH = 0.5f;
    public final static float FEW_MATCH = 0.3f;
    public final static float BARELY_MATCH = 0.2f;

    private final static String TAG = ApproximateMatch.class.getSimpleName();
    private final boolean DEV_MODE = false;

    private Character[] AlphabetSetArray;
    private String DiscoverText;

    @Override
    public String getVersion() {
        return TAG;
    }

    public void setDiscoveryText(String text) {
        DiscoverText = text;
        AlphabetSetArray = this.getAlphabetSetArray(text);
    }

    /**
     * Uses the text and alphabet stored by setDiscoveryText; calling it first is required, or the
     * text and alphabet are null.
     */
    public Integer[] fastBitVectorMatch(String pattern, float matchRatio) {
        return fastBitVectorMatch(DiscoverText, AlphabetSetArray, pattern, matchRatio, false);
    }

    public Integer[] fastBitVectorMatchTransAware(String pattern, float matchRatio) {
        return fastBitVectorMatch(DiscoverText, AlphabetSetArray, pattern, matchRatio, true);
    }

    /**
     * Passing a null alphabet makes the scan build one from this text, for this call only; the
     * stored text and alphabet stay.
     */
    public Integer[] fastBitVectorMatch(String text, String pattern, float matchRatio) {
        return fastBitVectorMatch(text, null, pattern, matchRatio, false);
    }

    public Integer[] fastBitVectorMatchTransAware(String text, String pattern, float matchRatio) {
        return fastBitVectorMatch(text, null, pattern, matchRatio, true);
    }

    /**
     * Scans the text with bit vectors of the pattern and returns the start offsets of the matches.
     * When no alphabet set is given, it is rebuilt from the text.
     */
    private Integer[] fastBitVectorMatch(String text, Character[] AlphabetSetArray, String pattern, float matchRatio
            , boolean isTransAware) {
        getLogger().i(TAG, "fastBitVectorMatch() matchRatio:" + matchRatio + ", isTransAware:" + isTransAware);

        // Preparation...
        if (AlphabetSetArray == null) {
            AlphabetSetArray = getAlphabetSetArray(text);
        }
        // One bit per pattern position fits in a long, so patterns longer than 64 characters
        // cannot be represented.
        long[] PeqTable = getPatternEqTable(AlphabetSetArray, pattern);
        HashMap<Character, Integer> PeqVectorIndexMap = makePeqVectorIndexMap(AlphabetSetArray, PeqTable);

        //do search...
        int textLen = text.length();
        int M = pattern.length();

        // Example: M=10, ratio 0.7 gives kAmount 3.0, so K=3 differences are allowed; a ratio of
        // 1.0 gives K=0, exact match only.
        float kAmount = M * (1f - matchRatio);  // for matrix, there's (kAmout +1) rows
        // Example: M=3, ratio 0.7 gives 0.9, raised to 1 so a short pattern still allows one
        // difference; exactly 0 stays 0.
        if (1f > kAmount && 0f < kAmount) {   //m*ratio < 1  , allows at least 1 difference
            kAmount = 1f;
        }
        int K = (int) kAmount;  //floor into integer

        // Marks the last pattern row; its horizontal delta carries the score change of the full
        // pattern.
        long LAST_h_delta_MASK = 1l << (M - 1);
        // All M low bits set, e.g. M=4 gives 0b1111; used to flip only the pattern bits.
        long PATTERN_MASK = (long) Math.pow(2, M) - 1; //used by row0 to increase 1 element per iteration , i.e. (1,1,1,...)
        getLogger().d(TAG, "Alphabet Set Size:" + AlphabetSetArray.length);
        getLogger().d(TAG, "Max K difference:" + K);
        getLogger().d(TAG, "Pattern Length:" + M);
        dumpLong(PATTERN_MASK, "PATTERN_MASK:");
        dumpLong(LAST_h_delta_MASK, "LAST_h_delta_MASK:");

        long Mv = 0;// used for Mh to check the previous vertical state
        // Score starts at M, the distance of the empty text prefix to the whole pattern, and is
        // kept within 0..M.
        int score = M;  //row0 to M are all defaulted
        long Pv = PATTERN_MASK;
        int prevDiscovery = -2; // so a hit at the first column starts a new occurrence
        ArrayList<Integer> discoveryList = new ArrayList<Integer>();
        for (int j = 0; j < textLen; j++) {
            // row 0  ,column vector
            Character characterJ = text.charAt(j);
            // Every text character must be in the alphabet, or get() returns null and the unboxing
            // throws.
            long Peq = PeqTable[PeqVectorIndexMap.get(characterJ).intValue()];  // get Match vector of getting text(i)
            long transOccurrence = 0;
            if (isTransAware && 0 < j) {
                Character prevCharacterJ = text.charAt(j - 1);
                long prevPeq = PeqTable[PeqVectorIndexMap.get(prevCharacterJ).intValue()];  // get Match vector of getting text(i-1)
                // Marks pattern positions whose neighbour pair appears swapped in the text, so a
                // transposition counts as a match.
                transOccurrence = getTranspositionOccurrence(Peq, prevPeq);
                Peq = Peq | transOccurrence;  // mark adjacent transposition as match
            }
            long Xv = Peq | Mv;
            long Xh = (((Peq & Pv) + Pv) ^ Pv) | Peq;
            long Ph = Mv | ((Xh | Pv) ^ PATTERN_MASK);  // flip the pattern bits of (Xh | Pv)
            long Mh = Pv & Xh;

            // A positive delta in the last row raises the score, a negative one lowers it; with
            // neither, the transposition branch decides.
            if ((Ph & LAST_h_delta_MASK) == LAST_h_delta_MASK) {
                if (M > score) {
                    score++;
                }
            } else if ((Mh & LAST_h_delta_MASK) == LAST_h_delta_MASK) {
                if (score > 0) {
                    score--;
                }
            } else if (isTransAware) {
                // the diagonal difference should be waiting to come...
                if (0 != ((transOccurrence >> 1) & Peq)) {
                    if (score > 0) {
                        score--;
                    }
                } else {
                    if (M > score) {
                        score++;
                    }
                }
            }

            // The shift feeds a zero into bit 0, which keeps the top row at distance 0 so a match
            // may start at any text position.
            Ph <<= 1;   //one out-of-bound bit carry to Ph/Mh 1st bit.
            Pv = Mh << 1 | ((Xv | Ph) ^ PATTERN_MASK);  //one out of bound bit carry to Pv 1st bit.
            Mv = Ph & Xv;

            if (K >= score) {
                // Consecutive hits belong to one occurrence, so only the first column of a run of
                // hits is reported.
                if (1 < (j - prevDiscovery)) {
                    // Example: j=9, M=4, K=0 gives start 6; with K>0 the start is estimated, not
                    // exact.
                    int matchStart = j - (M - K - 1);  // if K=0, then (j-M+1)
                    discoveryList.add(matchStart);
                }
                prevDiscovery = j;
            }
        }
        return discoveryList.toArray(new Integer[0]);
    }

    private long getTranspositionOccurrence(long Peq, long prevPeq) {
        // The current vector is kept, so a transposition only adds bits and never removes direct
        // matches.
        return ((Peq << 1) & prevPeq) | Peq;
    }

    private Character[] getAlphabetSetArray(String text) {
        HashMap<Character, Integer> alphabetSetMap = this.getAlphabetSet(text);
        Character[] AlphabetSetArray = alphabetSetMap.keySet().toArray(new Character[0]);
        return AlphabetSetArray;
    }

    /**
     * Only the keys are used; the value is the last index of the character, which callers ignore.
     */
    private HashMap<Character, Integer> getAlphabetSet(String text) {
        HashMap<Character, Integer> AlphabetSetMap = new HashMap<Character, Integer>();
        int len = text.length();
        for (int j = 0; j < len; j++) {
            Character alphabet = text.charAt(j);
            AlphabetSetMap.put(alphabet, j);
        }
        return AlphabetSetMap;
    }


    /**
     * Pattern Eq Vector is built by each row in Alphabet Set.
     */
    private long[] getPatternEqTable(Character[] AlphabetSetArray, String pattern) {

        int j, m;
        int patternLen = pattern.length();
        Character[] patternCharSet = new Character[patternLen];
        for (m = 0; m < patternCharSet.length; m++) {
            patternCharSet[m] = pattern.charAt(m);
        }
        long Peq[] = new long[AlphabetSetArray.length];
        for (j = 0; j < Peq.length; j++) {
            Peq[j] = 0;
            for (m = 0; m < patternLen; m++) {
                // Example: pattern "aba" sets bits 0 and 2 for 'a' and bit 1 for 'b'.
                boolean isEquals = (patternCharSet[m].compareTo(AlphabetSetArray[j]) == 0);
                if (isEquals) {
                    long mask = (1l << m);
                    Peq[j] = (long) Peq[j] | mask;
                }
            }
        }
        return Peq;
    }

    /**
     * @return HashMap Key->alphabet, Value->index of Peq
     */
    private HashMap<Character, Integer> makePeqVectorIndexMap(Character[] AlphabetSetArray, long[] PeqTable) {
        HashMap<Character, Integer> PeqVectorIndexMap = new HashMap<Character, Integer>();
        for (int j = 0; j < AlphabetSetArray.length; j++) {
            PeqVectorIndexMap.put(AlphabetSetArray[j], j);
            String tag = "(" + j + ")" + AlphabetSetArray[j].toString() + ":";
            dumpLong(PeqTable[j], tag);
        }
        return PeqVectorIndexMap;
    }


    private void dumpPatternEq(long[] Peq) {
        getLogger().v(TAG, "dumpPatternEq()");
        for (int j = 0; j < Peq.length; j++) {
            dumpLong(Peq[j], "(" + j + ") :");
        }
    }

    private void dumpLong(long value, String tag) {
    }

    private void dumpDiscoveryPosition(String pattern, Integer[] discoverySet) {
        if (discoverySet.length == 0) {
            getLogger().d(TAG, pattern + " ...Empty Found");
        } else {
            for (Integer index : discoverySet) {
                getLogger().d(TAG, pattern + " -> found at " + index);
            }
        }
    }

}
