/*
 * Operations on a word lexicon: hitting and looking up words, extracting keywords from text,
 * pruning low hits, reordering and adding word tuples.
 */
package com.lornerex.solution.cortex;

public interface ILexiconAccess {
	int hitLexicon(String word);
	String[] getKeyword(String text);
	String[] getWordSet();
	int pruneLowHit();
	void reorderByHitCount();
	void reorderByTime();
	void updateWord(LexiconWordTuple tuple);
	void addWord(LexiconWordTuple tuple);
	void addWordExclusively(LexiconWordTuple tuple);
}
