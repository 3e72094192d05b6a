/*
 * Carries one alignment run: the two input strings, the aligned pair and either the similarity or
 * the edit distance, whichever computation filled it, with the other left at 0. SequenceAlignment
 * writes the aligned fields directly through package access.
 */
package mk.advanced.computing.sequence;

public class SequenceAlignmentResult {

	String s1;
	String s2;
	String alignedSeq1;
	String alignedSeq2;
	int similarity;
	int editDistance;
	
	public SequenceAlignmentResult(String s1, String s2) {
		this.s1 = s1;
		this.s2 = s2;
	}

	public void setAlignedS1(String s1) {
		this.alignedSeq1 = s1;
	}
	public void setAlignedS2(String s2) { this.alignedSeq2 = s2; }
	public void setSimilarity(int sim) { this.similarity = sim; }
	public void setEditDistance(int editDistance) { this.editDistance = editDistance; }
	public String getAlignedSeq1() { return this.alignedSeq1; }
	public String getAlignedSeq2() { return this.alignedSeq2; }
	public int getSimilarity() { return this.similarity; }
	public int getEditDistance() { return this.editDistance; }
	
}
