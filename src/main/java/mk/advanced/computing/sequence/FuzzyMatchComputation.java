/*
 * Scores how alike two strings are for the neighbor-joining distance interface. For similarity,
 * the shorter string is split on spaces and each token is searched in the longer one with the
 * shared transposition-aware bit-vector scan. The total hit count is divided by the token count,
 * weighted by a log of the mean token length, and scaled by the ratio of the two lengths. Distance
 * maps similarity onto 1000/(1+s). Residues come from a sequence alignment, keeping only the
 * positions where both aligned strings agree. The ApproximateMatch instance keeps the last
 * discovery text between calls.
 */
package mk.advanced.computing.sequence;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.TextHelper;

public class FuzzyMatchComputation extends ComputationBasic implements NeighborJoiningMethod.DistanceComputation {

    private final String TAG = FuzzyMatchComputation.class.getSimpleName();

    /**
     * Tokens of up to this many characters must match exactly.
     */
    private final int SHORT_TOKEN = 3;

    /**
     * Last residues built; getResidues() returns it until the two-argument form runs again.
     */
    private String seqResidues = "";

    private SequenceAlignment seqAlignment;

    private ApproximateMatch approximateMatch;

    public FuzzyMatchComputation(ILog logger) {
        setLogger(logger);

        seqAlignment = new SequenceAlignment();
        seqAlignment.setLogger(logger);

        approximateMatch = new ApproximateMatch();
        approximateMatch.setLogger(logger);
    }

    @Override
    public String getVersion() {
        return TAG;
    }

    @Override
    public int computeDistance(String s1, String s2) {
        int result;
        if (TextHelper.isEmpty(s1) && TextHelper.isEmpty(s2)) {
            result = 0;
        } else if (TextHelper.isEmpty(s1)) {
            // With one side empty the distance is 10 per character of the other side, e.g. ""
            // against "abc" gives 30.
            result = s2.length() * 10;
        } else if (TextHelper.isEmpty(s2)) {
            result = s1.length() * 10;
        } else {
            float score = computeSimilarity(s1, s2);
            float distance = convertSimilarityToDistance(score);
            getLogger().d(TAG, "s1:" + s1 + " -> s2:" + s2 + ", Score:" + String.valueOf(score) + " -> Dist:" + distance);
            // The cast truncates: similarity 0 gives 1000, and similarity 1 gives 500.
            result = (int) distance;
        }
        return result;
    }

    @Override
    public float computeSimilarity(String s1, String s2) {
        float score;
        if (TextHelper.isEmpty(s1) || TextHelper.isEmpty(s2)) {
            score = 0F;
        } else {

            // the shorter string is searched as pattern in the longer one
            String srhPtrn = s1;
            String trgTxt = s2;
            if (s1.length() > s2.length()) {
                srhPtrn = s2;
                trgTxt = s1;
            }

            // Example: a 5-character pattern in a 10-character text gives 0.5, so longer text
            // dilutes the score.
            float scaleRatio = ((float) srhPtrn.length() / trgTxt.length());
            String[] tokens = srhPtrn.split(" ");
            float strength = calculateLengthStrength(tokens);
            int[] profile = getMatchingProfile(tokens, trgTxt);
            // Uses the total number of occurrences, not the count of tokens found, so a token that
            // hits twice counts twice.
            float matchScore = calculateMatchingScore(tokens.length, profile[1], strength);
            score = matchScore * scaleRatio;

            // Post Debug...
            getLogger().d(TAG, "computeSimilarity() s1:" + s1 + " -> s2:" + s2);
            getLogger().d(TAG, String.format("scaleRatio:%s,  strength:%s,  match:%s,  appearing:%s,  score:%s", String.valueOf(scaleRatio), String.valueOf(strength), profile[0], profile[1], String.valueOf(score)));
        }
        return score;
    }

    @Override
    public String getResidues() {
        return seqResidues;
    }

    @Override
    public String getResidues(String s1, String s2) {
        if (TextHelper.isEmpty(s1) || TextHelper.isEmpty(s2)) {
            seqResidues = "";
        } else {
            SequenceAlignmentResult result = seqAlignment.getDistanceAlignment(s1, s2);
            seqResidues = generateResidues(result.getAlignedSeq1(), result.getAlignedSeq2());
        }
        return seqResidues;
    }

    private float convertSimilarityToDistance(float similarity) {
        // A negative similarity is clamped to 0, so distance never exceeds 1000; similarity 3
        // gives 250.
        float distance = (1 / (1 + ((0 > similarity) ? 0 : similarity))) * 1000;
        return distance;
    }

    private float calculateLengthStrength(String[] keywords) {
        float lengthTotal = 0F;
        for (String word : keywords) {
            lengthTotal += (float) word.length();
        }
        // Example: tokens "ab" and "cdef" average 3, giving ln(13) ≈ 2.565; the +10 keeps strength
        // above ln(10).
        float strength = (float) Math.log(((float) lengthTotal / keywords.length) + 10);
        return strength;
    }

    private int[] getMatchingProfile(String[] keywords, String text) {
        int[] counts;
        if (null == text || null == keywords || 0 == keywords.length) {
            counts = new int[]{0, 0};
        } else {
            // The text is set once, and every token search reuses the alphabet built from it.
            approximateMatch.setDiscoveryText(text);
            int matchCount = 0;
            int appearingCount = 0;
            for (int w = 0; w < keywords.length; w++) {
                String word = keywords[w];
                boolean isShortToken = (word.length() <= SHORT_TOKEN);
                // ENTIRE_MATCH allows no differences; MOST_MATCH on a 5-character token gives 5 ×
                // 0.3 = 1.5, floored to 1 difference.
                float matchRatio = isShortToken ? ApproximateMatch.ENTIRE_MATCH : ApproximateMatch.MOST_MATCH;
                Integer[] matchPosition = approximateMatch.fastBitVectorMatchTransAware(word, matchRatio);
                // A token counts once toward matchCount but adds every start offset to
                // appearingCount.
                if (matchPosition.length > 0) {
                    matchCount++;
                    appearingCount += matchPosition.length;
                }
            }
            counts = new int[]{matchCount, appearingCount};
        }
        return counts;
    }

    private float calculateMatchingScore(float keywordAmount, float keywordAppearing, float strength) {
        // Example: 2 tokens with 3 occurrences give density 1.5, which is then multiplied by
        // strength.
        float density = (keywordAppearing / keywordAmount);
        float score = density * strength;
        return score;
    }

    private String generateResidues(String alignedS1, String alignedS2) {
        int len = alignedS1.length();
        StringBuilder sb = new StringBuilder();
        Character c;
        for (int i = 0; i < len; i++) {
            c = alignedS1.charAt(i);
            // Expects both aligned strings to have equal length; e.g. "ab-c" against "abxc" yields
            // "ab c".
            boolean alignedChr = c - alignedS2.charAt(i) == 0;
            if (!alignedChr) {
                c = ' ';
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
