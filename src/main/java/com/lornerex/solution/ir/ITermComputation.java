/*
 * Contract for storing per-document term frequencies and deriving term, co-occurrence and
 * clustering weights from those counts.
 */
package com.lornerex.solution.ir;

public interface ITermComputation {
	
	int getNumberOfDocument();
	
	void setFrequency(int freq, String term, String document);

	float getTermWeight(String term, String document);
	
	float getTermsCoOccurrenceWeight(String term1, String term2, String document);
	
	float getTermsClusteringWeight(String term1, String term2);
}
