/*
 * Keeps an in-memory list of word tuples and matches them against sentences by substring search.
 * Each hitLexicon call counts as one try and credits a hit to every stored word found in the
 * sentence. On every MIN_TRY_HIT-th try after the first multiple, words with zero hits are pruned.
 * Words enter through addWord, which skips exact duplicates; addWordExclusively, which skips words
 * already contained in a stored word; updateWord, which re-appends a word at the end; or merge,
 * which pulls tuples from another Lexicon. The list can be re-sorted by hit time or hit count, and
 * most list scans and mutations lock on the TAG string's monitor.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.SolutionBasic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Lexicon extends SolutionBasic implements ILexiconAccess {

    /**
     * TAG serves both as the version string and as the object whose monitor guards list access.
     */
    private final String TAG = Lexicon.class.getSimpleName();

    // limit the try hit number of lexicon
    public final int MIN_TRY_HIT = 500;     // tuning

    // the hit amount requirement when the higher hierarchical lexicon merging the lower Lexicon
    public final int MERGE_HIT_THRESHOLD = 0;

    private ArrayList<LexiconWordTuple> mLexicon;

    /**
     * Counts hitLexicon calls over this object's lifetime; clean() does not reset it.
     */
    private int mTryHitCount;       // try-hit counting
    private String mCategory;

    public Lexicon(String category) {
        mLexicon = new ArrayList<>();

        setCategory(category);
    }

    @Override
    public String getVersion() {
        return TAG;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    // Use known word(previously hit/parsed) to filter the raw input event data
    public String filterKnownWord(String sentence) {
        getLogger().i(TAG, "filterKnownWord() " + sentence);
        int filterOut = 0;
        String knownWord;
        String filteredSentence = sentence;

        ArrayList<LexiconWordTuple> lexicon = getDataArray();

        for (LexiconWordTuple tuple : lexicon) {
            knownWord = tuple.word;

            // The check matters only for counting, because replace() on an absent word would
            // return the same text anyway.
            if (filteredSentence.indexOf(knownWord) >= 0) {
                filteredSentence = filteredSentence.replace(knownWord, "");
                filterOut++;
                getLogger().v(TAG, "filter out [" + knownWord + "]");
            }
        }

        getLogger().v(TAG, " filtered:" + filterOut + ", result:" + filteredSentence);
        return filteredSentence;
    }

    @Override
    public int hitLexicon(String sentence) {
        getLogger().i(TAG, "hitLexicon() " + sentence);

        increaseTotalTryHit();

        int totalTryHits = getTotalTryHit();

        int hitAmount = getHitAmount(sentence, getDataArray(), totalTryHits);

        int lexiconSize = getLexiconSize();

        // For example, the 1000th call on a non-empty list prunes every word whose hit count is 0
        // or less.
        boolean isPruneLow = isPruneLowHit(lexiconSize, totalTryHits);

        if (isPruneLow) {
            pruneLowHit();
        }

        return hitAmount;
    }

    @Override
    public String[] getKeyword(String sentence) {
        return retrieveHitKeyword(sentence);
    }

    @Override
    public void addWordExclusively(LexiconWordTuple tuple) {
        if (! isContains(tuple.getWord()))
            addDataArrayWord(tuple);
    }

    @Override
    public void addWord(LexiconWordTuple tuple) {
        if (! isContainsExactlySame(tuple.getWord()))
            addDataArrayWord(tuple);
    }

    @Override
    public void updateWord(LexiconWordTuple tuple) {
        synchronized (TAG) {
            int index = getIndexOf(tuple);
            if (index >= 0)
                removeDataArrayWord(tuple);
        }
        addDataArrayWord(tuple);
    }

    /**
     * Returns the backing list itself, so callers that change it bypass the TAG lock.
     */
    public ArrayList<LexiconWordTuple> getDataArray() {
        return mLexicon;
    }

    @Override
    public void reorderByTime() {
        sortByHitTime();
    }

    @Override
    public void reorderByHitCount() {
        getLogger().d(TAG, "reorderByHitCount()");
        sortByHitCount();
    }

    @Override
    public String[] getWordSet() {
        synchronized (TAG) {
            ArrayList<LexiconWordTuple> lexiconWordTupleArray = getDataArray();
            String[] wordSet = new String[lexiconWordTupleArray.size()];

            for (int i = 0; i < wordSet.length; i++) {
                wordSet[i] = lexiconWordTupleArray.get(i).getWord();
            }

            return wordSet;
        }
    }

    @Override
    public int pruneLowHit() {
        // eliminate the lexicon data that never be hit(the intuitive criterion)
        return pruneLowHitFromLexicon(0);
    }

    /**
     * Gives the fraction of entries with at least one hit, for example 1 hit word out of 4 gives
     * 0.25. An empty list returns 0 instead of dividing by zero.
     */
    public float calculateUsageRate() {
        float rate = 0.0f;
        float hitAmount = 0.0f;
        float lexiconSize = getLexiconSize();

        synchronized (TAG) {
            if (0 < lexiconSize) {
                for (LexiconWordTuple tuple : getDataArray()) {
                    if (tuple.getHits() > 0)
                        hitAmount++;
                }
                rate = hitAmount / lexiconSize;
            }

            return rate;
        }
    }

    // merge the lower Lexicon to a higher hierarchy Lexicon
    public int merge(Lexicon source) {
        getLogger().d(TAG, "mergeLexicon() from " + source.getCategory());

        int amount = 0;
        ArrayList<LexiconWordTuple> sourceData = source.getDataArray();

        if (sourceData.size() > 0) {
            for (LexiconWordTuple tuple : sourceData) {
                if (tuple.getHits() >= MERGE_HIT_THRESHOLD) {
                    updateWord(tuple);
                    amount++;
                }
            }
        }

        return amount;
    }

    /**
     * Returns how many entries were dropped; the try count is kept.
     */
    public int clean() {
        int count = getDataArray().size();
        getDataArray().clear();

        return count;
    }

    public void dump() {
        dumpLexicon(getDataArray());
    }

    public int getLexiconSize() {
        return getDataArray().size();
    }

    private void addDataArrayWord(LexiconWordTuple tuple) {
        synchronized (TAG) {
            getDataArray().add(tuple);
        }
    }

    private void removeDataArrayWord(LexiconWordTuple tuple) {
        synchronized (TAG) {
            getDataArray().remove(tuple);
        }
    }

    private boolean isContains(String word) {
        synchronized (TAG) {
            ArrayList<LexiconWordTuple> lexicon = getDataArray();

            for (LexiconWordTuple tuple : lexicon) {
                if (tuple.getWord().contains(word)) {
                    return true;
                }
            }

            return false;
        }
    }

    private boolean isContainsExactlySame(String word) {
        synchronized (TAG) {
            ArrayList<LexiconWordTuple> lexicon = getDataArray();

            for (LexiconWordTuple tuple : lexicon) {
                if (tuple.getWord().equals(word)) {
                    return true;
                }
            }

            return false;
        }
    }

    private int getIndexOf(LexiconWordTuple wordTuple) {
        synchronized (TAG) {
            int i = -1;
            ArrayList<LexiconWordTuple> wordTupleArray = getDataArray();
            int len = wordTupleArray.size();

            for (i = 0; i < len; i++) {
                LexiconWordTuple tuple = wordTupleArray.get(i);
                if (tuple.getWord().equals(wordTuple.getWord())) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * A matching tuple is hit once per call however often its word occurs. totalTryHits is at
     * least 1 here because the try was counted first, so the logged rate never divides by zero.
     */
    private int getHitAmount(String sentence, ArrayList<LexiconWordTuple> lexicon, int totalTryHits) {
        float hitRate;
        int hitAmount = 0;
        for (LexiconWordTuple tuple : lexicon) {
            if (sentence.indexOf(tuple.getWord()) >= 0) {
                tuple.hit();
                hitAmount++;

                hitRate = (float) tuple.hitCount / totalTryHits;
                getLogger().d(TAG, "  hit [" + tuple.word + "], hitCount:" + tuple.hitCount + ", hitRate:" + String.valueOf(hitRate));
            }
        }

        return hitAmount;
    }

    private void increaseTotalTryHit() {
        int hits = getTotalTryHit();
        hits++;
        setTotalTryHit(hits);
    }

    private void setTotalTryHit(int hits) {
        mTryHitCount = hits;
    }

    private int getTotalTryHit() {
        return mTryHitCount;
    }

    /**
     * With MIN_TRY_HIT 500, a try count of 500 gives false (not strictly greater), 1000 gives true
     * and 1001 gives false.
     */
    private boolean isPruneLowHit(int lexiconSize, int totalTryHit) {
        return (
                lexiconSize > 0
                        && MIN_TRY_HIT < totalTryHit
                        && totalTryHit % MIN_TRY_HIT == 0
        );
    }

    private int pruneLowHitFromLexicon(int cutoff) {     // default cutoff:0
        getLogger().d(TAG, "pruneLowHitFromLexicon() cutoff:" + cutoff);
        LexiconWordTuple tuple;

        int oldSize = getLexiconSize();

        synchronized (TAG) {
            // Iterating from the end means a removal shifts only indices that have already been
            // visited.
            for (int i = oldSize - 1; i >= 0; i--) {
                tuple = getDataArray().get(i);
                if (tuple.getHits() <= cutoff) {
                    removeDataArrayWord(tuple);
                }
            }

            // The size difference is the number of entries pruned in this pass.
            return oldSize - getLexiconSize();
        }
    }

    /**
     * Uses the same substring test as getHitAmount but records no hits, and returns matched words
     * in list order.
     */
    private String[] retrieveHitKeyword(String sentence) {
        ArrayList<String> keywords = new ArrayList<>();
        ArrayList<LexiconWordTuple> lexicon = getDataArray();

        for (LexiconWordTuple tuple : lexicon) {
            if (sentence.indexOf(tuple.word) >= 0) {
                keywords.add(tuple.getWord());
            }
        }

        return keywords.toArray(new String[0]);
    }

    private void sortByHitTime() {
        getLogger().d(TAG, "sortByHitTime() Lexicon.size:" + getLexiconSize());
        synchronized (TAG) {
            Collections.sort(getDataArray(), new Comparator<LexiconWordTuple>() {
                @Override
                public int compare(LexiconWordTuple o1, LexiconWordTuple o2) {
                    // Descending order, so the most recently hit words come first.
                    return o1.hitTime > o2.hitTime ? -1 : (o1.hitTime < o2.hitTime ? 1 : 0);
                }
            });
        }
    }

    private void sortByHitCount() {
        getLogger().d(TAG, "sortByHitCount() Lexicon.size:" + getLexiconSize());
        synchronized (TAG) {
            Collections.sort(getDataArray(), new Comparator<LexiconWordTuple>() {
                @Override
                public int compare(LexiconWordTuple o1, LexiconWordTuple o2) {
                    // Descending by hit count; Collections.sort is stable, so tied entries keep
                    // their prior order, and sorting by time first gives recency as the tie-break.
                    return o1.hitCount > o2.hitCount ? -1 : (o1.hitCount < o2.hitCount ? 1 : 0);
                }
            });
        }
    }

    /**
     * Logs each entry's index, word and hit count under the lock.
     */
    private void dumpLexicon(ArrayList<LexiconWordTuple> lexicon) {
        getLogger().d(TAG, "(" + getCategory() + ")  >> dump Lexicon >>");

        synchronized (TAG) {
            int len = lexicon.size();

            for (int i = 0; i < len; i++) {
                LexiconWordTuple tuple = lexicon.get(i);
                getLogger().d(TAG, i + " -> [" + tuple.getWord() + "], hits:" + tuple.getHits());

            }
        }

        getLogger().d(TAG, " << dump Lexicon End <<");
    }

}
