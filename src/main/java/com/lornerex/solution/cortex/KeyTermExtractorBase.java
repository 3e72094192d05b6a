/*
 * Abstract base for key-term extractors that keeps the configuration, the two lexicons, a learning
 * counter and a map from candidate strings to occurrence counts. Its protected helpers support a
 * pipeline in which text is reduced to characters of chosen Unicode blocks, cut into n-grams, and
 * counted with insertOrCountCandidate. isSamplingDataSufficient marks batch boundaries, where
 * candidates can be pruned and sorted, and words that pass the subclass's length rule can be added
 * to the feeding lexicon. The counter and candidate map are read and changed while holding the
 * lock on TAG.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class KeyTermExtractorBase extends SolutionBasic implements
		IKeyTermExtractor {
	/**
	 * Serves both as the version string and as the lock object for the learning count and the
	 * candidate map.
	 */
	private final String TAG = KeyTermExtractorBase.class.getSimpleName();
	private int mLearnBatchSize;
	private int mPatternSelections;
	private Lexicon mLexiconFeed;
	private Lexicon mKnownLexicon;
	private int mLearnCount;
	/**
	 * Maps each trimmed candidate string to the number of times it has been inserted.
	 */
	private HashMap<String, Integer> mWordCandidateMap = new HashMap<String, Integer>();

	public KeyTermExtractorBase(int learnBatch, int selections){
		setLearnBatch(learnBatch);
		setPatternSelection(selections);
	}

	@Override
	public String getVersion() {
		return TAG;
	}

	@Override
	public void setFeedingLexicon(Lexicon lxc) {
		mLexiconFeed = lxc;
	}

	@Override
	public Lexicon getFeedingLexicon() {
		return mLexiconFeed;
	}

	@Override
	public void setKnownLexicon(Lexicon lxc) {
		mKnownLexicon = lxc;
	}

	@Override
	public Lexicon getKnownLexicon() {
		return mKnownLexicon;
	}

	@Override
	public void setLearnBatch(int size) {
		mLearnBatchSize = size;
	}

	@Override
	public void setPatternSelection(int amount) {
		mPatternSelections = amount;
	}

	protected void increaseLearningCount() {
		int counts = getLearningCount();
		counts++;
		setLearningCount(counts);
	}

	protected void setLearningCount(int c) {
		synchronized (TAG) {
			mLearnCount = c;
		}
	}

	protected int getLearningCount() {
		synchronized (TAG) {
			return mLearnCount;
		}
	}

	protected int getLearnBatchSize() {
		return mLearnBatchSize;
	}

	protected int getPatternSelections() {
		return mPatternSelections;
	}

	protected UnicodeBlockDistribution createUnicodeBlockDistribution(
			String text) {
		return new UnicodeBlockDistribution(text);
	}

	protected String getSpecificUnicodeBlockText(String text,
			Set<Character.UnicodeBlock> unicodeBlockSet) {
		// Each character outside the given blocks is replaced by a space rather than dropped, so
		// the result keeps the input's length and separated runs stay apart: with only CJK Unified
		// Ideographs, "中a文" becomes "中 文".
		StringBuilder sb = new StringBuilder();
		int textLen = text.length();
		for (int j = 0; j < textLen; j++) {
			char c = text.charAt(j);
			boolean isContained = unicodeBlockSet
					.contains(Character.UnicodeBlock.of(c));
			if (isContained) {
				sb.append(c);
			} else {
				sb.append(" ");
			}
		}
		String specificText = "";
		if (sb.length() > 0) {
			specificText = sb.toString();
		}
		return specificText;
	}

	protected ArrayList<String> createNGramCandidateSet(String text,
			int shortestWindow, int longestWindow) {
		// Windows are taken from shortest to longest and duplicates are kept, so for "abc" with
		// windows 1 to 2 the list is a, b, c, ab, bc. If shortestWindow is greater than
		// longestWindow, the list is empty.
		ArrayList<String> candidateSet = new ArrayList<String>();
		if (text.length() > 0) {
			int textLen = text.length();
			for (int wordLen = shortestWindow; wordLen <= longestWindow; wordLen++) {
				int lastScan = textLen - wordLen; // 窗口向右扫描最后位置
				if (lastScan >= 0) { // 窗口长度小于等于文本长度才能提取候选词
					for (int i = 0; i <= lastScan; i++) {
						String word = text.substring(i, i + wordLen);
						candidateSet.add(word);
					}
				}
			}
		}
		return candidateSet;
	}

	protected List<WordCountTuple> getSortedCandidateArray() {
		// Counts are copied into tuples while the lock is held, so the sort below works on a
		// snapshot that is not affected by concurrent inserts.
		List<WordCountTuple> wordTupleArray = new ArrayList<WordCountTuple>();
		synchronized (TAG) {
			HashMap<String, Integer> wordCandidateSet = getWordCandidateMap();
			Set<String> words = wordCandidateSet.keySet();
			for (String word : words) {
				int count = wordCandidateSet.get(word);
				wordTupleArray.add(new WordCountTuple(word, count));
			}
		}
		getLogger().d(TAG, "WordTupleArray.size:" + wordTupleArray.size());
		// Sorts by count, highest first; Collections.sort is stable, so equal counts keep the
		// map's iteration order.
		Collections.sort(wordTupleArray, new Comparator<WordCountTuple>() {
			public int compare(WordCountTuple o1, WordCountTuple o2) {
				return o1.count > o2.count ? -1 : o1.count < o2.count ? 1 : 0;
			};
		});
		dumpWordCountTuple(wordTupleArray);
		return wordTupleArray;
	}

	protected HashMap<String, Integer> getWordCandidateMap() {
		synchronized (TAG) {
			// The reference is returned outside the lock, so callers that walk or change the map
			// hold the TAG lock themselves.
			if (mWordCandidateMap == null) {
				mWordCandidateMap = new HashMap<String, Integer>();
			}
		}
		return mWordCandidateMap;
	}

	protected void insertOrCountCandidate(String word) {
		if (!TextHelper.isEmpty(word)) {
			// Counts are keyed by the trimmed word, so " ab " and "ab" add to the same entry.
			String s = word.trim();
			if (!TextHelper.isEmpty(s)) {
				synchronized (TAG) {
					int count = 0;
					HashMap<String, Integer> candidateMap = getWordCandidateMap();
					if (candidateMap.containsKey(s)) {
						count = candidateMap.get(s);
					}
					count++;
					candidateMap.put(s, count);
				}
			}
		}
	}

	protected void cleanCandidates() {
		synchronized (TAG) {
			getWordCandidateMap().clear();
		}
	}

	protected void pruneLowCandidate(int cutoff) {
		synchronized (TAG) {
			HashMap<String, Integer> candidateMap = getWordCandidateMap();
			Set<String> words = candidateMap.keySet();
			// Keys are copied into an array so that entries can be removed without altering the
			// key set being walked. Counts at or below cutoff are dropped, so a cutoff of 1
			// removes words seen only once.
			String[] wordArray = words.toArray(new String[0]);
			for (int i = wordArray.length - 1; i >= 0; i--) {
				String word = wordArray[i];
				if (candidateMap.get(word) <= cutoff) {
					candidateMap.remove(word);
				}
			}
		}
	}

	protected boolean isSamplingDataSufficient() {
		// True only at batch boundaries after the first learning: with a batch size of 10, counts
		// 10, 20 and 30 pass while 1 to 9 do not. A batch size of zero throws ArithmeticException
		// once the count exceeds 1.
		return 1 < getLearningCount()
				&& getLearningCount() % getLearnBatchSize() == 0;
	}

	protected boolean isPruneLow() {
		return isSamplingDataSufficient();
	}

	/**
	 * The feeding lexicon must be set before this is called, and words that fail the subclass
	 * length rule are skipped without notice.
	 */
	protected void addWordToLexiconExclusively(String word) {
		if (isLengthQualified(word)) {
			getFeedingLexicon().addWordExclusively(new LexiconWordTuple(word));
		}
	}

	protected void addWordToLexicon(String word) {
		if (isLengthQualified(word)) {
			getFeedingLexicon().addWord(new LexiconWordTuple(word));
		}
	}

	protected void dumpWordCandidateSet() {
		if (isDevMode()) {
			// Holding the lock keeps the map from changing while it is being logged.
			synchronized (TAG) {
				HashMap<String, Integer> wordCandidateSet = getWordCandidateMap();
				Set<String> words = wordCandidateSet.keySet();
				for (String word : words) {
					int count = wordCandidateSet.get(word);
					getLogger().v(TAG, word + "<->" + count);
				}
			}
		}
	}

	protected void dumpWordCountTuple(List<WordCountTuple> list) {
		if (isDevMode()) {
			for (WordCountTuple tuple : list) {
				getLogger().d(TAG, tuple.getContent());
			}
		}
	}

	protected void dump(List<String> list) {
		if (isDevMode()) {
			for (String str : list) {
				getLogger().d(TAG, str);
			}
		}
	}

	protected abstract boolean isDevMode();

	/**
	 * Supplies the length rule a word must pass to enter the feeding lexicon.
	 */
	protected abstract boolean isLengthQualified(String word);

}
