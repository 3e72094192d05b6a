/*
 * Builds a coarse index over a list of words by splitting it into fixed-size blocks and recording,
 * for each block, how often every character occurs across all of its words. updateFrequencyIndex
 * rebuilds the block list from a WordFeeder. The findMatchBlock methods then return the start
 * positions of blocks whose character counts cover a keyword's characters, within an error
 * allowance. Rebuilds and queries lock on the TAG object, so their loops over the list do not
 * interleave. A matching block only holds the keyword's characters somewhere among its words; no
 * single word need contain the keyword.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Indexing by frequency of character
 */
public class CharacterFrequencyIndexQuery extends SolutionBasic {

    /**
     * Also serves as the lock object for every synchronized block here, including those in the
     * inner index class.
     */
    private final String TAG = CharacterFrequencyIndexQuery.class.getSimpleName();

    // 最大容錯量
    private int mMaxError = 1;

    // 區段指標大小
    private int mBlockSize = 400;

    // 使用詞彙特徵向量索引
    private ArrayList<CharacterFrequencyVectorIndex> mFrequencyVectorIndexList;

    /**
     * blocSize must be positive, because a zero size makes the division in the rebuild throw
     * ArithmeticException. The list starts empty, so queries return an empty array until
     * updateFrequencyIndex is called.
     */
    public CharacterFrequencyIndexQuery(int blocSize) {
        setBlockSize(blocSize);
        mFrequencyVectorIndexList = new ArrayList<>();

    }

    @Override
    public String getVersion() {
        return TAG;
    }

    public void setBlockSize(int size) {
        mBlockSize = size;
    }

    public int getBlockSize() {
        return mBlockSize;
    }

    /**
     * Discards the current blocks and rebuilds from words 0 to referenceListSize-1 fetched through
     * wordFeeder, so the feeder must answer for that whole range.
     */
    public void updateFrequencyIndex(int referenceListSize, WordFeeder wordFeeder) {
        updateFrequencyIndexList(referenceListSize, wordFeeder,
                mFrequencyVectorIndexList, getBlockSize());
    }

    // Find the match block set
    public Integer[] findMatchBlock(String keyword) {
        // Uses mMaxError, which is 1. A block is rejected once its errors reach maxError, so this
        // default accepts only blocks with no missing character.
        return findMatchBlock(keyword, mMaxError);
    }

    /**
     * Tries the keyword as given, then lowercased, then uppercased. The block counts stay
     * case-sensitive, so a mixed-case keyword matches only when one whole variant fits.
     */
    public Integer[] findMatchBlockIgnoreCase(String keyword, int maxError) {
        return findMatchBlockSet(keyword, mFrequencyVectorIndexList, maxError, true);
    }

    public Integer[] findMatchBlock(String keyword, int maxError) {
        return findMatchBlockSet(keyword, mFrequencyVectorIndexList, maxError, false);
    }

    private Integer[] findMatchBlockSet(String keyword,
                                        ArrayList<CharacterFrequencyVectorIndex> frequencyVectorIndexList, int maxError, boolean isIgnoreCase) {
        ArrayList<Integer> matchBlockIndex = new ArrayList<>();

        synchronized (TAG) {
            for (CharacterFrequencyVectorIndex cfvi : frequencyVectorIndexList) {
                boolean isMatch = cfvi.isVectorLengthMatch(keyword, maxError);
                if (!isMatch && isIgnoreCase) {
                    isMatch = cfvi.isVectorLengthMatch(keyword.toLowerCase(), maxError);
                }
                if (!isMatch && isIgnoreCase) {
                    isMatch = cfvi.isVectorLengthMatch(keyword.toUpperCase(), maxError);
                }
                if (isMatch) {
                    matchBlockIndex.add(cfvi.getBlockIndex());
                }
            }
        }

        // The values are block start positions in the word list, not block numbers, and they come
        // in block order.
        return matchBlockIndex.toArray(new Integer[0]);
    }

    private void updateFrequencyIndexList(int referenceListSize, WordFeeder feeder,
                                          ArrayList<CharacterFrequencyVectorIndex> frequencyIndexList, int blockSize) {

        // One block more than the integer quotient. For example, 1000 words at size 400 give 3
        // blocks (0-399, 400-799, 800-999), and 800 words also give 3, leaving the last block
        // empty.
        int blockAmount = (referenceListSize / blockSize) + 1;
        getLogger().d(TAG, "updateFrequencyIndexList() START >> " + " , referenceListSize:" +
                referenceListSize + ", mBlockSize:" + blockSize + ", blockAmount:" + blockAmount);

        // init
        initFrequencyIndexList(referenceListSize, frequencyIndexList, blockSize);

        // update
        synchronized (TAG) {
            CharacterFrequencyVectorIndex dfi;
            int index;
            String word;
            for (int w = 0; w < referenceListSize; w++) {
                // Word w lands in block w / blockSize, so word 950 at size 400 goes to block 2,
                // matching the layout that initFrequencyIndexList builds.
                index = w / blockSize;
                dfi = frequencyIndexList.get(index);
                word = feeder.getWord(w);
                dfi.updateFrequency(word);
            }
        }
        getLogger().d(TAG, "updateFrequencyIndexList() END <<");
    }


    private void initFrequencyIndexList(int referenceListSize,
                                        ArrayList<CharacterFrequencyVectorIndex> frequencyIndexList, int blockSize) {
        int blockAmount = (referenceListSize / blockSize) + 1;
        getLogger().d(TAG, "initFrequencyIndexList() , referenceListSize:" +
                referenceListSize + ", mBlockSize:" + blockSize + ", blockAmount:" + blockAmount);

        // init
        synchronized (TAG) {
            frequencyIndexList.clear();
            for (int b = 0; b < blockAmount; b++) {
                int startIndex = b * blockSize;
                // The stored index is the block's first word position (b * blockSize, e.g. 800 for
                // block 2), which is the value queries report.
                CharacterFrequencyVectorIndex cfvi = new CharacterFrequencyVectorIndex(startIndex);
                frequencyIndexList.add(b, cfvi);
            }
        }
    }

    /**
     * Holds a per-block character histogram. Counts accumulate across every word added, so
     * repeated words and repeated letters all add up.
     */
    private class CharacterFrequencyVectorIndex {
        private final int MaxError = 1;
        private int blockIndex;
        private HashMap<Character, Integer> characterFrequencyMap;

        public CharacterFrequencyVectorIndex(int index) {
            characterFrequencyMap = new HashMap<>();
            blockIndex = index;
        }

        public int getBlockIndex() {
            return blockIndex;
        }

        public void updateFrequency(String word) {
            if (!TextHelper.isEmpty(word)) {
                synchronized (TAG) {
                    updateFrequencyMap(characterFrequencyMap, word);
                }
            }
        }

        public boolean isVectorLengthMatch(String word) {
            return isVectorLengthMatch(word, MaxError);
        }

        /**
         * Walks each character position of compareWord and counts an error whenever the block
         * lacks that character or holds fewer of it than compareWord does, so a character repeated
         * k times is checked k times. It returns false as soon as errors reach maxError. Example:
         * with block {a:1, b:2} and word "aab", both a positions fail (1 < 2) and b passes, so
         * errors is 2; the block is rejected with maxError 2 and accepted with maxError 3.
         */
        public boolean isVectorLengthMatch(String compareWord, int maxError) {
            boolean isMatch = false;
            if (!TextHelper.isEmpty(compareWord)) {
                // Compare map
                HashMap<Character, Integer> compareFrequencyMap = new HashMap<>();
                updateFrequencyMap(compareFrequencyMap, compareWord);

                // Compare length
                int len = compareWord.length();
                Character c;
                Integer frequency;
                Integer frequency_;
                int errors = 0;
                synchronized (TAG) {
                    for (int w = 0; w < len; w++) {
                        c = compareWord.charAt(w);
                        frequency = characterFrequencyMap.get(c);
                        frequency_ = compareFrequencyMap.get(c);
                        if (frequency == null || frequency < frequency_) {
                            errors = errors + 1;
                            // Too many missing characters: no match
                            if (maxError <= errors) {
                                return isMatch;
                            }
                        }
                    }
                    isMatch = true;
                }
            }
            return isMatch;
        }

        /**
         * Increments the count once per character occurrence, so "aab" yields {a:2, b:1}. It
         * builds both the block histograms and a keyword's own counts.
         */
        private void updateFrequencyMap(HashMap<Character, Integer> frequencyMap, String word) {
            int len = word.length();
            Character c;
            for (int w = 0; w < len; w++) {
                c = word.charAt(w);
                if (frequencyMap.get(c) == null) {
                    frequencyMap.put(c, 1);
                } else {
                    int frequency = frequencyMap.get(c);
                    frequencyMap.put(c, (frequency + 1));
                }
            }
        }

    }

    public interface WordFeeder {
        public String getWord(int index);
    }
}
