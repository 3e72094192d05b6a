/*
 * Learns vocabulary per category from sentences, keeps it in memory, and persists it through the
 * storage access supplied by the base class. Each category has three lazily created objects held
 * in maps guarded by one lock: a key-term learner, an embryo lexicon and a mature lexicon.
 * Sentences go to the category's learner, which is wired to both lexicons. practice() merges
 * embryo terms into the mature lexicon, reports them to the observer and saves every mature
 * lexicon. loadMemoryCache() reads them back and copies word hit counts into the thesaurus, which
 * supplies keyword weights and co-occurrence scores. finish() forces pending extraction before
 * practice() so that extracted terms reach the merge.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.android.AutomaticThesaurus;
import com.lornerex.solution.util.IStorageAccess;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Common Implement
 */
public abstract class CorpusBase extends SolutionBasic implements IWordSense {

	// ===========================================================
	// Constants
	// ===========================================================
    private final String TAG = CorpusBase.class.getSimpleName();
    /**
     * Storage id for the category list; persistence uses getCategoryListStorageId() instead.
     */
    public final String CATEGORY_LIST_STORAGE_IDENTITY = "category_list.csv";
	public static final String CATEGORY_ALL_NAME = "all";
	public static final String LINE_SPLIT = "\n";
	
	public static final int ENGLISH_SHORTEST_WORD = 2;
	public static final int ENGLISH_LONGEST_WORD = 12;
    public static final int ENGLISH_SHORTEST_PHRASE = 6;
    public static final int ENGLISH_LONGEST_PHRASE = 21;
	public static final int CHINESE_SHORTEST_WORD = 2;
	public static final int CHINESE_LONGEST_WORD = 5;
	public static final int MIN_LEARN_BATCH_SIZE = 5;
	public static final int PATTERN_SELECTIONS = 4;
	
	/**
	 * Characters such as corner brackets, the ideographic space and the non-breaking space.
	 */
	public static final String[] ExclusiveChineseCharacter = {
		"【",
		"】",
		"　", // Full Unicode space
        "\u00A0", // Non-breaking space
		"「",
		"」",		
	};
	/**
	 * Both full-width and ASCII separators, plus the newline.
	 */
	public static final String[] Punctuation = {
		"，",
		"。",
		"？",
		"！",
		"丶",
		"、",
		":",
		";",
        ",",
        "\n"
	};
	/*
	 * http://www.unicode.org/charts/
	 */
    public static Set<Character.UnicodeBlock> ChineseUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
    	{
    		// Each block set below is a HashSet subclass filled in its instance initializer. The
    		// sets overlap, so one block can count for more than one script. CJK_COMPATIBILITY is
    		// in both the Chinese and Japanese sets, and CJK_SYMBOLS_AND_PUNCTUATION is in both
    		// the Chinese and Korean sets.
    		add(Character.UnicodeBlock.CJK_COMPATIBILITY);
    		add(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
    		add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
    		add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
    		add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
    		add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
    		add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
    		add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
    		add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
    		add(Character.UnicodeBlock.KANGXI_RADICALS);
    		add(Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS);
    	}
    };
    public static Set<Character.UnicodeBlock> LatinUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
    	{
    		add(Character.UnicodeBlock.BASIC_LATIN);
    		add(Character.UnicodeBlock.LATIN_1_SUPPLEMENT);
    		add(Character.UnicodeBlock.LATIN_EXTENDED_A);
    		add(Character.UnicodeBlock.LATIN_EXTENDED_B);
    	}
    };
    public static Set<Character.UnicodeBlock> JapaneseUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
    	{
    		add(Character.UnicodeBlock.HIRAGANA);
    		add(Character.UnicodeBlock.KATAKANA);
    		add(Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
            add(Character.UnicodeBlock.KANA_SUPPLEMENT);
    		add(Character.UnicodeBlock.CJK_COMPATIBILITY);
    		add(Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS);
    		add(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    	}
    };
    public static Set<Character.UnicodeBlock> KoreanUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
    	{
    		add(Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
    		add(Character.UnicodeBlock.HANGUL_JAMO);
    		add(Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_A);
    		add(Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_B);
    		add(Character.UnicodeBlock.HANGUL_SYLLABLES);
    		add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
    		add(Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS);
    		add(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    	}
    };
    public static Set<Character.UnicodeBlock> ThaiUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
    	{
    		add(Character.UnicodeBlock.THAI);
    	}
    };
    // ===========================================================
  	// Fields
  	// ===========================================================
    // Minimum batch (unique words count) for begin next pattern
    private int mMinLearnBatchSize = 5;
    // To prevent over learning
    private int mMaxPatternSelections = 4;
    // Learn corpus faster or better
    private int mMaxLearningIteration = 5;
    
    /**
     * Category name to its learner, created on first access by getKeyTermLearner with the batch
     * settings that are current at that moment.
     */
    private HashMap<String, IKeyTermExtractor> mCategoryKeyTermLearner = new HashMap<String, IKeyTermExtractor>();
    /**
     * Per-category lexicons that serve as the learners' feeding lexicons. mergeLexicon empties
     * them into the mature maps.
     */
    private HashMap<String, Lexicon> mEmbryoCategoryLexicon = new HashMap<String, Lexicon>();
    /**
     * Per-category lexicons that are persisted, loaded and exposed. Their key set is the identity
     * list and the category list that gets saved.
     */
    private HashMap<String, Lexicon> mMatureCategoryLexicon = new HashMap<String, Lexicon>();
    
    /**
     * Source of term weights and co-occurrence scores. It is filled only through
     * syncAutomaticThesaurus from mature lexicons.
     */
    private AutomaticThesaurus autoThesaurus = new AutomaticThesaurus();

    /**
     * Optional listener; it may be null, and notifyNewTerm then does nothing.
     */
    private CorpusObserver mObserver;
    
	// ===========================================================
  	// Interfaces
  	// ===========================================================

    public static interface CorpusObserver {
        /**
         * Called once for each word in a category's embryo lexicon at merge time, including words
         * the mature lexicon already held.
         */
        public void onNewTermDiscovered(String newWord, String category);
    }

    /**
     * Aggressive is this framework be very generously learning,
     *   and accidentally caught the unexpected result (Unrelated Words).
     * Conservative is the better quality for learning,
     *   but probably hard to learn massive data.
     */
    public static enum LearningMode {
        Aggressive, // The worst quality of learning, but easier to got more data
        General, // Normal quality of learning
        Conservative, // The better quality than General, but harder to get more data
        VeryConservative, // The best quality, but hard to learn much data
        
    }
    
    // ===========================================================
  	// Abstract
  	// ===========================================================

    /**
     * For the learning on Category All(Global)
     * You can just ignored when your framework of knowledge base doesn't use Categories.
     * @return the special name of the Category All.
     */
    abstract protected String getNameOfCategoryAll();

    /**
     * The actual implement for the storage access,
     *   just need a unique identity for the category list is sufficient.
     * @return the storage identity for category list.
     */
    abstract protected String getCategoryListStorageId();

    /**
     * Setup memory cache (there are maybe 2 level of cache) optimizing for the best quality.
     */
    abstract protected void onSetLearningVeryConservatively();

    /**
     * Setup memory cache optimizing for better quality by conservatively, but require more data.
     * If there are 2 level of cache, then also go with very conservative option.
     */
    abstract protected void onSetLearningConservatively();

    /**
     * Setup memory cache optimizing for generally, usually the default setup.
     */
    abstract protected void onSetLearningGenerally();

    /**
     * Setup memory cache optimizing for learning faster by aggressively.
     * Be careful, this may bring lots of noise.
     */
    abstract protected void onSetLearningAggressively();

    /**
     * After learned, this is the maintain time for ex: automatic catalog
     */
    abstract protected void onLearnedOnCategory(String sentence, String category);

    // ===========================================================
 	// Methods of external APIs
 	// ===========================================================

    @Override
    public String getVersion() {
        // Reports the simple class name, here "CorpusBase", as the version string.
        return TAG;
    }

    /**
     * Initialize the knowledge base.
     * @param applicationContext The application context, not needed by the base framework.
     */
    public void init(Object applicationContext) {
        // Nothing to do in the base framework
    }
    
    /**
     * Finish the pending learning and flush all changes.
     */
    public void finish() {
        // Learners are flushed before merging so that whatever they extract is in the embryo
        // lexicons before practice() merges and saves them.
        finishLearning();
        practice();
    }
    
    public void clearCache() {
        cleanMemoryCache();
    }
    
    /**
     * Only the batch size and pattern selection count change here. A learner receives both values
     * when it is created, so learners already in the map keep their old values until forget() or a
     * new category creates fresh ones. The subclass hook then tunes its caches.
     */
    public final void setLearningMode(LearningMode mode) {
        switch (mode) {
        case Aggressive:
            setMinLearnBatchSize(4);
            setMaxPatternSelections(3);
            onSetLearningAggressively();
            break;
        case General:
            setMinLearnBatchSize(5);
            setMaxPatternSelections(4);
            onSetLearningGenerally();
            break;
        case Conservative:
            setMinLearnBatchSize(6);
            setMaxPatternSelections(4);
            onSetLearningConservatively();
            break;
        case VeryConservative:
            setMinLearnBatchSize(12);
            setMaxPatternSelections(8);
            onSetLearningVeryConservatively();
            break;
        default:
            break;
        }
    }

    public AutomaticThesaurus getAutoThesaurus() {
        // Uses the same lock as the category maps, so the returned reference is read consistently
        // with map updates; calls made on it afterwards are not under the lock.
        synchronized (TAG) {
            return autoThesaurus;
        }
    }
	
	/**
	 * Please keep discipline on the timing. Don't frequently into this API,
	 *   or keep practice() from time by time for the efficiency.
	 */
    @Override
    public void learning(String sentence) {
        learning(sentence, getNameOfCategoryAll());
    }

    @Override
    public void learning(String sentence, String category) {
        // Both null/empty and whitespace-only categories are rejected with a warning. The subclass
        // hook then runs only for sentences that actually went to a learner.
        if (TextHelper.isEmpty(category) || TextHelper.isEmpty(category.trim())) {
            getLogger().w(TAG, "learning for Empty category is not allowed");
        } else {
            learnOnCategory(sentence, category);
            onLearnedOnCategory(sentence, category);
        }
    }

	@Override
    public float getFamiliarity(String sentence) {
        return getFamiliarity(sentence, getNameOfCategoryAll());
    }

	@Override
    public float getFamiliarity(String sentence, String category) {
	    // A null or empty sentence or category yields 0.
	    float score = 0.0f;
        if (!TextHelper.isEmpty(sentence) && !TextHelper.isEmpty(category)) {
            // Hits are counted on the trimmed sentence, while the length below uses the untrimmed
            // one.
            int hits = hitLexicon(sentence.trim(), category);
            // The divisor treats every two characters as one word. For example, a 10-character
            // sentence gives 5; with 3 hits the score is 3/5 = 0.6. Any sentence of one character
            // gives 0 words, and the guard below keeps the score at 0.
            int totalWords = sentence.length() / 2;
            if (totalWords > 0) {
                score = (float)hits / (float)totalWords;
            }
        }
        return score;
    }

	@Override
	public String[] getKeyword(String sentence) {
	    // Keywords always come from the mature lexicon of the all-category, whatever category the
	    // sentence was learned under.
	    return getMatureLexicon(getNameOfCategoryAll()).getKeyword(sentence);
	}
	
	@Override
    public float[] getKeywordWeight(String[] keywordSet, String category) {
        return getWeight(keywordSet, category);
    }

	/**
	 * Promoting all temporary learning pattern(embryo) into ripened pattern(mature)
	 *   so that just update File System once a while.
	 * Please keep discipline to call this API from time by time 
	 *   for the performance and accumulate data successful rate.
	 */
    @Override
    public void practice() {
        // Merging comes first so that terms learned since the last save are in the mature lexicons
        // when they are written out.
        mergeLexicon();
        saveMemoryCache();
    }

    @Override
    public String[] getKeywordSet(String category) {
        // getMatureLexicon creates an empty lexicon for an unknown category, so this call also
        // adds that category to the identity list.
        Lexicon mature = getMatureLexicon(category);
        return mature.getWordSet();
    }

    @Override
    public float getCoOccurrenceScore(String word1, String word2, String category) {
        return getCoOccurrence(word1, word2, category);
    }

    @Override
    public void flushKeywordListStream(String category, String outputId) {
        String[] keywordSet = getKeywordSet(category);
        saveKeywordList(outputId, keywordSet);
    }

    @Override
    public void flushCoOccurrenceListStream(String category, String outputId) {
        // Scores are computed on demand for every keyword pair of the category, as described in
        // createCoOccurrenceWordTupleArray.
        ArrayList<CoOccurrenceWordTuple> tuples = buildCoOccurrenceWordArray(category);
        saveOcOccurrenceList(outputId, tuples);
    }

    @Override
	public void forget(String category) {
	    getLogger().d(TAG, "forget " + category + ", Identity List:" + getIdentityList().length);
	    // The lexicons are emptied and the learner reset before removal, so any other holder of
	    // these objects also sees them cleared.
	    getEmbryoLexicon(category).clean();
	    getMatureLexicon(category).clean();
	    getKeyTermLearner(category).resetLearning();

	    // The get calls above create any missing entries, so each remove finds an entry.
	    // isHappened ends true only if all three removals returned true.
	    boolean isHappened = removeEmbryoLexicon(category);
	    isHappened &= removeMatureLexicon(category);
	    isHappened &= removeKeyTermLearner(category);
	    getLogger().d(TAG, "forget " + category + ", isHappened:" + isHappened);
	    getLogger().d(TAG, "Identity List:" + getIdentityList().length);
	}

	public void refreshWordsCoOccurrence(String documentId) {
	    // documentId is used as the category name. Only the mature lexicon's hit counts are copied
	    // into the thesaurus, so unmerged embryo words are not included.
	    syncAutomaticThesaurus(getAutoThesaurus(), getMatureLexicon(documentId));
	}
    
	/**
	 * Execute Learning Iteration
	 * @return times count
	 */
    public int iterativeLearning(String[] sentencesChunk, String category) {
	    // The pass limit is the configured mMaxLearningIteration (5 by default).
	    return iterativeLearningChunk(sentencesChunk, category, getLearningIteration());
	}

    public float getUseRate(String category) {
	    return getUsageRate(category);
	}
	/**
	 * This will help to reduce noise or wrong hitting word and
	 *  improving quality of knowledge base clear datum.
	 * However, it's NOT part of learning engine,
	 *  but just helping loose the self monitoring.
	 * Tune the learning machine in our way.
	 * @return the purged of words.
	 */
    public int pruneLow() {
	    // Sums the counts from every mature lexicon.
	    return pruneLowHit();
	}
	
	public ArrayList<CoOccurrenceWordTuple> buildCoOccurrenceWordArray(String category) {
	    return createCoOccurrenceWordTupleArray(category);
	}
	
	/**
	 * Learning Chunk of Sentences
	 */
	public void learningChunk(String[] sentenceChunk) {
	    learningChunk(sentenceChunk, getNameOfCategoryAll());
	}

	public void learningChunk(String[] sentenceChunk, String category) {
	    // A null chunk fails here on .length. Each line goes through learning(), so blank
	    // categories are rejected once per line.
	    getLogger().d(TAG, "learningChunk sentenceChunk " + sentenceChunk.length);
	    for (String line : sentenceChunk) {
	        learning(line, category);
	    }
	}

	/**
	 * If this knowledge base has no corpus, it's may get empty identity list.
	 * @return Identity List.
	 */
    public String[] getIdentityList() {
        // Empty until a category has been learned, loaded or queried, because the mature map is
        // filled lazily by getMatureLexicon.
        return getMatureLexiconCategories();
    }

    public CorpusObserver getObserver() {
        return mObserver;
    }

    public void setObserver(CorpusObserver observer) {
        this.mObserver = observer;
    }

	// ===========================================================
    // Methods
    // ===========================================================
	protected int getMinLearnBatchSize() {
	    return mMinLearnBatchSize;
	}
	protected void setMinLearnBatchSize(int size) {
	    mMinLearnBatchSize = size;
	}
	protected int getMaxPatternSelections() {
	    return mMaxPatternSelections;
	}
	protected void setMaxPatternSelections(int selections) {
	    mMaxPatternSelections = selections;
	}
	public void setMaxLearningIteration(int iteration) {
	    this.mMaxLearningIteration = iteration;
	}
	public int getLearningIteration() {
        return mMaxLearningIteration;
    }

	protected int hitLexicon(String sentence, String category) {
        getLogger().v(TAG, "hitLexicon() " + sentence + " on category:" + category);
        // Embryo hits are computed and logged only; the count returned is the mature lexicon's.
        int embryoHits = getEmbryoLexicon(category).hitLexicon(sentence);
        int matureHits = getMatureLexicon(category).hitLexicon(sentence);
        getLogger().v(TAG, "embryo Hits:" + embryoHits);
        getLogger().v(TAG, "mature Hits:" + matureHits);
	    int hitAmount = matureHits;
        return hitAmount;
    }
    
	/**
	 * The main learning method
	 *   which makes common words be able to extract and gradually be more precise
	 * @param sentence
	 * @param category
	 */
    private void learnOnCategory(String sentence, String category) {
        // Null or empty input is dropped silently, with no log and no learner created.
        if (TextHelper.isEmpty(sentence) || TextHelper.isEmpty(category)) {
            return;
        }
        getLogger().v(TAG, "learnOnCategory() " + sentence + ", category:" + category);
        // Looked up for the verbose log only; the learner's own state is unaffected by it.
        int embryoHits = getEmbryoLexicon(category).hitLexicon(sentence);
        getLogger().v(TAG, "embryo Hits:" + embryoHits);
        
        IKeyTermExtractor termLearner = getKeyTermLearner(category);
        termLearner.learn(sentence);
    }
    
    private void finishLearning() {
        getLogger().i(TAG, "finishLearning()");
        // A snapshot of keys is taken so that the loop does not hold the lock while each learner
        // works.
        String[] categorySet = getKeyTermLearnerCategories();
        for (String category : categorySet) {
            IKeyTermExtractor termLearner = getKeyTermLearner(category);
            termLearner.forceExtracting();
            // Reset after extraction so the next learning round starts from an empty batch.
            termLearner.resetLearning();
        }
    }

    /**
	 * (TF-IDF) TF: The table content itself makes a raw knowledge-base for the quality
	 * IDF: Weight is calculated by each learning batch categories
	 * On each category (which consisted of Words corpus), 
	 *   calculate the weight for key-term.
	 * So that you can use the weight value of the word in this category,
	 *   to distinguish what topic is about.
	 * @param keywords The keywords.
	 * @param category The category (Topic) it represents.
	 * @return the List of the weight.
	 */
	private float[] getWeight(String[] keywords, String category) {
	    // The result runs parallel to keywords: weights[w] belongs to keywords[w]. An empty array
	    // gives an empty result, and a null array throws.
	    float[] weights = new float[keywords.length];
	    
	    // Read only for logging; each weight comes from the term compute per word and category.
	    int numberOfCategory = getAutoThesaurus().getTermCompute().getNumberOfDocument();
	    getLogger().v(TAG, "Number Of Category:" + numberOfCategory);
        for (int w = 0; w < keywords.length; w++) {
            String word = keywords[w];
            weights[w] = getAutoThesaurus().getTermCompute().getTermWeight(word, category);
            getLogger().v(TAG, "keyword [" + word + "], weight:" + String.valueOf(weights[w]));
        }
	    return weights;
	}
	
	private float getCoOccurrence(String word1, String word2, String category) {
	    // Returns whatever the term compute yields; createCoOccurrenceWordTupleArray skips NaN
	    // results.
	    return getAutoThesaurus().getTermCompute().getTermsCoOccurrenceWeight(word1, word2, category);
	}
	
	private ArrayList<CoOccurrenceWordTuple> createCoOccurrenceWordTupleArray(String category) {
        getLogger().d(TAG, "createCoOccurrenceWordTupleArray()");
        ArrayList<CoOccurrenceWordTuple> tupleArrayList = new ArrayList<CoOccurrenceWordTuple>();
        String[] keywordSet = getKeywordSet(category);
        if (keywordSet.length > 0) {
            // Each unordered pair is visited once with i < j, so n keywords give n(n-1)/2 lookups.
            // For example, 4 keywords give 6 pairs: (0,1), (0,2), (0,3), (1,2), (1,3), (2,3). A
            // word is never paired with itself.
            for (int i = 0; i < keywordSet.length; i++) {
                for (int j = i + 1; j < keywordSet.length; j++) {
                    String word1 = keywordSet[i];
                    String word2 = keywordSet[j];
                    float score = getCoOccurrenceScore(word1, word2, category);
                    if (!Float.isNaN(score)) {
                        CoOccurrenceWordTuple coWordTuple = new CoOccurrenceWordTuple(word1, word2, score, category);
                        tupleArrayList.add(coWordTuple);
                    } 
                }
            }
        }
        
        return tupleArrayList;
    }
	
	protected int iterativeLearningChunk(String[] sentenceChunk, String category, int maxIteration) {
	    getLogger().i(TAG, "iterativeLearningChunk, sentenceChunk:" + sentenceChunk.length);

	    int iteration = 0;
	    // Only the embryo lexicon's usage rate is watched to detect convergence.
	    Lexicon embryo = getEmbryoLexicon(category);
	    float oldRate = 0.0f, newRate = 0.0f;
	    // The do-while always runs at least one pass, even when maxIteration is 0 or less. It
	    // returns the number of passes made.
	    do {
	        iteration++;
	        oldRate = embryo.calculateUsageRate();
	        
	        learningChunk(sentenceChunk, category);
	        
	        newRate = embryo.calculateUsageRate();
	        getLogger().d(TAG, iteration + " iteration: Embryo Usage Rate old:" + oldRate + " -> new:" + newRate);
	    } while (maxIteration > iteration && newRate != oldRate);
	    return iteration;
	}
	
	protected float getUsageRate(String category) {
        Lexicon lexicon = getMatureLexicon(category);
        return lexicon.calculateUsageRate();
    }
	
	protected int pruneLowHit() {
	    getLogger().i(TAG, "pruneLowHit");
	    int pruned = 0;
        String[] categoryList = getMatureLexiconCategories();
        for (String category : categoryList) {
            pruned += getMatureLexicon(category).pruneLowHit();
        }
        return pruned;
	}
    
    /**
     * Lazy creation and lookup happen under one lock, so two threads asking for a new category get
     * the same learner.
     */
    protected IKeyTermExtractor getKeyTermLearner(String category) {
        synchronized (TAG) {
            if (mCategoryKeyTermLearner.get(category) == null) {
                KeyTermLearner learner = new KeyTermLearner(getMinLearnBatchSize(), getMaxPatternSelections());
                learner.setLogger(getLogger());
                // Wiring the learner to the category's embryo and mature lexicons also creates
                // those lexicons if they are missing.
                learner.setFeedingLexicon(getEmbryoLexicon(category));
                learner.setKnownLexicon(getMatureLexicon(category));
                mCategoryKeyTermLearner.put(category, learner);
            }
            return mCategoryKeyTermLearner.get(category);
        }
    }
    
    /**
     * Like getMatureLexicon, this creates an empty lexicon for any unseen category and keeps it in
     * the map.
     */
    protected Lexicon getEmbryoLexicon(String category) {
        synchronized (TAG) {
            if (mEmbryoCategoryLexicon.get(category) == null) {
                Lexicon lexicon = new Lexicon(category);
                lexicon.setLogger(getLogger());
                mEmbryoCategoryLexicon.put(category, lexicon);
            }
            return mEmbryoCategoryLexicon.get(category);
        }
    }

    protected Lexicon getMatureLexicon(String category) {
        synchronized (TAG) {
            if (mMatureCategoryLexicon.get(category) == null) {
                Lexicon lexicon = new Lexicon(category);
                lexicon.setLogger(getLogger());
                mMatureCategoryLexicon.put(category, lexicon);
            }
            return mMatureCategoryLexicon.get(category);
        }
    }
    
    protected String[] getMatureLexiconCategories() {
        synchronized (TAG) {
            // Returns a copy of the keys, so callers may loop over it while lexicons are added or
            // removed.
            return mMatureCategoryLexicon.keySet().toArray(new String[0]);
        }
    }

    protected boolean removeKeyTermLearner(String category) {
        synchronized (TAG) {
            return (mCategoryKeyTermLearner.remove(category) != null);
        }
    }

    protected boolean removeEmbryoLexicon(String category) {
        synchronized (TAG) {
            return (mEmbryoCategoryLexicon.remove(category) != null);
        }
    }

    protected boolean removeMatureLexicon(String category) {
        synchronized (TAG) {
            return (mMatureCategoryLexicon.remove(category) != null);
        }
    }

    protected String[] getEmbryoLexiconCategories() {
        synchronized (TAG) {
            return mEmbryoCategoryLexicon.keySet().toArray(new String[0]);
        }
    }

    protected String[] getKeyTermLearnerCategories() {
        synchronized (TAG) {
            return mCategoryKeyTermLearner.keySet().toArray(new String[0]);
        }
    }

    /**
     * The lexicons are emptied and the learners reset, but every map entry stays. The identity
     * list therefore keeps its categories, and a later saveMemoryCache lists them with empty
     * lexicons, which saveLexicon skips.
     */
    protected void cleanMemoryCache() {
        getLogger().d(TAG, "cleanMemoryCache()");
        String[] categoryList = getMatureLexiconCategories();
        for (String category : categoryList) {
            Lexicon lexicon = getMatureLexicon(category);
            lexicon.clean();
        }
        
        categoryList = getEmbryoLexiconCategories();
        for (String category : categoryList) {
            Lexicon lexicon = getEmbryoLexicon(category);
            lexicon.clean();
        }
        
        categoryList = getKeyTermLearnerCategories();
        for (String category : categoryList) {
            IKeyTermExtractor termLearner = getKeyTermLearner(category);
            termLearner.resetLearning();
        }
    }

    protected void loadMemoryCache() {
        IStorageAccess storage = getStorageAccess();

        // The list is one category name per line, as saveCategoryList writes it. Empty entries,
        // including the single "" produced by an empty list, are skipped below.
        String[] categoryLabels = storage.readTextStream(getCategoryListStorageId()).split(LINE_SPLIT);
        for (String category : categoryLabels) {
            if (!TextHelper.isEmpty(category)) {
                // Each category name is also the storage id of its lexicon, matching
                // saveLexicon(category, ...).
                String rawData = storage.readTextStream(category);
                getLogger().v(TAG, "loadMemoryCache() category (" + category + ")");
                getLogger().v(TAG, "  lexicon rawData:\n" + rawData);

                Lexicon mature = getMatureLexicon(category);
                // Sets the category on the lexicon, which syncAutomaticThesaurus reads as the
                // term-compute category.
                mature.setCategory(category);
                restoreLexicon(rawData, mature);
                // Loaded hit counts are pushed into the thesaurus per category so that weights and
                // co-occurrence reflect stored data.
                syncAutomaticThesaurus(getAutoThesaurus(), mature);
            }
        }
        getLogger().d(TAG, " loadMemoryCache categories:" + getIdentityList().length);
    }

    /**
     * Save into storage
     */
    protected void saveMemoryCache() {
        String[] categoryList = getMatureLexiconCategories();
        // Every category in the map is listed, including ones whose lexicon is empty. Their
        // lexicon streams are not written, because saveLexicon returns early for them.
        saveCategoryList(categoryList);

        for(String category : categoryList) {
            getLogger().d(TAG, "saveMemoryCache() category (" + category + ")");
            Lexicon mature = getMatureLexicon(category);
            // Sorted by time before writing, so the stored line order follows that ordering;
            // restoreLexicon re-sorts by hit count on load.
            mature.reorderByTime();
            saveLexicon(category, mature);
        }
        getLogger().d(TAG, " saveMemoryCache categories:" + categoryList.length);
    }

    private void restoreLexicon(String rawData, Lexicon lexicon) {
        if (!TextHelper.isEmpty(rawData)) {
            // One line holds one tuple, in the form saveLexicon writes with getContent. Each line
            // is added through adoptContent.
            String[] values = rawData.split(LINE_SPLIT);
            if (values.length > 0) {
                for (String value : values) {
                    LexiconWordTuple tuple = new LexiconWordTuple();
                    tuple.adoptContent(value);
                    lexicon.addWord(tuple);
                }
                // Restored entries are re-sorted by hit count.
                lexicon.reorderByHitCount();
                lexicon.dump();
            }
        }
    }
    
    
    private void syncAutomaticThesaurus(AutomaticThesaurus autoThesaurus, Lexicon lexicon) {
        synchronized (TAG) {
            // An empty lexicon only logs a warning; the thesaurus keeps whatever it already held
            // for that category.
            if (lexicon.getDataArray().size() > 0) {
                String category = lexicon.getCategory();
                ArrayList<LexiconWordTuple> wordTupleArray = lexicon.getDataArray();
                for (LexiconWordTuple tuple : wordTupleArray) {
                    // Each word's hit count is set as its frequency under the lexicon's own
                    // category, not under a caller-supplied one.
                    autoThesaurus.getTermCompute().setFrequency(tuple.getHits(), tuple.getWord(), category);
                }
            } else {
                getLogger().w(TAG, "lexicon is empty ! ->" + lexicon.getCategory());
            }
        }
    }
    
    /**
     * If current has embryo lexicon and mature lexicon in memory, and try storing as mature lexicon
     * it will merger the 2 lexicon and target storing into mature.
     * After merged, it will cleaning embryo. 
     */
    protected void mergeLexicon() {
        getLogger().d(TAG, "mergeLexicon()");
        String[] embryoCategoryList = getEmbryoLexiconCategories();
        for (String category : embryoCategoryList) {
            Lexicon embryo = getEmbryoLexicon(category);
            // Merge first, then notify, then clean. Cleaning earlier would leave notifyNewTerm
            // with an empty data array and lose the merged terms.
            getMatureLexicon(category).merge(embryo);
            
            notifyNewTerm(embryo);
            
            int cleaned = embryo.clean();
            getLogger().d(TAG, category + " embryo.clean " + cleaned);
        }
    }
    
    private void notifyNewTerm(Lexicon lexicon) {
        getLogger().d(TAG, "notifyNewTerm() " + lexicon.getCategory());
        String category = lexicon.getCategory();
        // The whole embryo list is reported, so one call per embryo word reaches the observer.
        ArrayList<LexiconWordTuple> list = lexicon.getDataArray();
        if (getObserver() != null) {
            for (LexiconWordTuple tuple : list) {
                getObserver().onNewTermDiscovered(tuple.getWord(), category);
            }
        }
    }
    
    private void saveCategoryList(String[] categoryList) {
        // Writes one name per line, with a trailing newline; empty names are dropped. For example,
        // ["all","news"] becomes "all\nnews\n".
        StringBuilder sb = new StringBuilder();
        for (String category : categoryList) {
            if (!TextHelper.isEmpty(category)) {
                sb.append(category); 
                sb.append(LINE_SPLIT);
            }
        }
        String categoryText = sb.toString();
        // The whole stream is rewritten each time, so categories removed by forget() drop out of
        // the stored list on the next save.
        getStorageAccess().writeTextStream(getCategoryListStorageId(), categoryText);
    }
    
    private void saveLexicon(String identity, Lexicon lexicon) {
        // A null or empty lexicon leaves any existing stream for that identity untouched rather
        // than overwriting it.
        if (lexicon == null) {
            return;
        } else if (lexicon.getDataArray().size() == 0) {
            return;
        }
        
        // Held while reading the lexicon's data array and writing, so map accessors on the same
        // lock wait for the write to finish.
        synchronized (TAG) {
            ArrayList<LexiconWordTuple> lexiconArray = lexicon.getDataArray();
            String fileName = identity;
            StringBuilder sb = new StringBuilder();
            for (LexiconWordTuple tuple : lexiconArray) {
                sb.append(tuple.getContent());
                sb.append(LINE_SPLIT);
            }
            String streamData = sb.toString();
            getStorageAccess().writeTextStream(fileName, streamData);

            getLogger().v(TAG, "(" + identity + ") saved lexicon:\n" + streamData);
        }
    }
    
    /**
     * One keyword per line; the stream under identity is replaced with this text.
     */
    private void saveKeywordList(String identity, String[] keywordSet) {
        StringBuilder sb = new StringBuilder();
        for (String keyword : keywordSet) {
            sb.append(keyword);
            sb.append(LINE_SPLIT);
        }
        String text = sb.toString();
        getStorageAccess().writeTextStream(identity, text);
        getLogger().d(TAG, "save KeywordList Stream()\n" + text);
    }
    
    /**
     * One tuple per line via getContent; an empty list writes an empty stream.
     */
    private void saveOcOccurrenceList(String identity, ArrayList<CoOccurrenceWordTuple> arrayList) {
        StringBuilder sb = new StringBuilder();
        for (CoOccurrenceWordTuple tuple : arrayList) {
            sb.append(tuple.getContent());
            sb.append(LINE_SPLIT);
        }
        String text = sb.toString();
        getStorageAccess().writeTextStream(identity, text);
        getLogger().d(TAG, "save CoOccurrenceList Stream()\n" + text);
    }
}
