/*
 * Contract for a component that learns keywords from text, optionally within a context, scores
 * familiarity, keyword weights and pair co-occurrence, forgets keywords, and writes its lists to a
 * directory under a prefix.
 */
package com.lornerex.solution.cortex;

public interface IWordSense {
	String[] getKeyword(String text);
	String[] getKeywordSet(String text);
	float[] getKeywordWeight(String[] key, String context);
	void learning(String text);
	void learning(String text, String context);
	void practice();
	float getFamiliarity(String keyword);
	float getFamiliarity(String keyword, String context);
	float getCoOccurrenceScore(String k1, String k2, String context);
	void forget(String keyword);
	void flushKeywordListStream(String preffix, String dir);
	void flushCoOccurrenceListStream(String preffix, String dir);
}
