/*
 * Wraps sequence alignment and approximate matching routines from an external library for fuzzy
 * keyword matching. The public methods delegate to these routines. The mask builders choose
 * similarity or edit-distance alignment by ComputationType, position lookups run a bit-vector
 * approximate match, and Hamming distance goes straight to StringPattern. Each call builds a fresh
 * SequenceAlignment or ApproximateMatch, so no matcher state carries over between calls.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.util.TextHelper;

import mk.advanced.computing.algorithm.StringPattern;
import mk.advanced.computing.sequence.ApproximateMatch;
import mk.advanced.computing.sequence.SequenceAlignment;
import mk.advanced.computing.sequence.SequenceAlignmentResult;

/**
 *
 * FuzzyMatcherBasic
 * <p/>
 * Fuzzy Matcher Base
 *
 */

public class FuzzyMatcherBasic extends SolutionBasic {

    private final String TAG = FuzzyMatcherBasic.class.getSimpleName();

    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * Selects which alignment createCompareAlignmentResultMask runs: Similarity calls
     * getSimilarityAlignment, and EditDistance calls getDistanceAlignment.
     */
    public static enum ComputationType {

        Similarity,

        EditDistance
    }

    public FuzzyMatcherBasic() {
        super();
    }

    public Integer[] createSimilarPosition(String seq, String pattern) {
        return getSimilarPosition(seq,pattern);
    }

    public String createSimilarityAlignmentResultMask(String text, String queryKeyword) {
        return createCompareAlignmentResultMask(text, queryKeyword, ComputationType.Similarity);
    }

    public String createDistanceAlignmentResultMask(String text, String queryKeyword) {
        return createCompareAlignmentResultMask(text, queryKeyword, ComputationType.EditDistance);
    }

    public int getHammingDistance(String query,
                                  String target) {
        return StringPattern.getHammingDistance(query, target);
    }

    protected String createCompareAlignmentResultMask(String seq,
                                                      String key,
                                                      ComputationType type) {
        String result = "";
        String maskKey = key;

        // An empty key returns an empty mask before any alignment is computed.
        if (TextHelper.isEmpty(maskKey))
            return result;

        StringBuilder mask = new StringBuilder();

        if (!TextHelper.isEmpty(maskKey)) {

            SequenceAlignmentResult alignmentResult;
            if (ComputationType.Similarity == type) {
                alignmentResult = getSequenceSimilarity(seq, key);
                getLogger().v(TAG, "[" + key + "] similarity:" + alignmentResult.getSimilarity());
            } else {
                alignmentResult = getSequenceDistance(seq, key);
                getLogger().v(TAG, "[" + key + "] distance:" + alignmentResult.getEditDistance());
            }

            getLogger().v(TAG, alignmentResult.getAlignedSeq1());
            getLogger().v(TAG, alignmentResult.getAlignedSeq2());

            // The mask has two lines: the first aligned sequence from the result, then the raw key
            // as given, not its aligned form.
            mask.append(alignmentResult.getAlignedSeq1());
            mask.append("\n");
            mask.append(key);

        }

        result = mask.toString();

        return result;
    }

    protected SequenceAlignmentResult getSequenceSimilarity(String oriSeq,
                                                            String compSeq) {

        getLogger().d(TAG, "getSequenceSimilarity() [" + oriSeq + "]on[" + compSeq + "]");

        SequenceAlignment sequenceAlignment = new SequenceAlignment();
        SequenceAlignmentResult sequenceAlignmentResult = sequenceAlignment.getSimilarityAlignment(oriSeq, compSeq);

        return sequenceAlignmentResult;
    }

    protected SequenceAlignmentResult getSequenceDistance(String oriSeq,
                                                          String compSeq) {

        getLogger().d(TAG, "getSequenceDistance() [" + oriSeq + "]->[" + compSeq + "]");

        SequenceAlignment sequenceAlignment = new SequenceAlignment();
        SequenceAlignmentResult sequenceAlignmentResult = sequenceAlignment.getDistanceAlignment(oriSeq, compSeq);

        return sequenceAlignmentResult;
    }

    protected Integer[] getSimilarPosition(String seq, String pattern) {

        getLogger().d(TAG, "getSimilarPosition() [" + seq + "] -> [" + pattern + "]");

        ApproximateMatch apxMatch = new ApproximateMatch();
        // The pattern is set as the discovery text, and seq is the text searched with factor 0.9f;
        // the positions come back as the library returns them.
        apxMatch.setDiscoveryText(pattern);

        return apxMatch.fastBitVectorMatch(seq, 0.9f);
    }
}
