/*
 * Learns key terms from a stream of sentences by counting candidate substrings and, at batch
 * boundaries, turning the most frequent ones into feeding-lexicon entries. Each learn call
 * replaces exclusive characters with spaces and filters out words the known and feeding lexicons
 * already hold, then counts n-grams. For Latin-majority text these are Latin n-grams of 6 to 21
 * characters; otherwise they are Chinese n-grams of 2 to 5 plus Latin n-grams of 2 to 12. When the
 * learning count is above 1 and a multiple of the batch size, candidates are pruned and the sorted
 * candidates are folded into extension trees rooted at the top word. Patterns read from those
 * trees go into the feeding lexicon, which then filters later input.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyTermLearner extends KeyTermExtractorBase {

	private final String TAG = KeyTermLearner.class.getSimpleName();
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

	public KeyTermLearner(int learnBatch, int selections) {
		super(learnBatch, selections);
	}

	@Override
	public void learn(String sentence) {
		getLogger().v(TAG, "learn() " + sentence);
		if (TextHelper.isEmpty(sentence)) {
			return;
		}

		sentence = sentence.trim();

		// Check the text is mostly latin
		UnicodeBlockDistribution ubd = createUnicodeBlockDistribution(sentence);
		// The same distribution decides the discovery mode at the end of learn: Latin text keeps
		// selected patterns whole, while other text splits them on spaces.
		if (ubd.isLatinMajority()) {
			// For English or other latin typing-able text
			getLogger().d(TAG, "Text is Latin major:" + ubd.getProfile());
			enumerateCandidatesLatinOnly(sentence);
		} else {
			enumerateCandidates(sentence);
		}

		// The count is raised before the batch check, so the current sentence is included. With
		// batch 10, discovery runs on the 10th, 20th and later calls.
		increaseLearningCount();
		dumpWordCandidateSet();

		// Pruning shares the discovery condition, so it always runs just before each discovery and
		// never on other calls.
		boolean isTryPrune = isPruneLow();
		if (isTryPrune) {
			this.pruneLowCandidate(MIN_CANDIDATE_COUNT);
		}

		boolean isDataReady = isSamplingDataSufficient();

		if (isDataReady) {
			if (ubd.isLatinMajority()) {
				this.discoverFrequentPatternAllowSpaceBetween(getPatternSelections());
			} else {
				this.discoverFrequentPattern(getPatternSelections());
			}
		}
		getLogger().i(TAG, " Learning Count:" + getLearningCount());
	}

	@Override
	public void forceExtracting() {
		getLogger().v(TAG, "forceExtracting()");
		// This ignores the learning count and the script, and always uses the space-splitting
		// discovery.
		pruneLowCandidate(MIN_CANDIDATE_COUNT);
		this.discoverFrequentPattern(getPatternSelections());
	}

	@Override
	public void resetLearning() {
		// Only the count and the candidates are reset here; the known and feeding lexicons keep
		// their words and still filter later input.
		setLearningCount(0);
		cleanCandidates();
	}

	private void enumerateCandidatesLatinOnly(String text) {

		// Exclusive characters become spaces before known words are filtered, and the remaining
		// text is then cut into sections at "_".
		String filteredText = filterExclusiveCharacter(text);
		filteredText = filterKnownLexicon(filteredText);

		String[] textSet = TextHelper.getTextSections(filteredText, "_");
		for (String subText : textSet) {
			subText = subText.trim();

			final int MIN_LATIN_PATTERN_LENGTH = 6;
			final int MAX_LATIN_PATTERN_LENGTH = 21;
			ArrayList<String> wordSet = listLatinCandidatesPatterns(subText, MIN_LATIN_PATTERN_LENGTH, MAX_LATIN_PATTERN_LENGTH);
			for (String word : wordSet) {
				this.insertOrCountCandidate(word);
			}
		}
	}

	private void enumerateCandidates(String text) {

		String filteredText = filterExclusiveCharacter(text);
		String[] textSet = TextHelper.getTextSections(filterKnownLexicon(filteredText));
		for (String subText : textSet) {
			subText = subText.trim();
			{
				// Every section feeds both extractors, and each keeps only its own Unicode blocks,
				// so mixed text yields candidates of both kinds.
				ArrayList<String> wordSet = listChineseCandidatesPatterns(subText);
				for (String word : wordSet) {
					this.insertOrCountCandidate(word);
				}
			}
			{
				ArrayList<String> wordSet = listLatinCandidatesPatterns(subText);
				for (String word : wordSet) {
					this.insertOrCountCandidate(word);
				}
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
			// Replacing with a space rather than removing keeps the neighbours of an exclusive
			// character from merging into one n-gram.
			filtered = filtered.replace(exclusive, " ");
		}
		return filtered;
	}

	// **************************************************
	// ALL Latin Sub Sequence Strategy
	// **************************************************

	private ArrayList<String> listLatinCandidatesPatterns(String text) {
		// default assign for case like: "iphone"
		final int MIN_LATIN_PATTERN_LENGTH = 2;
		final int MAX_LATIN_PATTERN_LENGTH = 12;
		// The default bounds are 2 to 12 characters. The Latin-majority path passes 6 to 21
		// instead.
		return listLatinCandidatesPatterns(text, MIN_LATIN_PATTERN_LENGTH, MAX_LATIN_PATTERN_LENGTH);
	}

	private ArrayList<String> listLatinCandidatesPatterns(String text, int shortestLength, int longestLength) {
		getLogger().v(TAG, "list LatinCandidatesPatterns() " + text);

		String specificText = getSpecificUnicodeBlockText(text, CorpusBase.LatinUnicodeBlocks);
		specificText = specificText.trim();
		getLogger().v(TAG, "specific text:" + specificText);

		ArrayList<String> candidateSet = createNGramCandidateSet(specificText, shortestLength, longestLength);

		return candidateSet;
	}

	// **************************************************
	// Chinese N-Gram Strategy
	// **************************************************

	private ArrayList<String> listChineseCandidatesPatterns(String text) {
		getLogger().v(TAG, "list ChineseCandidatesPatterns() " + text);

		String specificText = getSpecificUnicodeBlockText(text, CorpusBase.ChineseUnicodeBlocks);
		specificText = specificText.trim();
		getLogger().v(TAG, "specific text:" + specificText);

		ArrayList<String> candidateSet = createNGramCandidateSet(specificText, 2, 5);
		return candidateSet;
	}

	// **************************************************
	// Count Pruning
	// **************************************************

	@Override
	protected boolean isSamplingDataSufficient() {
		// The learning count must be above 1, so with a batch size of 1 the first sentence never
		// triggers discovery. The second and every later one does.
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

		// Both checks use 2, so any pattern of two or more characters qualifies.
		return (pattern.length() >= HARD_MIN_LENGTH) || (pattern.length() >= HARD_MIN_LATIN_LENGTH);
	}

	// **************************************************
	// Frequent Pattern Analysis
	// **************************************************

	private void discoverFrequentPatternAllowSpaceBetween (int maxSelection) {
		// A null splitter makes discoverFrequentPattern add each selected pattern whole, spaces
		// included.
		final String notSplit = null;
		this.discoverFrequentPattern(maxSelection, notSplit);
	}

	private void discoverFrequentPattern (int maxSelection) {
		final String assignedSelectionSplitter = " ";
		this.discoverFrequentPattern(maxSelection, assignedSelectionSplitter);
	}

	private void discoverFrequentPattern(int maxSelection, String selectionSplitter) {
		getLogger().i(TAG, "discoverFrequentPattern() selectionSplitter:" + selectionSplitter);

		List<WordCountTuple> wordTupleArray = getSortedCandidateArray();

		// The list from getSortedCandidateArray is passed on, and greedyExtensionSelect_ removes
		// entries from it as it goes.
		ArrayList<String> selection = greedyExtensionSelect_(wordTupleArray, maxSelection);

		if (0 == selection.size()) {
			return;
		}

		boolean isSplit = false;
		if (!TextHelper.isEmpty(selectionSplitter)) {
			isSplit =  true;
		}

		for (String word : selection) {
			getLogger().d(TAG, "selectPattern [" + word + "]");

			word = word.trim();

			if (isSplit) {
				// split takes a regular expression; a single space is literal. Each piece is
				// trimmed before it is added.
				String[] wordSet = word.split(selectionSplitter);
				for (String w : wordSet) {
					addWordToLexiconExclusively(w.trim());
				}
			} else {
				addWordToLexiconExclusively(word);
			}
		}

		getLogger().i(TAG, " Feed Lexicon.size " + getFeedingLexicon().getLexiconSize());
		getFeedingLexicon().dump();
	}

	/**
	 * Each round takes index 0 as root and builds an extension tree from every later tuple
	 * containing the root word. It sets a confidence count from the frequency boundary and reads
	 * one DFS and one BFS pattern from the tree. It then drops the root and the tuples that went
	 * into the tree. Rounds stop when at most one tuple is left or maxSelect patterns are chosen.
	 */
	private ArrayList<String> greedyExtensionSelect_(List<WordCountTuple> wordTupleArray, int maxSelect) {
		getLogger().i(TAG, "greedyExtensionSelect_() maxSelect:" + maxSelect);

		ArrayList<String> patternSelection = new ArrayList<String>();
		// A single tuple still gets one round, because the loop body runs before its condition is
		// checked.
		if (wordTupleArray.size() <= 0) {
			return patternSelection;
		}

		// Root of extension tree is the word with highest occurring frequency
		do {
		
			getLogger().v(TAG, "-> WordTupleArray.size:" + wordTupleArray.size());
	
			WordCountTuple rootTuple = wordTupleArray.get(0);
			ExtensionNode rootNode = new ExtensionNode(rootTuple);
	
			ArrayList<Integer> rootWordAppearing = new ArrayList<Integer>();
			buildTree(rootNode, wordTupleArray, rootWordAppearing);
			
			int fbIndex = findFrequencyBoundary(wordTupleArray);
			int confidence = wordTupleArray.get(fbIndex).getCount();
	
			{
				String rootWord = rootNode.wordCountTuple.getWord();
				String pattern = greedyDepthFirstSearch(rootNode, confidence).trim();
				// The DFS pattern is added without a size check: the loop condition already
				// guarantees room for one more at the start of each round.
				addSelectionIfNew(patternSelection, pattern);
				getLogger().i(TAG, "DFS " + rootWord + " -> " + pattern + ", by confidence:" + confidence);
			}
			
			{
				String rootWord = rootNode.wordCountTuple.getWord();
				String pattern = greedyBreadthFirstSearch(rootNode, confidence).trim();
				if (patternSelection.size() < maxSelect) {
					addSelectionIfNew(patternSelection, pattern);
				}
				getLogger().i(TAG, "BFS " + rootWord + " -> " + pattern + ", by confidence:" + confidence);
			}
	
			// 1. Remove reproduced words other than root word
			for (int i = rootWordAppearing.size() - 1 ; i >= 0 ; i--) {
				int index = rootWordAppearing.get(i);
				WordCountTuple t = wordTupleArray.remove(index);
				getLogger().v(TAG, "remove "+ index + ", result:" + (null != t));
			}
	
			// 2. Remove root word
			wordTupleArray.remove(0);
			getLogger().d(TAG, "  --> WordTupleArray.size:" + wordTupleArray.size());
	
		} while (wordTupleArray.size() > 1 && patternSelection.size() < maxSelect);
		
		return patternSelection;
	}

	private void addSelectionIfNew(ArrayList<String> patternSelection, String pattern) {
		for (String selection : patternSelection) {
			if (selection.equals(pattern)) {
				return;
			}
		}
		patternSelection.add(pattern);
		getLogger().i(TAG, "Add pattern selection [" + pattern + "]");
	}
	
	private void buildTree(ExtensionNode root, List<WordCountTuple> wordTupleArray, ArrayList<Integer> rootWordAppearing) {
		getLogger().v(TAG, "buildTree() WordTupleArray.size:" + wordTupleArray.size());

		String rootWord = root.wordCountTuple.getWord();

		// The loop starts at 1 to skip the root. Every word holding the root word as a substring
		// grows the tree, and its index is kept for removal.
		for (int i = 1 ; i < wordTupleArray.size() ; i++) {
			WordCountTuple tuple = wordTupleArray.get(i);
			String word = tuple.getWord();
			int count = tuple.getCount();

			// Skip if root is not in the word.
			if (!word.contains(rootWord)) {
				continue;
			}

			greedyGrowTree(root, word, count);

			rootWordAppearing.add(i);
		}
	}

	/**
	 * For each drop in count, the ratio current/prev is divided by the distance from the current
	 * boundary, and the largest such value wins. With counts 10, 9, 3: i=1 gives 0.9/1, which is
	 * chosen. i=2 gives 0.333/1, which is not. The result is 1, so confidence is 9. With no drop
	 * it returns 0.
	 */
	private int findFrequencyBoundary(List<WordCountTuple> wordTupleArray) {
		int fbIndex = 0;
		float averageDropRatio = 0;

		for (int i = 1 ; i < wordTupleArray.size() ; i++) {
			int prev = wordTupleArray.get(i- 1).getCount();
			int current = wordTupleArray.get(i).getCount();

			final float dropRatio = (float)current / (float)prev;
			if (1.0f > dropRatio) {
				float avgDrop = dropRatio / (i - fbIndex);
				getLogger().d(TAG, i + " new dropRatio " + dropRatio + ", avg Drop:" + avgDrop);
				
				if (averageDropRatio < avgDrop) {
					averageDropRatio = avgDrop;
					fbIndex = i;

					getLogger().d(TAG, " choose " + i);
				}
				
			}
		}
		
		return fbIndex;
	}	

	/**
	 * Tree node: prefix holds text found before this node's word, suffix holds text after it, and
	 * sibling chains patterns that do not contain it.
	 */
	private class ExtensionNode {
		public WordCountTuple wordCountTuple;
		public ExtensionNode prefix;
		public ExtensionNode suffix;
		public ExtensionNode sibling;

		public ExtensionNode(WordCountTuple tuple) {
			this(tuple.getWord(), tuple.getCount());
		}

		public ExtensionNode(String pattern, int frequency) {
			// A new tuple is created here, so count changes made in the tree never alter the
			// candidate list.
			this.wordCountTuple = new WordCountTuple(pattern, frequency);
			getLogger().v(TAG, "New Extension Node:" + this.wordCountTuple.getContent());
		}

		// Pattern may be a full word or part of the root word
		// Prefix or suffix nodes may not be involved.
		public boolean isSameSeed(String pattern) {
			return pattern.contains(this.wordCountTuple.getWord());
		}
	}

	/**
	 * Root "ab" with pattern "abc": the match is at index 0, so "c" becomes the suffix. Pattern
	 * "xab": the match is at index 1, so the prefix is "x". If that child already exists, the
	 * sub-pattern recurses into it.
	 */
	private void greedyGrowTree(ExtensionNode node, String pattern, int frequency) {
		getLogger().d(TAG, "greedyGrowTree() " + pattern + ":" + frequency);

		String nodePattern = node.wordCountTuple.getWord();
		boolean isSameSeed = node.isSameSeed(pattern);
		boolean isGrowing = (pattern.length() > nodePattern.length());

		getLogger().v(TAG, "Visit node -> [" + nodePattern + "]");
		getLogger().v(TAG, "isSameSeed:" + isSameSeed + ", isGrowing:" + isGrowing);

		// A pattern that does not contain this node's word goes along the sibling chain. If no
		// sibling contains it, a new sibling holding the pattern is appended. The recursive call
		// on that sibling sees the same seed, the same length and an equal count, so it changes
		// nothing.
		if (!isSameSeed) {
			getLogger().v(TAG, "  Not Same Seed,[" + nodePattern + "]v.s[" + pattern + "]");
			if (null != node.sibling) {
				ExtensionNode nodeSibling = node.sibling;
				while (null != nodeSibling) {
					if (nodeSibling.isSameSeed(pattern)) {
						getLogger().v(TAG, " Visit Sibling");
						greedyGrowTree(node.sibling, pattern, frequency);
						break;
					}
					if (null == nodeSibling.sibling) {
						getLogger().v(TAG, "  Sibling [" + nodeSibling.wordCountTuple.getWord() + "] creates its Sibling " + pattern);

						nodeSibling.sibling = new ExtensionNode(pattern, frequency);
						greedyGrowTree(nodeSibling.sibling, pattern, frequency);
						break;
					}

					nodeSibling = nodeSibling.sibling;
				}
			} else {
				getLogger().v(TAG, "  Create Sibling " + pattern);
				
				node.sibling = new ExtensionNode(pattern, frequency);
				greedyGrowTree(node.sibling, pattern, frequency);
			}
			return;
		}

		if (isGrowing) {
			// Grow tree
			int parentAppearing = pattern.indexOf(nodePattern);

			boolean isSuffix = (0 == parentAppearing);

			if (isSuffix) {
				String subPattern = pattern.substring(nodePattern.length(), pattern.length());

				if (null == node.suffix) {
					node.suffix = new ExtensionNode(subPattern, frequency);
				} else {
					greedyGrowTree(node.suffix, subPattern, frequency);
				}
			} else {
				String subPattern = pattern.substring(0, parentAppearing);
				
				if (null == node.prefix) {
					node.prefix = new ExtensionNode(subPattern, frequency);
				} else {
					greedyGrowTree(node.prefix, subPattern, frequency);
				}
			}
		} else if (node.wordCountTuple.getCount() < frequency) {
			// Update the root word count if the duplicated word count is higher!
			node.wordCountTuple.setCount(frequency);
			getLogger().d(TAG, nodePattern + " Update count");
		}
	}

	/**
	 * Builds prefix + word + suffix and drops any subtree whose node count is below the bound;
	 * siblings are not visited. With root "ab"(9) and suffix "c"(5), bound 5 gives "abc" and bound
	 * 6 gives "ab".
	 */
	private String greedyDepthFirstSearch(ExtensionNode node, int countLowBound) {
		if (node == null || node.wordCountTuple.getCount() < countLowBound) {
			return "";
		}

		String prefix = greedyDepthFirstSearch(node.prefix, countLowBound);
		String suffix = greedyDepthFirstSearch(node.suffix, countLowBound);
		
		return prefix + node.wordCountTuple.getWord() + suffix;
	}

	private String greedyBreadthFirstSearch(ExtensionNode node, int countLowBound) {
		if (node == null || node.wordCountTuple.getCount() < countLowBound) {
			return "";
		}
		
		String word = node.wordCountTuple.getWord();
		getLogger().v(TAG, "visit [" + word + "]");
		
		ExtensionNode nodeSibling = node.sibling;
		// A sibling that meets the bound replaces this node's word with the sibling's whole
		// result. The node's own prefix and suffix are then still wrapped around it.
		if (null != nodeSibling && nodeSibling.wordCountTuple.getCount() >= countLowBound) {
			getLogger().v(TAG, " -> go sibling");
			word = greedyBreadthFirstSearch(nodeSibling, countLowBound);
		}
		
		String prefix = greedyBreadthFirstSearch(node.prefix, countLowBound);
		String suffix = greedyBreadthFirstSearch(node.suffix, countLowBound);
		
		return prefix + word + suffix;
	}
}
