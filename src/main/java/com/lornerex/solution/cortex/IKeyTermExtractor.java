/*
 * Contract for a key-term extractor that learns from documents one at a time, configured with a
 * batch size, a selection amount and two lexicons.
 */
package com.lornerex.solution.cortex;

public interface IKeyTermExtractor {
	void setLearnBatch(int size);
	void setPatternSelection(int amount);
	void setKnownLexicon(Lexicon lexicon);
	Lexicon getKnownLexicon();
	void setFeedingLexicon(Lexicon lexicon);
	Lexicon getFeedingLexicon();
	void resetLearning();
	void learn(String document);
	void forceExtracting();
}
