/*
 * Computes distances and similarity between two strings for neighbor joining: distance comes from
 * an edit-distance alignment, and similarity from the count of approximate matches of the shorter
 * string in the longer one. Each alignment also stores a residue string, with matching characters
 * kept and mismatches blanked, which getResidues() returns until the next alignment replaces it.
 */
package mk.advanced.computing.sequence;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.TextHelper;

public class HybridMatchComputation extends ComputationBasic implements NeighborJoiningMethod.DistanceComputation {

	private final String TAG = HybridMatchComputation.class.getSimpleName();
    /**
     * Last residue string built; it is null until the first alignment and is not updated when
     * computeDistance takes an empty-input branch.
     */
    private String seqResidues;
	private SequenceAlignment seqAlignment = new SequenceAlignment();
	private ApproximateMatch approximateMatch;

	public HybridMatchComputation(ILog logger) {
		super();
		seqAlignment.setLogger(logger);
		approximateMatch = new ApproximateMatch();
		approximateMatch.setLogger(logger);
	}

	@Override
	public String getVersion() {
		return TAG;
	}

	@Override
	public int computeDistance(String seq1, String seq2) {
		int distance = 0;
		if (TextHelper.isEmpty(seq1) && TextHelper.isEmpty(seq2)) {
			distance = 0;
		} else if (TextHelper.isEmpty(seq1)) {
			// With one side empty, the distance is the other side's length and no alignment runs.
			distance = seq2.length();
		} else if (TextHelper.isEmpty(seq2)) {
			distance = seq1.length();
		} else {
			SequenceAlignmentResult distanceAlignment = seqAlignment
					.getDistanceAlignment(seq1, seq2);
            seqResidues = generateResidues(distanceAlignment.getAlignedSeq1(), distanceAlignment.getAlignedSeq2());
			distance = distanceAlignment.getEditDistance();
		}
		return distance;
	}

	@Override
	public float computeSimilarity(String seq1, String seq2) {
		float similarity = 0;
		if (TextHelper.isEmpty(seq1) || TextHelper.isEmpty(seq2)) {
			similarity = 0;
		} else {
			String pattern = seq1;
			String discoveryText = seq2;
			// The shorter string becomes the pattern searched in the longer one; on equal lengths
			// seq1 is the pattern.
			if (seq1.length() > seq2.length()) {
				pattern = seq2;
				discoveryText = seq1;
			}
			approximateMatch.setDiscoveryText(discoveryText);
			Integer[] results = approximateMatch.fastBitVectorMatch(pattern,
					0.3f);
			// Similarity is the number of match results returned, not a ratio.
			similarity = results.length;
		}
		return similarity;
	}

	/****** implements NeighborJoiningMethod.DistanceComputation ******/
	@Override
	public String getResidues() {
        return seqResidues;
    }

	@Override
    public String getResidues(String seq1, String seq2) {
        SequenceAlignmentResult distanceAlignment = seqAlignment.getDistanceAlignment(seq1, seq2);
        seqResidues = generateResidues(distanceAlignment.getAlignedSeq1(), distanceAlignment.getAlignedSeq2());
        return getResidues();
    }

    private String generateResidues(String seq1, String seq2) {
        int lengthOfSeq1 = seq1.length();
        StringBuilder sbResidue = new StringBuilder();
        for (int i = 0; i < lengthOfSeq1; i++) {
            // Compares aligned characters position by position; for example, aligned "ACGT" and
            // "AGGT" yield "A GT". Requires seq2 to be at least as long as seq1, otherwise charAt
            // throws.
            int comparison  = seq1.charAt(i) - seq2.charAt(i);
            char c = (comparison == 0) ? seq1.charAt(i) : ' ';
            sbResidue.append(c);
        }
        return sbResidue.toString();
    }
}
