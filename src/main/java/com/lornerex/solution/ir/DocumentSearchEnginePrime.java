/*
 * Holds the in-memory stores the search engine core works on: a list of dictionary word tuples, a
 * co-occurrence table and a map from document identity to DocumentBrief, each bounded by capacity
 * limits from the base class. The addCacheZone methods pull keywords, file tags and correlations
 * from a DocumentRetrievalBase and push them into these stores. Three word feeders then expose the
 * stored words by index to their CharacterFrequencyIndexQuery instances. Every synchronized block
 * here locks the same string literal, which Java interns, so all of them share one monitor. The
 * class also supplies default tuning values, file-name based document identities and status text.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.cortex.CharacterFrequencyIndexQuery;
import com.lornerex.solution.cortex.CoOccurrenceWordTuple;
import com.lornerex.solution.cortex.DocumentBrief;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 *
 * DocumentSearchEnginePrime
 * <p/>
 * Document Search Engine Prime
 *
 *
 */

public abstract class DocumentSearchEnginePrime extends DocumentSearchEngineCoreBase {

    /**
     * Doubles as the version string returned by getVersion and as the tag on every log line.
     */
    private final String TAG = DocumentSearchEnginePrime.class.getSimpleName();

    public final String DEFAULT_STORAGE_PATH_MAP_FILE = "storage_path.map";

    public final String DEFAULT_NO_FOUND_MESSAGE = "Not Found";

    /**
     * Read through getAllowErrorRate and multiplied by the keyword length in getErrorTolerance.
     */
    public final float DEFAULT_ERROR_RATE = 0.34f;

    public final int DEFAULT_MAX_RECOMMENDATION = 15;

    public final int DEFAULT_MAX_CORRELATION = 15;

    /**
     * Callbacks for reporting the identities of broken documents and a low-memory condition.
     */
    public interface IErrorNotify {
        /**
         * when document you are looking at has broken, show it out please
         *
         * @param documentIdentities
         */
        void notifyDocumentBroken(String[] documentIdentities);

        void notifyMemoryLow();
    }

    /**
     * Cached array of the document map's keys, built lazily by getDocumentInfoIDList; the document
     * word feeder resolves its indexes through it.
     */
    protected String[] mDocumentInfoIDList;

    private DocumentSearchEngineCoreBase.IProgressListen mProgressListener;

    /**
     * These block sizes are passed to the frequency query constructors: Micro to the dictionary
     * query and Medium to the document and correlation queries.
     */
    protected final int FrequencyScan_Block_Large = 400;
    protected final int FrequencyScan_Block_Medium = 200;
    protected final int FrequencyScan_Block_Small = 50;
    protected final int FrequencyScan_Block_Tiny = 25;
    protected final int FrequencyScan_Block_Micro = 10;

    protected final int ReorganizeTriggerCountInterval = 5000;

    /**
     * Positions in this list are recorded in mDictionaryWordFastMap at insertion time, keyed by
     * word.
     */
    protected ArrayList<DictionaryWordTuple> mDictionaryList = new ArrayList<DictionaryWordTuple>();
    protected ArrayList<CoOccurrenceWordTuple> mCorrelationTable = new ArrayList<CoOccurrenceWordTuple>();
    protected HashMap<String, DocumentBrief> mDocumentInfoMap = new HashMap<String, DocumentBrief>();


    protected CharacterFrequencyIndexQuery mDictionaryFrequencyQuery = new CharacterFrequencyIndexQuery(FrequencyScan_Block_Micro);
    /**
     * Returns the dictionary word at position i; ArrayList.get throws IndexOutOfBoundsException
     * when i is outside the current dictionary size.
     */
    protected CharacterFrequencyIndexQuery.WordFeeder mDictionaryWordFeeder =  new CharacterFrequencyIndexQuery.WordFeeder() {

        @Override
        public String getWord(int i) {
            String w;
            synchronized ("") {
                w = getDictionary().get(i).getWord();
            }
            return w;
        }
    };
    protected CharacterFrequencyIndexQuery mDocumentInfoFrequencyQuery = new CharacterFrequencyIndexQuery(FrequencyScan_Block_Medium);
    /**
     * Index i selects from the cached identity array, not from the map itself, and the brief
     * expression that comes back is the document identity, as set by the addCacheZone methods.
     */
    protected CharacterFrequencyIndexQuery.WordFeeder mDocumentWordFeeder = new CharacterFrequencyIndexQuery.WordFeeder() {

        @Override
        public String getWord(int i) {
            DocumentBrief dI;
            String briefExpression;
            synchronized ("") {
                String[] identities = getDocumentInfoIDList();
                String di = identities[i];

                dI = getDocumentInfo(di);
                briefExpression = dI.getBriefExpression();
            }
            return briefExpression;
        }
    };
    protected CharacterFrequencyIndexQuery mCorrelationFrequencyQuery = new CharacterFrequencyIndexQuery(FrequencyScan_Block_Medium);
    /**
     * Only the first word of each co-occurrence tuple is exposed to the correlation frequency
     * query.
     */
    protected CharacterFrequencyIndexQuery.WordFeeder mCorrelationWordFeeder = new CharacterFrequencyIndexQuery.WordFeeder() {

        @Override
        public String getWord(int i) {
            String word;
            synchronized ("") {
                CoOccurrenceWordTuple cowt =  getCorrelationTable().get(i);
                word = cowt.getWord1();
            }
            return word;
        }
    };

    /**
     * This and the other frequency and feeder getters return the field instances themselves, so
     * callers share the state held here.
     */
    @Override
    protected CharacterFrequencyIndexQuery getDictionaryFrequency() {
        CharacterFrequencyIndexQuery query;
        synchronized ("") {
            query = mDictionaryFrequencyQuery;
        }
        return query;
    }

    @Override
    protected CharacterFrequencyIndexQuery getDocumentInfoFrequency() {
        CharacterFrequencyIndexQuery query;
        synchronized ("") {
            query = mDocumentInfoFrequencyQuery;
        }
        return query;
    }

    @Override
    protected CharacterFrequencyIndexQuery getCorrelationFrequency() {
        CharacterFrequencyIndexQuery query;
        synchronized ("") {
            query = mCorrelationFrequencyQuery;
        }
        return query;
    }

    @Override
    protected CharacterFrequencyIndexQuery.WordFeeder getDictionaryWordFeeder() {
        CharacterFrequencyIndexQuery.WordFeeder feeder;
        synchronized ("") {
            feeder = mDictionaryWordFeeder;
        }
        return feeder;
    }

    @Override
    protected CharacterFrequencyIndexQuery.WordFeeder getDocumentWordFeeder() {
        CharacterFrequencyIndexQuery.WordFeeder feeder;
        synchronized ("") {
            feeder = mDocumentWordFeeder;
        }
        return feeder;
    }

    @Override
    protected CharacterFrequencyIndexQuery.WordFeeder getCorrelationWordFeeder() {
        CharacterFrequencyIndexQuery.WordFeeder feeder;
        synchronized ("") {
            feeder = mCorrelationWordFeeder;
        }
        return feeder;
    }

    /**
     * Get Engine Core Version
     *
     * @return
     */
    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * Max Fuzzy Word Dictionary Matchers
     *
     * @return
     */
    @Override
    protected int getMaxRecommendation() {
        return DEFAULT_MAX_RECOMMENDATION;
    }

    /**
     * Max Correlation Keywords As Result Return
     *
     * @return
     */
    @Override
    protected int getMaxCorrelation() {
        return DEFAULT_MAX_CORRELATION;
    }

    /**
     * Go to search talk alone
     *
     * @return
     */
    @Override
    protected boolean isSearchWithAlignment() {
        //Default Not Go To Match Align
        return false;
    }

    /**
     * the identity generate rule to use
     *
     * @param filePath
     * @return
     */
    @Override
    protected String createIdentity(String filePath) {
        return createUniqueDocumentIdentity(filePath);
    }

    /**
     * When it exceed max retrieved memory size max calculation count, it triggers reOrganize action
     *
     * @return
     */
    @Override
    protected int getReorganizeTriggerInterval() {
        return 5000;
    }

    /**
     * Return the error rate value to use when do fuzzy match,
     * when it exceeds the threshold, do alignment
     *
     * @return
     */
    @Override
    protected float getAllowErrorRate() {
        return DEFAULT_ERROR_RATE;
    }

    /**
     * in fuzzy match stage, the error value tolerance by your key word length when do calculation
     *
     * @return
     */
    @Override
    protected int getErrorTolerance(String currentMatch, int distance) {

        float alignErrorRate = getAllowErrorRate();
        // The tolerance is the keyword length times the error rate, truncated, then capped by
        // distance; for a 10-character match, 10 * 0.34 = 3.4 gives 3, so a distance of 5 yields 3
        // and a distance of 2 yields 2.
        int editDistance = (int) (currentMatch.length() * alignErrorRate);
        return Math.min(editDistance, distance);
    }

    /**
     * word compare ignore case
     *
     * @return
     */
    @Override
    protected boolean isCompareIgnoreCase() {
        return false;
    }

    /**
     * A threshold of calculating count, when it exceeds the threshold,
     * if returns true means go to lazy way with sleepTime with
     * a Lazy Interval
     *
     * @return
     */
    @Override
    protected int getBeingLazyCalculationThreshold() {
        return 1000;
    }

    /**
     * If getBeingLazyCalculationThreshold return > 0
     * Every Lazy Interval takes in Calculation, SolutionBase
     * can go to sleep and waking up, then taking next Lazy interval block
     *
     * @return
     */
    @Override
    protected int getLazySleepDuration() {
        return 100;
    }

    /**
     * If getBeingLazyCalculationThreshold return > 0,
     * and getLazySleepDuration
     * Every Lazy Interval takes in Calculation, SolutionBase
     * can go to sleep and waking up, then taking next Lazy interval block
     *
     * @return
     */
    @Override
    protected int getLazyInterval() {
        return 20;
    }

    /**
     * A Sample implement of how to extract file name
     *
     * @param filePath
     * @return
     */
    @Override
    protected String getFileName(String filePath) {

        int i, e = -1;
        // Scans backwards for the last slash; e stays -1 when none is found, so the whole path
        // becomes the name.
        for (i = filePath.length() - 1; i >= 0; --i) {
            Character c = filePath.charAt(i);
            if (c.toString().equals(SLASH)) {
                e = i;
                break;
            }
        }

        // For "music/pop/song.mp3" the slash at index 9 gives "song.mp3"; a path ending in a slash
        // gives an empty name.
        String fileName = filePath.substring(e + 1, filePath.length());
        return fileName;
    }

    /**
     * To Be Override By RC Device
     * return the fileMetaData for the file, Such As Musical Album、Singer or other informations,
     * Complete File Extension
     *
     * @param filePath
     * @return
     */
    @Override
    protected String getFileMetaData(String filePath) {
        // The metadata is only the file name, extension included.
        String fileName = getFileName(filePath);
        return fileName;
    }

    /**
     * Add Document As Cache Zone
     *
     * @param documentRetrieval
     * @param docIdentity
     */
    @Override
    protected void addCacheZoneDocument(DocumentRetrievalBase documentRetrieval,
                                        String docIdentity) {

        getLogger().d(TAG, "addCacheZoneDocument() documentIdentity:" + docIdentity);

        // The keywords go into the dictionary first; the brief stored next reuses the same array
        // and sets the identity as its brief expression.
        String[] KeyWords = documentRetrieval.retrieveKeywordSet(docIdentity);
        addDictionaryKeyWords(KeyWords, docIdentity);

        String briefExpression = docIdentity;
        DocumentBrief documentBrief = new DocumentBrief(KeyWords,briefExpression, docIdentity);
        addDocumentInfo(documentBrief,docIdentity);
    }

    /**
     * Add Document Correlation List As Cache Zone
     *
     * @param documentRetrieval
     * @param docIdentity
     */
    @Override
    protected void addCacheZoneDocumentCorrelation(DocumentRetrievalBase documentRetrieval,
                                                   String docIdentity) {
        getLogger().d(TAG, "addCacheZoneDocumentCorrelation() docIdentity:" + docIdentity);
        // The correlation tuples are appended unchanged, subject to the table's capacity.
        ArrayList<CoOccurrenceWordTuple> correlationList =
                documentRetrieval.retrieveKeywordCorrelationArray(docIdentity);

        addCorrelationList(correlationList,docIdentity);
    }

    /**
     * Add file metaData as FileMetaDataPool Radio Zone
     *
     * @param documentRetrieval
     * @param docIdentity
     */
    @Override
    protected void addCacheZoneFileMetaData(DocumentRetrievalBase documentRetrieval,
                                            String docIdentity) {

        getLogger().v(TAG, "addCacheZoneFileMetaData() docIdentity:" + docIdentity);

        // Same flow as addCacheZoneDocument, but built from the file tag set instead of document
        // keywords.
        String[] FileMetaDataSet = documentRetrieval.retrieveFileTagSet(docIdentity);
        addDictionaryKeyWords(FileMetaDataSet, docIdentity);

        String briefExpression = docIdentity;
        DocumentBrief documentBrief = new DocumentBrief(FileMetaDataSet,briefExpression, docIdentity);
        addDocumentInfo(documentBrief,docIdentity);
    }

    /**
     * Add file metadata as correlation list for FileMetaDataPool Radio Zone
     *
     * @param documentRetrieval
     * @param docIdentity
     */
    @Override
    protected void addCacheZoneFileCorrelation(DocumentRetrievalBase documentRetrieval,
                                               String docIdentity) {
        getLogger().v(TAG, "addCacheZoneFileCorrelation() docIdentity:" + docIdentity);
        ArrayList<CoOccurrenceWordTuple> correlationList =
                documentRetrieval.retrieveFileTagCorrelations(docIdentity);

        addCorrelationList(correlationList,docIdentity);

    }

    @Override
    protected String[] getDocumentInfoIDList() {
        String[] identityList;
        synchronized ("") {
            // The cache is rebuilt only when it is missing or when its length differs from the
            // map's current key count.
            if (mDocumentInfoIDList == null
                    || getDocumentInfoMap().keySet().size() != mDocumentInfoIDList.length) {
                Set<String> identitySet = getDocumentInfoMap().keySet();
                // The array follows the HashMap's iteration order, so after a rebuild a given
                // index can refer to a different identity.
                mDocumentInfoIDList = identitySet.toArray(new String[0]);
                getLogger().d(TAG, "updated DocumentInfoIDList " + mDocumentInfoIDList.length);
            }
            identityList = mDocumentInfoIDList;
        }
        return identityList;

    }

    @Override
    protected void addDocumentInfo(DocumentBrief documentInfo, String docIdentity) {

        int maximalCapacity = getMaxMemoryDocumentInfoCapacity();
        // When the map is at capacity, the call returns without storing anything, whether or not
        // the identity is already present.
        if(maximalCapacity <= getDocumentInfoMapSize()) {
            getLogger().w(TAG, "document info map reach capacity max:"+ maximalCapacity);
            return;
        }

        synchronized ("") {
            getDocumentInfoMap().remove(docIdentity);
            getDocumentInfoMap().put(docIdentity, documentInfo);
        }

    }

    @Override
    protected DocumentBrief getDocumentInfo(String identity) {
        return getDocumentInfoMap().get(identity);
    }

    @Override
    protected int  getDocumentInfoMapSize() {
        return getDocumentInfoMap().size();
    }

    @Override
    protected HashMap<String, DocumentBrief> getDocumentInfoMap() {
        HashMap<String, DocumentBrief> map;
        synchronized ("") {
            map = mDocumentInfoMap;
        }
        return map;
    }

    @Override
    protected void removeDictionaryWordAt(int at) {
        synchronized ("") {
            // Out-of-range indexes are ignored rather than raising an exception. The word leaves the
            // fast map too, so a later add of the same word is not taken as a duplicate.
            if( at < 0 || at >= getDictionarySize())
                return;
            mDictionaryWordFastMap.remove(getDictionary().remove(at).getWord());
        }
    }

    @Override
    protected void removeDictionaryWord(String word) {
        synchronized ("") {
            // The fast map's stored positions go stale after sorts and removals, so the word is
            // located in the list by its text.
            Integer index = mDictionaryWordFastMap.remove(word);
            // The list is scanned only when the fast map held the word, and only the first tuple
            // whose text matches is removed.
            if (index != null) {
                ArrayList<DictionaryWordTuple> list = getDictionary();
                for (int i = 0; i < list.size(); ++i) {
                    if (list.get(i).getWord().equals(word)) {
                        removeDictionaryWordAt(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Add Key Words As Dictionary Data
     *
     * @param keyWordSet
     * @param documentIdentity
     */
    @Override
    protected void addDictionaryKeyWords(String[] keyWordSet, String documentIdentity) {

        int maxCapacity = getMaxMemoryDictionaryCapacity();

        for (int i = 0; i < keyWordSet.length; ++i) {
            // Capacity is checked before each word, so a batch can stop partway through, with the
            // rest of its words dropped.
            if(maxCapacity <= getDictionarySize()) {
                getLogger().w(TAG, "dictionary size reach capacity max:" + maxCapacity);
                break;
            }

            String keyWord = keyWordSet[i];

            // Words that TextHelper does not accept as meaningful are skipped and logged, and they
            // do not count toward capacity.
            if (!TextHelper.isMeaningful(keyWord)) {
                getLogger().w(TAG, keyWord + " is NoneSense, ignore");
                continue;
            }

            synchronized ("") {
                // A word already in the fast map is not added again, so the tuple keeps the
                // identity of the first document that supplied it.
                boolean isExisted = mDictionaryWordFastMap.get(keyWord) != null;

                if(!isExisted) {
                    // New tuples start with 0 as their second argument and the supplying
                    // document's identity.
                    DictionaryWordTuple wordTuple = new DictionaryWordTuple(keyWord, 0, documentIdentity);
                    getDictionary().add(wordTuple);
                    // Because the add comes just before this line inside the same lock, size minus
                    // one is the new tuple's position.
                    int index = getDictionarySize() - 1;
                    mDictionaryWordFastMap.put(keyWord, index);
                }
            }
        }
    }

    @Override
    protected int getDictionarySize() {
        return getDictionary().size();
    }

    @Override
    protected ArrayList<DictionaryWordTuple> getDictionary() {
        ArrayList<DictionaryWordTuple> dictionaryTable;
        synchronized ("") {
            dictionaryTable = mDictionaryList;
        }
        return dictionaryTable;
    }

    /**
     * Add KeyWord Co-Occurrence Info List
     *
     * @param correlationList
     * @param documentIdentity
     */
    @Override
    protected void addCorrelationList(ArrayList<CoOccurrenceWordTuple> correlationList, String documentIdentity) {

        int maxCapacity = getMaxMemoryCorrelationCapacity();

        synchronized ("") {
            // Tuples are appended without a duplicate check, and the capacity check stops the loop
            // at the limit.
            for (CoOccurrenceWordTuple correlation : correlationList) {
                if(maxCapacity <= getCorrelationTableSize()) {
                    getLogger().w(TAG, "correlation table size reach capacity max:" + maxCapacity);
                    break;
                }
                getCorrelationTable().add(correlation);
            }
        }

    }

    @Override
    protected int getCorrelationTableSize() {
        return getCorrelationTable().size();
    }

    @Override
    protected ArrayList<CoOccurrenceWordTuple> getCorrelationTable() {
        ArrayList<CoOccurrenceWordTuple> correlationTable;
        synchronized ("") {
            correlationTable = mCorrelationTable;
        }
        return correlationTable;
    }


    /**
     * Set The Instance Of Progress Notify To The Core
     *
     * @param pl
     */
    public void setProgressNotify(DocumentSearchEngineCoreBase.IProgressListen pl) {
        mProgressListener = pl;
    }

    private DocumentSearchEngineCoreBase.IProgressListen DummyProgressListen = new DocumentSearchEngineCoreBase.IProgressListen() {

        @Override
        public void onPreparing(int document) {

        }

        @Override
        public void onFileIndexing(int progress) {

        }

        @Override
        public void onKnowledgeAcquiring(String word, int percentage) {

        }

        @Override
        public void onSearching(String keyword, int keywordIndex, int matchCount) {

        }

        @Override
        public void onLookingUp(String titleName, int totalScanned, int recommendCount) {

        }

        @Override
        public void onDeriving(String documentTitle, int totalDocumentCount, int correlationCount) {

        }

        @Override
        public void onLearned(String learnerType, String extra, int total) {

        }

        @Override
        public void onStatusChanged() {

        }
    };

    @Override
    protected DocumentSearchEngineCoreBase.IProgressListen getProgressNotify() {
        // If no listener was set, or it was set to null, the no-op listener is installed, so
        // callers always receive a usable instance.
        if (mProgressListener == null)
            mProgressListener = DummyProgressListen;
        return mProgressListener;
    }

    @Override
    protected void sortDictionaryByAlphabet() {

        getLogger().i(TAG, "sortDictionaryByAlphabet()");
        synchronized ("") {
            ArrayList<DictionaryWordTuple> list = getDictionary();
            // Orders by the first character only, using the sign of the char code difference; 'a'
            // (97) against 'b' (98) gives -1. Collections.sort is stable, so words with the same
            // first letter keep their previous relative order.
            Collections.sort(list, new Comparator<DictionaryWordTuple>() {
                @Override
                public int compare(DictionaryWordTuple o1,
                                   DictionaryWordTuple o2) {

                    int r = 0;

                    // Each word must be non-empty, because charAt(0) throws
                    // StringIndexOutOfBoundsException on an empty string.
                    Character c1 = o1.getWord().charAt(0);
                    Character c2 = o2.getWord().charAt(0);

                    int e = c1 - c2;
                    if (e < 0)
                        r = -1;
                    else if (e > 0)
                        r = 1;

                    return r;
                }
            });
        }
    }

    @Override
    protected void sortCorrelationTableByAlphabet() {

        getLogger().i(TAG, "sortCorrelationTableByAlphabet()");
        synchronized ("") {
            ArrayList<CoOccurrenceWordTuple> list = getCorrelationTable();
            Collections.sort(list, new Comparator<CoOccurrenceWordTuple>() {
                @Override
                public int compare(CoOccurrenceWordTuple o1,
                                   CoOccurrenceWordTuple o2) {

                    int r = 0;

                    // The correlation table is ordered by the first character of word1, the same
                    // word its frequency feeder exposes.
                    Character c1 = o1.getWord1().charAt(0);
                    Character c2 = o2.getWord1().charAt(0);

                    int e = c1 - c2;
                    if (e < 0)
                        r = -1;
                    else if (e > 0)
                        r = 1;

                    return r;
                }
            });
        }
    }

    @Override
    protected void sortDictionaryByLookUpFrequency() {
        getLogger().i(TAG, "sortDictionaryByLookUpFrequency()");
        synchronized ("") {
            Collections.sort(getDictionary(), new Comparator<DictionaryWordTuple>() {
                @Override
                public int compare(DictionaryWordTuple o1,
                                   DictionaryWordTuple o2) {
                    // Sorts in descending order of lookup count; counts 7 and 3 compare as -1,
                    // which puts the tuple with 7 first.
                    int result = o1.getLookUpCount() > o2.getLookUpCount() ? -1
                            : o1.getLookUpCount() < o2.getLookUpCount() ? 1 : 0;
                    return result;
                }
            });
        }
    }

    @Override
    protected String getMappedDocumentContentUrl(String documentIdentity) {
        String docPath = getDocumentStoragePath(documentIdentity);

        // A missing or unavailable storage path is reported as the "Not Found" text rather than as
        // null.
        if (!TextHelper.isAvailable(docPath))
            docPath = DEFAULT_NO_FOUND_MESSAGE;

        return docPath;
    }

    @Override
    public final String getStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append(getVersion());
        sb.append("\n");

        sb.append("Dictionary:").append(getDictionarySize());
        sb.append("\n");
        sb.append("Correlation Table:").append(getCorrelationTableSize());
        sb.append("\n");
        sb.append("Document Info:").append(getDocumentInfoMapSize());
        sb.append("\n");
        // Reading the identity list here can rebuild the cached identity array as a side effect.
        sb.append("Document Identities:").append(getDocumentInfoIDList().length);
        sb.append("\n");
        sb.append("Ready:").append(isReadyToRun());
        sb.append("\n");
        sb.append("Engine Starting:").append(isStarting());
        sb.append("\n");
        return sb.toString();
    }

    @Override
    public final String getConfigurations() {

        StringBuilder sb = new StringBuilder();
        sb.append(getVersion());
        sb.append("\n");

        sb.append("Allow Error Rate:").append(String.valueOf(getAllowErrorRate()));
        sb.append("\n");
        sb.append("Memory Dictionary Capacity:").append(getMaxMemoryDictionaryCapacity());
        sb.append("\n");
        sb.append("Memory Correlation Capacity:").append(getMaxMemoryCorrelationCapacity());
        sb.append("\n");
        sb.append("Memory Document Info Capacity:").append(getMaxMemoryDocumentInfoCapacity());
        sb.append("\n");
        sb.append("Max Recommendation:").append(getMaxRecommendation());
        sb.append("\n");
        sb.append("Max Correlation:").append(getMaxCorrelation());
        sb.append("\n");
        sb.append("Max Document Learning Length:").append(getMaxDocumentLearningLength());
        sb.append("\n");
        sb.append("Search With Alignment:").append(isSearchWithAlignment());
        sb.append("\n");

        return sb.toString();
    }

    private String createUniqueDocumentIdentity(String filePath) {
        String ID = getFileName(filePath);
        String IDO = ID;
        String ORPath = getDocumentStoragePath(ID);

        // The plain file name is kept when no storage path exists under it yet, or when the
        // existing one is this same file.
        if (TextHelper.isAvailable(ORPath) && !ORPath.equals(filePath)) {

            boolean isExisted = false;

            ID = IDO + ID_EXT;
            // Tries name + "_" + i from 1 upward, stopping at the first identity that has no path
            // or whose path is this file; if "song.mp3" already maps to a different path and
            // "song.mp3_1" is unmapped, the result is "song.mp3_1".
            for (int i = 1; i < 1000; ++i) {

                ID = IDO + ID_EXT + i;
                String RPath = getDocumentStoragePath(ID);

                isExisted = TextHelper.isAvailable(RPath);
                boolean isSame = isExisted && RPath.equals(filePath);

                if (isExisted && !isSame) {
                    continue;
                } else {
                    break;
                }
            }
        }
        return ID;
    }

    protected final String SLASH = "/";

    /**
     * Maps each dictionary word to the list position it had when added; used for duplicate checks
     * and removal lookups.
     */
    private HashMap<String,  Integer> mDictionaryWordFastMap = new  HashMap<String, Integer>();

    /**
     * Separator placed between the file name and the numeric suffix in generated identities.
     */
    private final String ID_EXT = "_";
}
