/*
 * Finds approximate occurrences of a pattern in a text by comparing character frequency vectors
 * rather than characters. createFIndexArray cuts the text into boxes of BoxCapacity positions and
 * feeds each box the frequency vector of the WindowSize-long window starting at every one of its
 * positions. constructMatchTable splits the pattern into WindowSize frames, scores each frame
 * against every box with computeFrequencyDistance, and packs the score policy's pass decisions
 * into 64-bit pages. findSearchRegions turns set bits into text offsets, and
 * retrieveTextSearchRegions cuts those substrings out. Window size, box capacity and score policy
 * are set at construction, so the same instance must build the index and run the query; box
 * indexes can be saved to and reloaded from cache files through the storage access.
 */
package mk.advanced.computing.sequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.IStorageAccess;
import mk.advanced.computing.util.TextHelper;

public class IndexingFrequencyVectorMatch extends ComputationBasic {

    private final static String TAG = IndexingFrequencyVectorMatch.class.getSimpleName();
    private String mCacheRootDir;
    private ScorePolicy mScorePolicy;
    private final int COMMON_WORD_LENGTH_CHINESE = 3;
    private final int COMMON_WORD_LENGTH_ENG = 5;
    private final int AVERAGE_QUERY_WORDS = 3;
    /**
     * Window lengths are a typical word length times three query words: 3 * 3 = 9 for Chinese and
     * 5 * 3 = 15 for English.
     */
    private final int WINDOW_SIZE_CHINESE = COMMON_WORD_LENGTH_CHINESE * AVERAGE_QUERY_WORDS;
    private final int WINDOW_SIZE_ENG = COMMON_WORD_LENGTH_ENG * AVERAGE_QUERY_WORDS;
    /**
     * The English value 15 is the default for both window size and box capacity, kept by the
     * constructor that takes only a logger and storage.
     */
    private final int WINDOW_SIZE = WINDOW_SIZE_ENG;
    private final int BOX_CAPACITY = WINDOW_SIZE_ENG;
    private int mWindowSize = WINDOW_SIZE;
    private int mBoxCapacity = BOX_CAPACITY;
    /**
     * Value the FIndex bounds are compared against to mean a character has no recorded bound in a
     * box; such characters are counted as unknown in computeFrequencyDistance.
     */
    private final int NO_VALUE = -1;
    private final boolean DEV_DUMP = false;
    private final boolean DEBUG_DUMP = false;
    private final boolean IS_DIMENSION_PARTITION_REDUCE = false;
    private final int DIMENSION_PARTITION_SIZE = 4;
    /**
     * Suffix appended to the cache alias to form the cache file name.
     */
    private final String CACHE_FILE_EXT = ".cache";


    // ------------------------------------------------------------------------
    // - Interfaces
    // ------------------------------------------------------------------------

    public interface ScorePolicy {
        /**
         * Interface constants are implicitly static and final; DefaultScorePolicy returns them, so
         * by default a match scores +1, a mismatch -1 and an unknown 0.
         */
        float MIN_SIMILARITY = 0.85f;
        float MIN_PATTERN_WINDOW_RATIO = 0.6f;
        int SCORE_MATCH = 1;
        int SCORE_MISMATCH = -1;
        int SCORE_UNKNOWN = 0;

        int getScoreMatch();

        int getScoreMismatch();

        int getScoreUnknown();

        float getMinSimilarity();

        /**
         * Decides whether one box score passes; the tolerance lowers the bar for frames shorter
         * than the window.
         */
        boolean isMatched(int score, float tolerance);

        /**
         * Receives the length of one pattern frame, which is at most the window size.
         */
        float calculateTolerance(int length);
    }

    public IndexingFrequencyVectorMatch(int windowSize, int boxCapacity) {

        // A window below 2 is raised to 2, and the capacity is raised to the window if it is
        // smaller, so arguments (1, 0) become window 2 and capacity 2.
        if (2 > windowSize) {
            windowSize = 2;
        }
        int capacity = boxCapacity >= windowSize ? boxCapacity : windowSize;

        setWindowSize(windowSize);
        setBoxCapacity(capacity);

        // init must run after the sizes are set, because the default policy derives its cutoff
        // from the window size.
        init();
    }

    public IndexingFrequencyVectorMatch(int windowSize, ILog logger, IStorageAccess sa) {

        // The window is not clamped here, and each box holds twice the window, so window 15 gives
        // capacity 30.
        setWindowSize(windowSize);
        setBoxCapacity(windowSize * 2);
        setupEnvironment(logger, sa);

        init();
    }

    public IndexingFrequencyVectorMatch(ILog logger, IStorageAccess sa) {

        // Keeps the default window and capacity of 15 each.
        setupEnvironment(logger, sa);

        init();
    }

    @Override
    public String getVersion() {
        // The version string is the simple class name.
        return TAG;
    }

    public void setScorePolicy(ScorePolicy policy) {
        mScorePolicy = policy;
    }

    public ScorePolicy getScorePolicy() {
        return mScorePolicy;
    }

    public boolean setCacheConfig(String cacheRootDir) {
        boolean result = false;
        // When TextHelper.isAvailable rejects the path, false is returned and the previous
        // directory stays. The path is prefixed directly to cache file names, so it must end with
        // a separator.
        if (TextHelper.isAvailable(cacheRootDir)) {
            mCacheRootDir = cacheRootDir;
            result = true;
        }
        return result;
    }

    public int getWindowSize() {
        return mWindowSize;
    }

    public int getBoxCapacity() {
        return mBoxCapacity;
    }

    private void setWindowSize(int size) {
        mWindowSize = size;
    }

    private void setBoxCapacity(int capacity) {
        mBoxCapacity = capacity;
    }


    private void init() {

        getLogger().i(TAG, "WindowSize " + getWindowSize());
        getLogger().i(TAG, "BoxCapacity " + getBoxCapacity());

        /** Default score policy. */
        setScorePolicy(new DefaultScorePolicy(getWindowSize()));

        /** Default Cache root folder, when a storage is given. */
        if (null != getStorageAccess()) {
            // The separator is appended here because buildCacheFilePath concatenates without
            // adding one.
            setCacheConfig(getStorageAccess().getFileRootDir().getAbsolutePath() + File.separator);
        }
    }

    public ArrayList<String> retrieveTextSearchRegions(String text, ArrayList<Integer> searchRegions) {

        /** retrieve target search region */
        int RetrieveSize = getBoxCapacity() + getWindowSize();

        ArrayList<String> textSearchRegions = new ArrayList<String>();
        for (Integer regionStartOffset : searchRegions) {
            // Windows starting at a box's BoxCapacity positions reach up to WindowSize - 1
            // further, so BoxCapacity + WindowSize chars cover them; with 15 and 15, offset 90
            // yields text[90, 120).
            int regionEndOffset = regionStartOffset + RetrieveSize;
            // the last region may reach past the end of the text
            if (regionEndOffset > text.length()) regionEndOffset = text.length();
            // Each start offset must lie within the text, or substring throws.
            String subText = text.substring(regionStartOffset, regionEndOffset);

            textSearchRegions.add(subText);

            getLogger().d(TAG, String.format("%6d -> %s", regionStartOffset, subText));
        }

        return textSearchRegions;
    }

    public ArrayList<Integer> findSearchRegions(long[][] matchTable, String pattern) {

        getLogger().d(TAG, "findSearchRegions()");

        int BoxCapacity = getBoxCapacity();
        // Frame count is the pattern length divided by the window, rounded up: 20 chars with
        // window 15 give 1, plus 1 for the 5-char remainder. This equals the row count
        // constructMatchTable builds for the same pattern.
        int patternFrameCount = pattern.length() / getWindowSize();
        if (0 < (pattern.length() % getWindowSize())) patternFrameCount += 1;

        getLogger().v(TAG, "pattern Frame count:" + patternFrameCount);

        int rows = matchTable.length;
        // The page count is read from row 0, so the table needs at least one row, which the
        // pattern splitting always produces.
        int pages = matchTable[0].length;
        getLogger().d(TAG, "Match Table [row][pages]:" + rows + "x" + pages);

        ArrayList<Integer> searchRegions = new ArrayList<Integer>();
        for (int pg = 0; pg < pages; pg++) {
            // Starting from all ones for AND and zero for OR makes a bit after the loop mean that
            // every frame matched that box, or that some frame matched it.
            long verticalMatchAll = ~0L; // all MATCH
            long horizontalMatchAll = 0L; // all MISMATCH

            for (int i = 0; i < rows; i++) {
                verticalMatchAll &= matchTable[i][pg];
                horizontalMatchAll |= matchTable[i][pg];
            }

            for (int offset = 0; offset < 64; offset++) {
                // Bits are read from the most significant end: offset 0 is box pg * 64 and offset
                // 63 is box pg * 64 + 63.
                long mask = 0x01L << (64 - offset - 1);
                // Increase position in next page.
                int tableOffset = (pg * 64) + offset;
                int consecutiveMatch = 0;

                // Intersection By Row
                // To check posssible branch is not enough, we must check
                // each element in the same row.
                if (0L != (verticalMatchAll & mask)) {
                    consecutiveMatch = 1;
                    // A box that every frame matched maps back to text offset boxIndex *
                    // BoxCapacity; box 67 with capacity 15 gives 1005.
                    int searchPos = tableOffset * BoxCapacity;
                    searchRegions.add(searchPos);
                    getLogger().v(TAG, " vertically Add Search Pos:" + searchPos);
                }
                // Intersection By Column
                for (int hScanPos = consecutiveMatch; hScanPos < patternFrameCount; hScanPos++) {
                    // the box hScanPos places after this one
                    mask = (0x01L << (64 - offset - 1)) >>> hScanPos;
                    // Shifting the single bit right by hScanPos points at the box hScanPos places
                    // later in the same page; past bit 0 the mask is zero and the run ends, so a
                    // run does not continue into the next page.
                    if (0L != (horizontalMatchAll & mask)) {
                        consecutiveMatch += 1;
                    } else {
                        break;
                    }

                    // Example with two frames and capacity 15: boxes 5 and 6 each matched by some
                    // frame but not by all; hScanPos 0 and 1 bring the count to 2, so offset (5 +
                    // 1) * 15 = 90, the run's last box, is added.
                    if (consecutiveMatch >= patternFrameCount) {
                        int searchPos = (tableOffset + hScanPos) * BoxCapacity;
                        searchRegions.add(searchPos);
                        // vertical scan is skip if horizontal scan is discovering.
                        offset += consecutiveMatch - 1;
                        getLogger().v(TAG, " horizontally Add Search Pos:" + searchPos);
                    }
                }
            }
        }

        return searchRegions;
    }

    /**
     * Rows are pattern frames in order and bits are boxes in textIndexArray order;
     * findSearchRegions must be given the same pattern so its frame count matches the rows.
     */
    public long[][] constructMatchTable(String pattern, ArrayList<FIndex> textIndexArray) {
        // Grouping Score Sets for considering the frames horizontal Concatenation.
        ArrayList<ArrayList<Integer>> partitionBoxesScoreSet = computePartitionsBoxesScore(pattern, textIndexArray);
        long matchTable[][] = getMatchTable(pattern, partitionBoxesScoreSet);

        return matchTable;
    }


    // ------------------------------------------------------------------------
    // - Internal Methods
    // ------------------------------------------------------------------------

    private long[][] getMatchTable(String pattern,
                                   ArrayList<ArrayList<Integer>> boxesScoreSet) {

        getLogger().d(TAG, "getMatchTable()");

        /** similarity between query and text, tolerance for window-patternLength/windowSize. */
        ScorePolicy MatchScorePolicy = getScorePolicy();

        int matchTableSize[] = new int[2]; // [row][page]

        int rows = boxesScoreSet.size();

        // Each match frame is presented by offset bit with 1L in a page.
        int boxScoresAmount = boxesScoreSet.get(0).size();
        // Pages per row are boxCount / 64 + 1, so 130 boxes need 3 pages and 128 boxes also get 3
        // with the last one empty. The box count is read from row 0, and every row holds one score
        // per box.
        int cols = (boxScoresAmount / 64) + 1; // horizontal match frame by 1L

        matchTableSize[0] = rows;
        matchTableSize[1] = cols;
        long matchTable[][] = new long[matchTableSize[0]][matchTableSize[1]];

        // Uses the same splitting as computePartitionsBoxesScore, so entry i is the length of
        // frame i and belongs to row i.
        ArrayList<Integer> subPatternLength = getDividedSubPatternLength(pattern, getWindowSize());

        for (int i = 0; i < rows; i++) {
            int subPLen = subPatternLength.get(i);
            // A short frame gets its own tolerance; a 10-char frame with window 15 gets about
            // 0.33.
            float tolerance = MatchScorePolicy.calculateTolerance(subPLen);

            getLogger().d(TAG, "subPLen:" + subPLen + "=> tolerance:" + tolerance);

            ArrayList<Integer> boxesScore = boxesScoreSet.get(i);
            long matchPointPageSet[] = new long[(boxScoresAmount / 64) + 1];

            for (int j = 0; j < boxesScore.size(); j++) {
                /**
                 * Each 64L in SRM-Match-Set represent to match boxes count
                 * corresponding to partial query sequence.
                 * The offset bit must selected cross page for columns iteration.
                 * Each bit in the offset could represent to a box offset in text
                 * sequence because we keep horizontal offset.
                 */
                int usePage = j / 64; // cross page check
                int offsetInPage = j % 64; // ordinal offset in same page check
                if (0 == offsetInPage) matchPointPageSet[usePage] = 0L;

                int score = boxesScore.get(j);
                boolean isMatched = MatchScorePolicy.isMatched(score, tolerance);

                if (isMatched) {
                    /**
                     * Java long is 64 bits, To sustain Min-Box-Capacity-Size
                     * for matching possible we can use long to keep number of Box-Capacity Size.
                     * We can store dimensions = Box-Capacity Size * 64.
                     * The offset unit is base unit the Box-Capacity size.
                     **/
                    long mask = 0x01L << (64 - offsetInPage - 1);
                    // Box j sets bit 63 - j % 64 of page j / 64, so j = 70 sets 1L << 57 in page
                    // 1, matching the most-significant-first reading in findSearchRegions.
                    matchTable[i][usePage] |= mask;
                }
            }

        }

        return matchTable;
    }

    private ArrayList<Integer> getDividedSubPatternLength(String pattern, int windowSize) {

        int pLen = pattern.length();
        int start = 0;

        ArrayList<Integer> subPatternLengthSet = new ArrayList<Integer>();
        // The do-while always emits at least one entry, so an empty pattern gives [0]; 20 chars
        // with window 15 give [15, 5].
        do {
            int tail = pLen - start;
            if (tail > windowSize) tail = windowSize;
            int end = start + tail;
            subPatternLengthSet.add(end-start);

            start += windowSize;
        } while (pLen > start);

        return subPatternLengthSet;
    }

    /**
     * Compute each frame of pattern with frequency vector.
     * Pattern is divide into frames over Σ.
     *
     * @param pattern to search pattern sequence
     */
    private ArrayList<ArrayList<Integer>> computePartitionsBoxesScore(String pattern,
                                                                      ArrayList<FIndex> textIndexArray) {

        getLogger().d(TAG, "compute Partitions Boxes Score(), pattern:" + pattern);

        int WindowSize = getWindowSize();
        int pLen = pattern.length();
        int subStart = 0;
        ArrayList<ArrayList<Integer>> partitionBoxesScoreSet = new ArrayList<ArrayList<Integer>>();
        do {
            int tail = 0;
            tail = pLen - subStart;
            if (tail > WindowSize) tail = WindowSize;
            int subEnd = subStart + tail;
            // Frames are consecutive and do not overlap; only the last may be shorter than the
            // window.
            String subPattern = pattern.substring(subStart, subEnd);

            // One score per box in textIndexArray order, so every row has the same length.
            ArrayList<Integer> boxesScore = computeBoxesScore(subPattern, textIndexArray);
            partitionBoxesScoreSet.add(boxesScore);

            subStart += WindowSize;
        } while (pLen > subStart);

        return partitionBoxesScoreSet;
    }

    private ArrayList<Integer> computeBoxesScore(String pattern,
                                                 ArrayList<FIndex> textIndexArray) {

        getLogger().d(TAG, "compute Boxes Score() pattern:" + pattern);

        // endPos is inclusive, hence length - 1; an empty frame yields an empty vector.
        HashMap<Character, Integer> pfv =
                convertFrequencyVector(pattern, 0, pattern.length() - 1);

        ArrayList<Integer> boxesScore = new ArrayList<Integer>();
        for (FIndex fIndex : textIndexArray) {

            int distanceScore = computeFrequencyDistance(pfv, fIndex);

            boxesScore.add(distanceScore);
        }

        return boxesScore;
    }

    /**
     * n-dimension is nearly compare to feature vector at the same time.
     * If we partition them, The feature vector size will go down to 1/n.
     * Each partition compare the min-size features and record counted amount.
     * If the total counted amount is less than filter-amount, we think the
     * pattern maybe far to match the feature vector.
     */
    private boolean isDimensionPartitionIntersect(int filterCount,
                                                  Set<Character> alphabetSet,
                                                  HashMap<Character, Integer> pfv,
                                                  FIndex fIndex) {
        // init partition map for each dimension
        int dimensionIntersected = alphabetSet.size();
        boolean result = true;
        for (Character alphabet : alphabetSet) {
            int alphabetCount = pfv.get(alphabet);
            int highBound = fIndex.getHighBound(alphabet);
            int lowBound = fIndex.getLowBound(alphabet);

            if (alphabetCount / DIMENSION_PARTITION_SIZE != highBound / DIMENSION_PARTITION_SIZE) {
                if (lowBound / DIMENSION_PARTITION_SIZE != lowBound / DIMENSION_PARTITION_SIZE) {
                    // The dimension was not intersected, so we skip. This is a filter-algorithm.
                    dimensionIntersected -= 1;
                }
            }

            if (filterCount < dimensionIntersected) {
                // still enough intersected dimensions, keep checking.
            } else {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Compare FI with pattern FV.
     *
     * @param pfv (pattern frequency vector)
     */
    private int computeFrequencyDistance(HashMap<Character, Integer> pfv,
                                         FIndex fIndex) {

        int WindowSize = getWindowSize();
        int ScoreMatch = getScorePolicy().getScoreMatch();
        int ScoreMismatch = getScorePolicy().getScoreMismatch();
        int ScoreUnknown = getScorePolicy().getScoreUnknown();

        Set<Character> alphabetSet = pfv.keySet();
        int sum = 0;
        int increasePenalty = 0, decreasePenalty = 0;
        int sumUnknown = 0;  // compatible with ScoreUnknown
        for (Character alphabet : alphabetSet) {
            int alphabetCount = pfv.get(alphabet);
            int highBound = fIndex.getHighBound(alphabet);
            int lowBound = fIndex.getLowBound(alphabet);
            // A character the box has no bound for adds its count to sumUnknown and nothing to
            // sum.
            if ((NO_VALUE == highBound) || (NO_VALUE == lowBound)) {
                sumUnknown += alphabetCount;
            } else if (alphabetCount > highBound) {
                // Large penalty, text that contains part of phrase is near boundary.
                decreasePenalty += (alphabetCount - highBound);
                // A count above the high bound adds the excess to decreasePenalty and contributes
                // only the high bound to sum.
                sum += highBound;
            } else if (alphabetCount < lowBound) {
                // A count below the low bound adds the shortfall to increasePenalty and
                // contributes the low bound to sum.
                increasePenalty += lowBound - alphabetCount;
                sum += lowBound;
            } else {
                sum += alphabetCount;
            }
        }

        // Capping sum at the window keeps a frame from scoring more than WindowSize matches.
        int minVectorEntries = Math.min(sum, WindowSize);

        // Each side counts the capped entries as matches, except its penalties, which count as
        // mismatches.
        int ScoreByDecrease = (minVectorEntries - decreasePenalty) * ScoreMatch
                + decreasePenalty * ScoreMismatch;
        int ScoreByIncrease = (minVectorEntries - increasePenalty) * ScoreMatch
                + increasePenalty * ScoreMismatch;

        /**
         * It is always getting increase score if the window size filled with partial pattern.
         * however, if the window size not filled with partial pattern,
         * If text tends to increase which the penalty and sum of vector entries is increased,
         * matching pattern is tends to decrease.
         * The strategy can determine the matching pattern is going to better or worse.
         */
        if (WindowSize < sum) {
            // A sum above the window charges the excess as unknown on the increase side, a sum
            // below it charges the gap on the decrease side; with the default unknown score of 0
            // both leave the scores unchanged.
            ScoreByIncrease += (sum - WindowSize) * ScoreUnknown;
        } else if (sum < WindowSize) {
            ScoreByDecrease += (WindowSize - sum) * ScoreUnknown;
        } else {
            // do nothing
        }

        if (0 < sumUnknown) {
            // Characters without bounds are charged only to the decrease side.
            ScoreByDecrease += sumUnknown * ScoreUnknown;
        }

        // The worse side is kept. Example, window 15, frame "aab" = {a:2, b:1}, box bounds a in
        // [1,3], b in [2,4]: a adds 2; b is below 2, so increasePenalty is 1 and sum is 4.
        // ScoreByDecrease is 4, ScoreByIncrease is 3 - 1 = 2, the unknown terms add 0, and the
        // score is 2.
        int score = Math.min(ScoreByIncrease, ScoreByDecrease);

        return score;
    }

    /**
     * partition text into frames stored in FIndex.
     */
    public ArrayList<FIndex> createFIndexArray(String text) {

        getLogger().d(TAG, "create F-Index Array");

        ArrayList<FIndex> FIndexArray = new ArrayList<FIndex>();
        // The first box starts at offset 0, so even an empty text yields one box.
        FIndex fIndex = new FIndex(0);
        FIndexArray.add(fIndex);

        int textLength = text.length();
        int BoxCapacity = getBoxCapacity();
        int WindowSize = getWindowSize();
        for (int i = 0; i < textLength; i++) {

            // findSearchRegions maps box j back to text offset j * BoxCapacity, so a new box has
            // to begin after every BoxCapacity positions; it records i as its start offset.
            if (fIndex.isBoxFull(BoxCapacity)) {
                fIndex = new FIndex(i);
                FIndexArray.add(fIndex);
            }

            // window slide right
            int start = i;
            int end = i + (WindowSize - 1);
            // Windows near the end are clamped and so shorter: with 20 chars and window 15,
            // position 10 covers 10..19.
            if (end >= textLength) end = textLength - 1;
            HashMap<Character, Integer> frequencyVector = convertFrequencyVector(text, start, end);
            // Every position's window vector goes into the current box, whose bounds
            // computeFrequencyDistance later reads.
            fIndex.adoptFrequencyVector(frequencyVector);
        }

        return FIndexArray;
    }

    private HashMap<Character, Integer> convertFrequencyVector(String sequence,
                                                               int startPos, int endPos) {

        HashMap<Character, Integer> frequencyVector = new HashMap<Character, Integer>();
        // The range is inclusive: "aab" over 0..2 gives {a:2, b:1}, and endPos below startPos
        // gives an empty map.
        for (int i = startPos; i <= endPos; i++) {
            Character alphabet = sequence.charAt(i);
            int number = 0;
            Object numObj = frequencyVector.get(alphabet);
            if (null != numObj) {
                number = (Integer) numObj;
            }
            number += 1;
            frequencyVector.put(alphabet, number);
        }

        return frequencyVector;
    }

    public void saveFIndexCache(String textAlias, ArrayList<FIndex> textIndexArray) {
        getLogger().d(TAG, "saveFIndexCache() " + textAlias);

        // The cache file name is the alias plus .cache under the configured root directory.
        String filePath = buildCacheFilePath(textAlias);
        writeFIndexCacheFile(filePath, textIndexArray);
    }

    public ArrayList<FIndex> loadFIndexCache(String textAlias) {
        getLogger().d(TAG, "loadFIndexCache() " + textAlias);

        // A missing or unreadable cache file yields an empty list rather than null.
        String filePath = buildCacheFilePath(textAlias);
        return readFIndexCacheFile(filePath);
    }

    private String buildCacheFilePath(String cacheAlias) {
        String cacheFileName = cacheAlias + CACHE_FILE_EXT;
        String filePath = mCacheRootDir + cacheFileName;
        return filePath;
    }

    private void writeFIndexCacheFile(String filePath, ArrayList<FIndex> textIndexArray) {
        getLogger().d(TAG, "writeFIndexCacheFile_");

        int cacheSize = textIndexArray.size();
        // An empty index writes no file at all.
        if (0 == cacheSize) return;

        File f = new File(filePath);
        int count = 0;
        try {
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            IStorageAccess sa = getStorageAccess();
            // The layout is the element count followed by the objects; readFIndexCacheFile reads
            // them in the same order.
            sa.writeInteger(out, cacheSize);
            count = sa.writeObjects(out, (Object[]) textIndexArray.toArray(new Object[]{}));

            out.close();
            fos.close();
        } catch (FileNotFoundException fnfe) {
            // IO failures are only printed; the method returns normally, and the logged count
            // stays 0 if writeObjects did not complete.
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        getLogger().d(TAG, "writeFIndexCacheFile() FIndex Wrote count:" + count);
    }

    private ArrayList<FIndex> readFIndexCacheFile(String filePath) {
        getLogger().d(TAG, "readFIndexCacheFile_()");

        ArrayList<FIndex> textIndexArray = new ArrayList<FIndex>();
        File f = new File(filePath);
        // Without a file, an empty list is returned.
        if (f.exists()) {
            getLogger().v(TAG, "readFIndexCacheFile() found file:" + filePath);

            try {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream in = new ObjectInputStream(fis);

                IStorageAccess sa = getStorageAccess();

                int count = sa.readInteger(in);
                Object objectArray[] = sa.readObjects(in, count);
                for (Object obj : objectArray) {
                    // Each stored object is cast to FIndex, so the file must come from
                    // writeFIndexCacheFile.
                    textIndexArray.add((FIndex) obj);
                }

                getLogger().d(TAG, "readFIndexCacheFile() FIndex count:" + count);

                in.close();
                fis.close();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                // After an IO failure, the list holds whatever was added before it, possibly
                // nothing.
                ioe.printStackTrace();
            }
        }

        getLogger().d(TAG, "readFIndexCacheFile() FIndex Read count:" + textIndexArray.size());

        return textIndexArray;
    }

    // ------------------------------------------------------------------------
    // - Development / Dump methods
    // ------------------------------------------------------------------------

    private void dumpFIndexArray(ArrayList<FIndex> textIndexArray) {
        getLogger().d(TAG, "index size:" + textIndexArray.size());
        for (FIndex fIndex : textIndexArray) {
            dumpFIndex(fIndex);
        }
    }

    private void dumpFIndex(FIndex fIndex) {
        getLogger().v(TAG, "dump F-Index");
        getLogger().v(TAG, "startOffset:" + fIndex.getStartOffset());

        String alphabetSet = "", numberSet = "";

        // The high-bound map's key order fixes the printed alphabet order; low bounds are printed
        // in their own map's key order.
        for (Character alphabet : fIndex.getVectorHighBound().keySet()) {
            alphabetSet += alphabet + ",";
            int number = fIndex.getHighBound(alphabet);
            numberSet += number + ",";
        }
        getLogger().v(TAG, "alphabet Set:" + alphabetSet);
        getLogger().v(TAG, "high  bounds:" + numberSet);

        numberSet = "";

        for (Character alphabet : fIndex.getVectorLowBound().keySet()) {
            int number = fIndex.getLowBound(alphabet);
            numberSet += number + ",";
        }
        getLogger().v(TAG, "low   bounds:" + numberSet);
    }

    private void dumpBoxesScoreSet(ArrayList<ArrayList<Integer>> partitionBoxesScoreSet,
                                   ArrayList<Integer> subPatternLength) {
        getLogger().d(TAG, "dumpBoxesScoreSet()");
        for (int i = 0; i < partitionBoxesScoreSet.size(); i++) {
            // show each sub query length and tolerance
            int len = subPatternLength.get(i);
            // Tolerance is computed here as 1 - len / window directly, without the ratio cutoff
            // that calculateTolerance applies.
            float tolerance = 1 - ((float) len / getWindowSize());
            getLogger().d(TAG, "len:" + len + ", tolerance:" + tolerance);
            // show each boxes score by query sub-frame
            ArrayList<Integer> boxesScore = partitionBoxesScoreSet.get(i);
            String boxesScoreDump = "", matchOffsetDump = "";
            for (int j = 0; j < boxesScore.size(); j++) {
                int score = boxesScore.get(j);
                boxesScoreDump += String.valueOf(score) + " ";
                boolean isMatched = getScorePolicy().isMatched( score, tolerance);
                if (isMatched) {
                    // Matched boxes are printed as text offsets, the box index times BoxCapacity.
                    matchOffsetDump += getBoxCapacity() * j + ", ";
                }
            }
            getLogger().v(TAG, i + "].boxes Score:" + boxesScoreDump);
            getLogger().d(TAG, i + "].Matched Offset:" + matchOffsetDump);
        }
    }

    private void dumpMatchTable(long[][] matchTable) {
        getLogger().d(TAG, "dumpMatchTable()");

        for (int i = 0; i < matchTable.length; i++) {
            long pointPageSet[] = matchTable[i];
            final int binarySize = 64;
            String dumpRow = "";
            for (int j = 0; j < pointPageSet.length; j++) {
                long page = pointPageSet[j];
                String dump = Long.toBinaryString(page).replace(" ", "0");
                // Each page is right-aligned in a 64-character field so the pages of all rows line
                // up.
                dumpRow += String.format("%" + binarySize + "S", dump);
            }
            getLogger().v(TAG, "[" + i + "] MatchTable:" + dumpRow);
        }
    }

    private void dumpSearchRegions(ArrayList<Integer> searchRegions) {
        getLogger().d(TAG, "dumpSearchRegions()");
        String regionsDump = "Search Regions: ";
        for (Integer region : searchRegions) {
            regionsDump += region + ", ";
        }
        getLogger().d(TAG, regionsDump);
    }


    /**
     * ------------------------------------------------------------------------
     * - Default Score Policy
     * ------------------------------------------------------------------------
     */

    private class DefaultScorePolicy implements ScorePolicy {
        private int mWindowSize;
        private int mSimilarityCutoff;

        public DefaultScorePolicy(int windowSize) {
            mWindowSize = windowSize;
            // The cutoff is the best possible frame score scaled by 0.85 and truncated: window 15
            // gives (int) 12.75 = 12.
            mSimilarityCutoff = (int) (getScoreMatch() * windowSize * getMinSimilarity());

            getLogger().i(TAG, "Min Similarity:" + String.valueOf( getMinSimilarity() ));
            getLogger().i(TAG, "Similarity Cutoff:" + mSimilarityCutoff);
        }

        @Override
        public int getScoreMatch() {
            return SCORE_MATCH;
        }

        @Override
        public int getScoreMismatch() {
            return SCORE_MISMATCH;
        }

        @Override
        public int getScoreUnknown() {
            return SCORE_UNKNOWN;
        }

        @Override
        public float getMinSimilarity() {
            return MIN_SIMILARITY;
        }

        public boolean isMatched(int score, float tolerance) {
            // A score passes when it reaches cutoff * (1 - tolerance); with cutoff 12, tolerance 0
            // needs 12 and tolerance 0.33 needs about 8.
            return (score >= (mSimilarityCutoff - (mSimilarityCutoff * tolerance))) ? true : false;
        }

        public float calculateTolerance(int patternLength) {
            float patternWindowRatio = (float) patternLength / mWindowSize;
            // Frames shorter than 60% of the window get no tolerance: 10 of 15 is a ratio of 0.67
            // and gets 0.33, while 5 of 15 is 0.33 and gets 0.
            float tolerance = (patternWindowRatio < MIN_PATTERN_WINDOW_RATIO) ? 0f : 1 - patternWindowRatio;
            return tolerance;
        }
    }

}
