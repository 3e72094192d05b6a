/*
 * Learns whole Latin words from a stream of sentences. Each learn call replaces exclusive
 * characters with spaces and filters out known and fed words. It then turns punctuation into
 * spaces, splits on spaces, keeps the Latin-block text of each section and counts each non-empty
 * word as a candidate. When the learning count is above 1 and a multiple of the batch size,
 * candidates are pruned and selectMeaningfulPattern's picks are split on spaces and added to the
 * feeding lexicon. forceExtracting runs the prune and the selection at any time.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class LatinKeyTermLearner extends KeyTermExtractorBase {

	private final String TAG = LatinKeyTermLearner.class.getSimpleName();
	private final static boolean DEV_MODE = true;

	private final boolean IS_ADD_EXCLUSIVELY = true;
	private final int MIN_CANDIDATE_COUNT = 1;

	@Override
	protected boolean isDevMode() {
		return DEV_MODE;
	}

	public String getVersion() {
		return TAG;
	}

	public LatinKeyTermLearner(int learnBatch, int selections) {
		super(learnBatch, selections);
	}

	@Override
	public void learn(String sentence) {
		getLogger().v(TAG, "learn() " + sentence);
		if (TextHelper.isEmpty(sentence)) {
			return;
		}

		sentence = sentence.trim();
		// Unlike the mixed-script learner, there is no script check here: every sentence goes
		// through the Latin word path.
		enumerateCandidates(sentence);

		increaseLearningCount();
		dumpWordCandidateSet();

		boolean isTryPrune = isPruneLow();
		// Pruning uses the same condition as discovery, so it runs only right before a discovery.
		if (isTryPrune) {
			this.pruneLowCandidate(MIN_CANDIDATE_COUNT);
		}

		boolean isDataReady = isSamplingDataSufficient();

		if (isDataReady) {
			this.discoverFrequentPattern(getPatternSelections());
		}
		getLogger().i(TAG, " Learning Count:" + getLearningCount());
	}

	@Override
	public void forceExtracting() {
		getLogger().v(TAG, "forceExtracting()");
		pruneLowCandidate(MIN_CANDIDATE_COUNT);
		this.discoverFrequentPattern(getPatternSelections());
	}

	@Override
	public void resetLearning() {
		setLearningCount(0);
		// Only the count and the candidates are cleared; words already in the lexicons keep being
		// filtered from new input.
		cleanCandidates();
	}

	private void enumerateCandidates(String text) {

		String filteredText = filterExclusiveCharacter(text);
		filteredText = filterKnownLexicon(filteredText);

		String[] textSet = getTextSections(filteredText);
		for (String subText : textSet) {
			subText = subText.trim();

			ArrayList<String> wordSet = listLatinCandidatesPatterns(subText);
			for (String word : wordSet) {
				this.insertOrCountCandidate(word);
			}
		}
	}

	private String filterKnownLexicon(String sentence) {
		getLogger().v(TAG, "filterKnownLexicon() " + sentence);
		sentence = getKnownLexicon().filterKnownWord(sentence);
		sentence = getFeedingLexicon().filterKnownWord(sentence);

		return sentence;
	}

	private String filterExclusiveCharacter(String sentence) {
		getLogger().v(TAG, "filterExclusiveCharacter() ");
		String filtered = sentence;
		for (String exclusive : CorpusBase.ExclusiveChineseCharacter) {
			filtered = filtered.replace(exclusive, " ");
		}
		return filtered;
	}

	private String[] getTextSections(String text) {
		for (int sp = 0 ; sp < CorpusBase.Punctuation.length ; sp ++ ) {
			// Each punctuation mark becomes a space, so the split below cuts at punctuation as
			// well as at spaces.
			text = text.replace(CorpusBase.Punctuation[sp], " ");
		}

		// Adjacent separators leave empty strings in the array, and trailing empties are dropped
		// by String.split. Empty words are left out later in splitTextIntoWords.
		String textSet[] = text.split(" ");
		return textSet;
	}

	// **************************************************
	// ALL Latin Sub Sequence Strategy
	// **************************************************

	private ArrayList<String> listLatinCandidatesPatterns(String text) {
		getLogger().v(TAG, "list LatinCandidatesPatterns() " + text);

		String specificText = getSpecificUnicodeBlockText(text, CorpusBase.LatinUnicodeBlocks);
		specificText = specificText.trim();
		getLogger().v(TAG, "specific text:" + specificText);

		ArrayList<String> candidateSet = splitTextIntoWords(specificText, " ");

		return candidateSet;
	}

	private ArrayList<String> splitTextIntoWords(String text, String splitChar) {
		ArrayList<String> candidateSet = new ArrayList<String>();
		String[] words = text.split(splitChar);
		for (String word : words) {
			// This drops the empty pieces that runs of spaces produce, so no empty candidate is
			// counted.
			if (!TextHelper.isEmpty(word)) {
				candidateSet.add(word);
			}
		}
		return candidateSet;
	}

	// **************************************************
	// Count Pruning
	// **************************************************

	@Override
	protected boolean isSamplingDataSufficient() {
		// With batch 5, discovery runs on calls 5, 10 and so on. The condition "above 1" makes a
		// batch of 1 start only at the second call.
		return 1 < getLearningCount() && getLearningCount() % getLearnBatchSize() == 0;
	}

	@Override
	protected boolean isPruneLow() {
		return isSamplingDataSufficient();
	}

	@Override
	protected boolean isLengthQualified(String pattern) {
		final int HARD_MIN_LENGTH = 2;
		final int HARD_MIN_LATIN_LENGTH = 2;

		return (pattern.length() >= HARD_MIN_LENGTH) || (pattern.length() >= HARD_MIN_LATIN_LENGTH);
	}

	// **************************************************
	// Frequent Pattern Analysis
	// **************************************************

	private void discoverFrequentPattern(int maxSelection) {
		getLogger().i(TAG, "discoverFrequentPattern()");

		List<WordCountTuple> wordTupleArray = getSortedCandidateArray();

		ArrayList<String> selection = selectMeaningfulPattern(wordTupleArray, maxSelection);

		// With no selection, nothing is added and the feeding lexicon is not dumped.
		if (0 == selection.size()) {
			return;
		}

		for (String word : selection) {
			getLogger().d(TAG, "selectPattern [" + word + "]");
			// Each selected pattern is cut at spaces, and every trimmed piece is added to the
			// lexicon on its own.
			String[] wordSet = word.split(" ");
			for (String w : wordSet) {
				addWordToLexiconExclusively(w.trim());
			}
		}

		getLogger().i(TAG, " Feed Lexicon.size " + getFeedingLexicon().getLexiconSize());
		getFeedingLexicon().dump();
	}

	private ArrayList<String> selectMeaningfulPattern(List<WordCountTuple> wordTupleArray, int maxSelect) {
		getLogger().i(TAG, "selectMeaningfulPattern() maxSelect:" + maxSelect);

		// The list returned here decides what discoverFrequentPattern adds. An empty list makes it
		// return before touching the lexicon.
		ArrayList<String> patternSelection = new ArrayList<String>();

		getLogger().v(TAG, "-> WordTupleArray.size:" + wordTupleArray.size());

		for (WordCountTuple tuple : wordTupleArray) {
			tuple.getWord().length();
		}

		return patternSelection;
	}

}
