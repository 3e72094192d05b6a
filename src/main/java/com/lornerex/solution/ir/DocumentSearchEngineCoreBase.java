/*
 * Provides the shared engine logic for searching cached documents, deriving co-occurring words and
 * suggesting dictionary words, while subclasses supply the caches, their sizes and the
 * configuration through abstract methods. Each query first asks a character frequency index for
 * candidate blocks, scans only those index ranges of the cached list with approximate or automaton
 * matching, and falls back to a full scan when no block qualifies; results are then sorted by
 * score, highest first. Background threads fill the caches: ignite loads retrieval data when the
 * dictionary is empty, indexFileSet indexes file metadata and learnFileSet learns file text, each
 * then rebuilding frequency indexes and correlations. A ControlFlag object carries ready,
 * starting, busy, indexing, learning and lazy-worker states between callers and those threads, and
 * the scans and index rebuilds lock on the Semaphore object.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.android.DocumentRetrieval;
import com.lornerex.solution.android.DocumentRetrievalDumper;
import com.lornerex.solution.cortex.CharacterFrequencyIndexQuery;
import com.lornerex.solution.cortex.CoOccurrenceWordTuple;
import com.lornerex.solution.cortex.DocumentBrief;
import com.lornerex.solution.util.IDump;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mk.advanced.computing.sequence.ApproximateMatch;
import mk.advanced.computing.sequence.FiniteStateAutomatonMatch;

public abstract class DocumentSearchEngineCoreBase extends SolutionBasic implements IDocumentSearchEngine {

    /**
     * Used as the log tag and also returned by getVersion, so the reported version is the simple
     * class name of this base class.
     */
    public final String TAG = DocumentSearchEngineCoreBase.class.getSimpleName();
    /**
     * Monitor object for every cache scan, sort and frequency index rebuild in this class; it is
     * protected so subclasses can lock on the same object when they change the caches.
     */
    protected final static String Semaphore = "";
    /**
     * Progress values passed to IProgressListen run from 0 to this value.
     */
    public final int PERCENT_HUNDRED = 100;

    /**
     * Error tolerance handed to findMatchBlock for the correlation and dictionary paths; document
     * search computes its own tolerance from the keyword count instead.
     */
    private final int FREQUENCY_TOLERANCE = 1;

    private DocumentRetrievalBase mDocumentRetrieval;

    private ControlFlag mControls = new ControlFlag();
    /**
     * Task names reported through onKnowledgeAcquiring, chosen by the correlation source being
     * built.
     */
    final String LearningDocumentCorrelation = "DocumentCorrelation";
    final String LearningFileCorrelation = "FileCorrelation";
    /**
     * Smallest rise in percentage points before indexing or correlation loops report progress
     * again and, in heavy runs, refresh a frequency index.
     */
    private final int MIN_PROGRESS_STEP = 1;
    /**
     * Share of the document count that the number of removed broken documents must reach before
     * cleanBrokenDocuments rebuilds all frequency indexes.
     */
    private final float MIN_REFRESH_FREQUENCY_RATIO = 0.0001f;
    private IDump messageDumper = new DocumentRetrievalDumper();

    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * Must be set before ignite when the dictionary is empty, and before indexing or learning,
     * because the background threads dereference the stored retrieval object without a null check.
     */
    public void setDocumentRetrieval(DocumentRetrieval dR) {
        mDocumentRetrieval = dR;
    }

    public DocumentRetrievalBase getDocumentRetrieval() {
        return mDocumentRetrieval;
    }

    /**
     * Lets shutDown skip clearing the retrieval cache when none was ever set.
     */
    public boolean isDocumentRetrievalAvailable() {
        return getDocumentRetrieval() != null;
    }

    @Override
    public void ignite() {
        getLogger().i(TAG, "ignite()");
        boolean isPreparing = false;
        if (isReadyToRun()) {
            getProgressNotify().onPreparing(PERCENT_HUNDRED);
            getLogger().w(TAG, "isReadyToRun, abort");
        } else if (getFlag().isStarting()) {
            getLogger().w(TAG, "isStarting, abort");
        } else {
            // A restart after shutDown() learns knowledge again.
            getFlag().setToLearnKnowledge(true);
            isPreparing = launchIgnitionTaskIfNeed();
            if (!isPreparing) {
                getFlag().setEngineReady(true);
            }
        }
    }

    @Override
    public boolean isReadyToRun() {
        return getFlag().isEngineReady();
    }

    @Override
    public boolean isBusy() {
        return getFlag().isBusy();
    }

    @Override
    public boolean isStarting() {
        return getFlag().isStarting();
    }

    @Override
    public boolean isDictionaryEmpty() {
        return getDictionarySize() == 0;
    }

    @Override
    public boolean isCorrelationEmpty() {
        return getCorrelationTableSize() == 0;
    }

    @Override
    public boolean isDocumentEmpty() {
        return getDocumentInfoMapSize() == 0;
    }

    @Override
    public String getDocumentContentUrl(String identity) {
        return getMappedDocumentContentUrl(identity);
    }

    @Override
    public ArrayList<String> searchDocument(String keywords) {
        return fastSearchMatchedDocument(keywords, isSearchWithAlignment());
    }

    @Override
    public ArrayList<String> searchDocument(String keywords, boolean isAlignment) {
        getLogger().d(TAG, "searchDocument() ->" + keywords);
        getFlag().setLazyWorker(getFlag().isBusy());
        ArrayList<String> result = fastSearchMatchedDocument(keywords, isAlignment);
        getFlag().setLazyWorker(false);
        return result;
    }

    @Override
    public ArrayList<String> deriveCorrelation(String keyword) {
        getLogger().v(TAG, "deriveCorrelation() ->" + keyword);
        getFlag().setLazyWorker(getFlag().isBusy());
        ArrayList<String> result = fastDeriveWordCorrelation(keyword);
        getFlag().setLazyWorker(false);
        return result;
    }

    @Override
    public ArrayList<String> lookupDictionary(String keyword) {
        getLogger().v(TAG, "lookupDictionary() ->" + keyword);
        getFlag().setLazyWorker(getFlag().isBusy());
        ArrayList<String> result = fastLookupDictionaryCache(keyword);
        getFlag().setLazyWorker(false);
        return result;
    }

    @Override
    public void indexFileSet(String[] filePathSet) {
        addFileSetIndex(filePathSet);
    }

    @Override
    public void learnFileSet(String[] filePathSet) {
        getLogger().i(TAG, "learnFileSet() " + filePathSet.length);
        learnFileSetContent(filePathSet);
    }

    @Override
    public void shutDown() {
        getFlag().setOFF();
        saveDocumentStoragePathMap();
        if (isDocumentRetrievalAvailable()) {
            getDocumentRetrieval().clearCache();
        }
    }

    /**
     * Full scan used when the frequency index finds no candidate block: every cached document is
     * profiled against the space-split keywords, and a document matches only when each keyword
     * matched somewhere in its abstract. Matching documents are referred, turned into expression
     * strings and sorted by score, highest first.
     */
    private ArrayList<String> searchMatchedDocument(String keywords, boolean isAlignment) {
        getLogger().i(TAG, "searchMatchedDocument() Start >> " + keywords + ", isAlignment:" + isAlignment);
        long startT = System.currentTimeMillis();
        String[] keywordSet = keywords.split(" ");
        float checked = 0;
        int found = 0;
        float strength = calculateLengthStrength(keywordSet);
        ArrayList<ResultMatchTuple> foundMatched = new ArrayList<>();
        synchronized (Semaphore) {
            String[] identitySet = getDocumentInfoIDList();
            float size = identitySet.length;
            for (int i = 0; i < size; i++) {
                String docId = identitySet[i];
                DocumentBrief docBrief = getDocumentInfo(docId);
                int[] profile = getMatchingProfile(keywordSet, docBrief);
                // profile[0] counts keywords that matched at least once, so this holds only when
                // all keywords matched.
                boolean matchedFlag = (keywordSet.length <= profile[0]);
                float score = calculateMatchingScore(keywordSet.length, profile[1], strength);
                if (matchedFlag) {
                    docBrief.refer();
                    String expression = buildExpression(docBrief, keywords, isAlignment);
                    foundMatched.add(new ResultMatchTuple(expression, score));
                    found++;
                    getLogger().v(TAG, docId + " is match. score:" + score);
                }
                checked++;
                // Progress is the share of documents checked so far, for example 30 of 120 gives
                // 25.
                getProgressNotify().onSearching(keywords, (int) ((checked / size) * 100), found);
            }
        }
        getLogger().i(TAG, "searchMatchedDocument() End << spent (milliseconds):" + (System.currentTimeMillis() - startT));
        sortMatchingScore(foundMatched);
        ArrayList<String> matchCollection = new ArrayList<>();
        for (ResultMatchTuple tuple : foundMatched) {
            matchCollection.add(tuple.getResult());
        }
        return matchCollection;
    }

    /**
     * Candidate blocks come from the document frequency index, with a tolerance of one more than
     * the number of spaces, so "red small car" has two spaces and tolerance 3. Each returned block
     * start is an index into the document identity list; that block is scanned by
     * searchDocumentSection and the per-block results are merged, sorted and reduced to expression
     * strings. A null or empty block array sends the query to the full scan instead.
     */
    private ArrayList<String> fastSearchMatchedDocument(String keywords, boolean isAlignment) {
        ArrayList<String> matchCollection;
        getLogger().i(TAG, "fastSearchMatchedDocument() Start >> " + keywords + ", isAlignment:" + isAlignment);
        int spaceCount = TextHelper.countAppearance(keywords, " ");
        final int frequencyErrorTolerance = spaceCount + 1;
        getLogger().d(TAG, "keywords spaceCount:" + spaceCount);
        Integer[] fvb = getDocumentInfoFrequency().findMatchBlock(keywords, frequencyErrorTolerance);
        if (fvb != null && 0 != fvb.length) {
            getLogger().d(TAG, "Frequency Vector Blocks:" + fvb.length);
            long startT = System.currentTimeMillis();
            int blockSize = getDocumentInfoFrequency().getBlockSize();
            final int blockAmount = fvb.length;
            float checked = 0;
            int found = 0;
            // local merging
            ArrayList<ResultMatchTuple> resultMatchTupleSet = new ArrayList<>();
            synchronized (Semaphore) {
                String[] keywordSet = keywords.split(" ");
                String[] identitySet = getDocumentInfoIDList();
                float size = identitySet.length;
                // Expected number of documents over all candidate blocks, where only the last
                // block may be cut short by the end of the list; with 250 documents, block size
                // 100 and blocks {0, 200}, total is 100 + 250 % 100 = 150, which matches the 100 +
                // 50 documents checked, so progress ends at 100.
                float total = (blockSize * (blockAmount - 1)) + ((fvb[blockAmount - 1] + blockSize) > size ? (size % blockSize) : blockSize);
                for (int b = 0; b < blockAmount; b++) {
                    int startIndex = fvb[b];
                    // Block end is exclusive and clamped to the list length, so a block starting
                    // at 200 of 250 documents covers indexes 200 to 249.
                    int endIndex = (startIndex + blockSize) > size ? (int) size : startIndex + blockSize;
                    // searchDocumentSection locks Semaphore again; Java monitors are reentrant, so
                    // the nested lock does not block this thread.
                    ArrayList<ResultMatchTuple> sectionMatched = searchDocumentSection(keywordSet, keywords, isAlignment, identitySet, startIndex, endIndex);
                    resultMatchTupleSet.addAll(sectionMatched);
                    // ratio
                    checked += (endIndex - startIndex);
                    found += sectionMatched.size();
                    getProgressNotify().onSearching(keywords, (int) ((checked / total) * 100), found);
                }
            }
            getLogger().i(TAG, "fastSearchMatchedDocument() End << spent (milliseconds):" + (System.currentTimeMillis() - startT));
            sortMatchingScore(resultMatchTupleSet);
            matchCollection = new ArrayList<>();
            for (ResultMatchTuple tuple : resultMatchTupleSet) {
                matchCollection.add(tuple.getResult());
            }
        } else {
            getLogger().w(TAG, "No Frequency Vector Block Match, run fully scan");
            matchCollection = searchMatchedDocument(keywords, isAlignment);
        }
        return matchCollection;
    }

    private void sortMatchingScore(ArrayList<ResultMatchTuple> resultMatchTupleSet) {
        // Orders by descending score; Collections.sort is stable, so equal scores keep their scan
        // order.
        Collections.sort(resultMatchTupleSet, new Comparator<ResultMatchTuple>() {
            @Override
            public int compare(ResultMatchTuple o1, ResultMatchTuple o2) {
                return o1.getScore() > o2.getScore() ? -1 : (o1.getScore() < o2.getScore() ? 1 : 0);
            }
        });
    }

    /**
     * Scans identities from idStartIndex inclusive to idEndIndex exclusive with the same
     * all-keywords rule and score as the full scan, returning the matches unsorted so the caller
     * can merge blocks before sorting.
     */
    private ArrayList<ResultMatchTuple> searchDocumentSection(String[] keywordSet, String keywordRaw, boolean isAlignment, String[] identitySet, int idStartIndex, int idEndIndex) {
        getLogger().d(TAG, "searchDocumentSection() Start >> " + keywordRaw + ", isAlignment:" + isAlignment + ", identitySet:" + identitySet.length + ", idStartIndex:" + idStartIndex + ", idEndIndex:" + idEndIndex);
        long startT = System.currentTimeMillis();

        float strength = calculateLengthStrength(keywordSet);
        ArrayList<ResultMatchTuple> matchedResult = new ArrayList<>();
        synchronized (Semaphore) {
            for (int i = idStartIndex; i < idEndIndex; i++) {
                String id = identitySet[i];
                DocumentBrief docBrief = getDocumentInfo(id);

                int[] profile = getMatchingProfile(keywordSet, docBrief);
                boolean matchedFlag = (keywordSet.length <= profile[0]);
                float score = calculateMatchingScore(keywordSet.length, profile[1], strength);
                if (matchedFlag) {
                    docBrief.refer();
                    String expression = buildExpression(docBrief, keywordRaw, isAlignment);
                    matchedResult.add(new ResultMatchTuple(expression, score));
                    getLogger().v(TAG, docBrief.getDocumentIdentity() + " is match, score:" + score);
                }
            }
        }
        getLogger().d(TAG, "searchDocumentSection() End << spent (milliseconds):" + (System.currentTimeMillis() - startT));
        return matchedResult;
    }

    /**
     * Result string is the brief expression, a newline and the stored file path, plus a newline
     * and an alignment mask against the introduction when isAlignment is true.
     */
    private String buildExpression(DocumentBrief docBrief, String keywords, boolean isAlignment) {
        StringBuilder sb = new StringBuilder();
        String docId = docBrief.getDocumentIdentity();
        sb.append(docBrief.getBriefExpression());
        sb.append("\n");
        sb.append(getDocumentStoragePath(docId));
        if (isAlignment) {
            sb.append("\n");
            sb.append(getAlignmentResultMask(docBrief, keywords));
        }
        return sb.toString();
    }

    /**
     * Returns {matched keyword count, total match positions}; a null brief or a null or empty
     * keyword array gives {0, 0}. Each keyword is searched in the abstract with a bit-vector
     * approximate match.
     */
    private int[] getMatchingProfile(String[] keywords, DocumentBrief docBrief) {

        int matchCount = 0;
        int appearingCount = 0;
        int[] profile;
        if (docBrief == null || keywords == null || 0 == keywords.length) {
            profile = new int[]{0, 0};
        } else {
            ApproximateMatch apxMatch = new ApproximateMatch();
            String docAbstract = docBrief.getAbstract();
            apxMatch.setDiscoveryText(docAbstract);

            // A single keyword shorter than three characters needs ratio 1.0, because near matches
            // of very short words would hit too much text; other keywords use 0.9.
            boolean isOneShortWord = (1 == keywords.length && keywords[0].length() < 3);
            float matchRatio = (isOneShortWord ? 1.0f : 0.9f);
            for (int w = 0; w < keywords.length; w++) {
                String word = keywords[w];
                Integer[] matchPosition = apxMatch.fastBitVectorMatch(word, matchRatio);
                boolean isMatch = (matchPosition.length > 0);
                if (isMatch) {
                    matchCount++;
                    appearingCount += matchPosition.length;
                }
            }
            profile = new int[]{matchCount, appearingCount};
        }
        return profile;
    }

    /**
     * Strength is the natural log of 10 plus the average keyword length; "ab cde" averages 2.5
     * characters and gives ln(12.5), about 2.53, so longer keywords weigh results more.
     */
    private float calculateLengthStrength(String[] keywords) {
        float lengthTotal = 0;
        for (String word : keywords) {
            lengthTotal += word.length();
        }
        final float equipAveValue = 10; // for raise the curve a bit
        float strength = (float) Math.log(equipAveValue + lengthTotal / keywords.length);
        return strength;
    }

    /**
     * Score is match positions per keyword times strength; two keywords appearing six times in
     * total with strength 2.53 give 3 × 2.53, about 7.59.
     */
    private float calculateMatchingScore(float keywordAmount, float keywordAppearing, float strength) {
        float density = keywordAppearing / keywordAmount; // The density of keywords
        float score = density * strength;
        return score;
    }

    /**
     * Builds a fresh matcher for each call and aligns the raw keyword string against the document
     * introduction, not the abstract used for matching.
     */
    private String getAlignmentResultMask(DocumentBrief docBrief, String keywords) {
        String targetSeq = docBrief.getIntroduction();
        // local
        FuzzyMatcherBasic matcher = new FuzzyMatcherBasic();
        matcher.setLogger(getLogger());
        return matcher.createSimilarityAlignmentResultMask(keywords, targetSeq);
    }

    /**
     * Full-scan correlation used when no frequency block matches: the automaton is built from the
     * keyword, lowercased when comparison ignores case, and run over the whole correlation table
     * with no pick limit. Matches are sorted by score, highest first, and cut to getMaxCorrelation
     * expressions.
     */
    private ArrayList<String> deriveWordCorrelation(String keyword) {
        getLogger().d(TAG, "deriveWordCorrelation() " + keyword);
        long startT = System.currentTimeMillis();
        FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
        // Passes 0 as the second argument, where dictionary lookups pass 3 through buildFSA.
        int errorTolerance = getErrorTolerance(keyword, 0);
        fsa.initFSA(isCompareIgnoreCase() ? keyword.toLowerCase() : keyword, errorTolerance);
        ArrayList<String> correlatedWordSet = new ArrayList<>();
        float size = getCorrelationTableSize();
        ArrayList<CoOccurrenceWordTuple> pickCorrelation = pickWordCorrelationSearchCache(fsa, 0, (int) size, (int) size);

        // sort
        Collections.sort(pickCorrelation, new Comparator<CoOccurrenceWordTuple>() {
            @Override
            public int compare(CoOccurrenceWordTuple o1, CoOccurrenceWordTuple o2) {
                return o1.getScore() > o2.getScore() ? -1 : (o1.getScore() < o2.getScore() ? 1 : 0);
            }
        });

        int amount = getMaxCorrelation();
        for (CoOccurrenceWordTuple tuple : pickCorrelation) {
            correlatedWordSet.add(tuple.getExpression());
            getLogger().v(TAG, tuple.getExpression() + ", score:" + tuple.getScore() + ", source:" + tuple.getDocumentIdentity());
            // The count is checked after adding, so the first match is always kept even when
            // getMaxCorrelation returns 0 or less; a limit of 3 keeps three expressions.
            if (0 >= --amount) {
                break;
            }
        }

        getLogger().d(TAG, "deriveWordCorrelation() " + keyword + ", spent (millisecond):" + (System.currentTimeMillis() - startT));
        return correlatedWordSet;
    }

    /**
     * Block-based correlation lookup: each candidate block of the correlation table is searched
     * with one shared automaton, all picks are merged, sorted by score and cut to
     * getMaxCorrelation expressions like the full scan. A null or empty block array falls back to
     * deriveWordCorrelation.
     */
    private ArrayList<String> fastDeriveWordCorrelation(String keyword) {
        getLogger().d(TAG, "fastDeriveWordCorrelation() " + keyword);
        ArrayList<String> correlatedWordSet = new ArrayList<>();
        Integer[] fvb = getCorrelationFrequency().findMatchBlock(keyword, FREQUENCY_TOLERANCE);
        if (fvb != null && 0 != fvb.length) {
            getLogger().d(TAG, "Frequency Vector Blocks:" + fvb.length);
            long startT = System.currentTimeMillis();
            FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
            int tolerance = getErrorTolerance(keyword, 0);
            fsa.initFSA(isCompareIgnoreCase() ? keyword.toLowerCase() : keyword, tolerance);

            float size = getCorrelationTableSize();
            float checked = 0;
            int correlated = 0;
            int blockSize = getCorrelationFrequency().getBlockSize();
            ArrayList<CoOccurrenceWordTuple> correlationPick = new ArrayList<>();
            for (int b = 0; b < fvb.length; b++) {
                int startIndex = fvb[b];
                int endIndex = (startIndex + blockSize) > size ? (int) size : startIndex + blockSize;
                // The pick limit equals the block length, so no match inside a block is ever
                // dropped.
                ArrayList<CoOccurrenceWordTuple> similarCorrelations = pickWordCorrelationSearchCache(fsa, startIndex, endIndex, endIndex - startIndex);
                correlated += similarCorrelations.size();
                correlationPick.addAll(similarCorrelations);
                // ratio
                checked += (endIndex - startIndex);
                // Progress is measured against the whole table size, so it only reaches 100 when
                // the candidate blocks cover the whole table.
                getProgressNotify().onDeriving(keyword, (int) ((checked / size) * 100), correlated);
            }

            // sort
            Collections.sort(correlationPick, new Comparator<CoOccurrenceWordTuple>() {
                @Override
                public int compare(CoOccurrenceWordTuple o1, CoOccurrenceWordTuple o2) {
                    return o1.getScore() > o2.getScore() ? -1 : (o1.getScore() < o2.getScore() ? 1 : 0);
                }
            });

            int amount = getMaxCorrelation();
            for (CoOccurrenceWordTuple tuple : correlationPick) {
                correlatedWordSet.add(tuple.getExpression());
                getLogger().v(TAG, tuple.getExpression() + ", score:" + tuple.getScore() + ", source:" + tuple.getDocumentIdentity());
                if (0 >= --amount) {
                    break;
                }
            }
            getLogger().d(TAG, "fastDeriveWordCorrelation() " + keyword + ", spent (millisecond):" + (System.currentTimeMillis() - startT));
        } else {
            getLogger().w(TAG, "Correlation, No Frequency Vector Block Match, run fully scan");
            correlatedWordSet = deriveWordCorrelation(keyword);
        }
        return correlatedWordSet;
    }

    /**
     * Runs the automaton over the first word of each correlation tuple from startIndex inclusive
     * to endIndex exclusive and stops after pickAmount matches. With case-insensitive comparison
     * the word is tried lowercased against the lowercased keyword automaton, and then uppercased
     * when that fails.
     */
    private ArrayList<CoOccurrenceWordTuple> pickWordCorrelationSearchCache(FiniteStateAutomatonMatch fsa, int startIndex, int endIndex, int pickAmount) {
        getLogger().d(TAG, "pickWordCorrelationSearchCache() " + startIndex + " <-> " + endIndex + ", pickAmount:" + pickAmount);
        ArrayList<CoOccurrenceWordTuple> similarCorrelation = new ArrayList<>();
        synchronized (Semaphore) {
            int pick = 0;
            for (int i = startIndex; i < endIndex; i++) {
                if (pickAmount <= pick) {
                    break;
                }
                CoOccurrenceWordTuple tuple = getCorrelationTable().get(i);
                String compareWord = tuple.getWord1();
                if (isCompareIgnoreCase()) {
                    compareWord = compareWord.toLowerCase();
                }
                ArrayList<Integer> discoverySet = fsa.fsaMatch(compareWord);
                boolean isMatch = (discoverySet.size() > 0);
                if (isMatch) {
                    similarCorrelation.add(tuple);
                    pick++;
                } else if (isCompareIgnoreCase()) {
                    compareWord = compareWord.toUpperCase();
                    isMatch = (fsa.fsaMatch(compareWord).size() > 0);
                    if (isMatch) {
                        similarCorrelation.add(tuple);
                        pick++;
                    }
                }
            }
        }
        return similarCorrelation;
    }

    /**
     * Dictionary lookups build their automaton here, with 3 as the second argument of
     * getErrorTolerance and the keyword lowercased when comparison ignores case.
     */
    private FiniteStateAutomatonMatch buildFSA(String keyword) {
        FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
        int errorTolerance = getErrorTolerance(keyword, 3);
        fsa.initFSA(isCompareIgnoreCase() ? keyword.toLowerCase() : keyword, errorTolerance);
        return fsa;
    }

    /**
     * Full-scan dictionary lookup capped at getMaxRecommendation matches in dictionary order; the
     * cap is applied before sorting, so later, higher-scoring words past the cap are not seen.
     * Each lookup increments the lookup counter used by isLookUpOften.
     */
    private ArrayList<String> lookupDictionaryCache(String keyword) {
        getLogger().d(TAG, "lookupDictionaryCache()");
        FiniteStateAutomatonMatch fsa = buildFSA(keyword);

        ArrayList<String> foundWordSet;
        int amount = getMaxRecommendation();
        int size = getDictionarySize();
        ArrayList<SimilarWordTuple> similarWordSet = lookupDictionaryCacheBlock(fsa, 0, size, amount);
        getFlag().countLookup();

        sortSimilarity(similarWordSet);
        foundWordSet = new ArrayList<>();
        for (SimilarWordTuple tuple : similarWordSet) {
            foundWordSet.add(tuple.getWord());
        }
        return foundWordSet;
    }

    /**
     * Block-based dictionary lookup: the dictionary frequency index, in its case-insensitive form
     * when comparison ignores case, names candidate blocks, and each block is searched with the
     * remaining recommendation budget. The loop stops once the budget reaches zero; the collected
     * words are sorted by similarity score.
     */
    private ArrayList<String> fastLookupDictionaryCache(String keyword) {
        getLogger().d(TAG, "fastLookupDictionaryCache()");
        ArrayList<String> foundWordSet;
        Integer[] fvb;
        if (isCompareIgnoreCase()) {
            fvb = getDictionaryFrequency().findMatchBlockIgnoreCase(keyword, FREQUENCY_TOLERANCE);
        } else {
            fvb = getDictionaryFrequency().findMatchBlock(keyword, FREQUENCY_TOLERANCE);
        }
        if (fvb != null && 0 != fvb.length) {
            getLogger().d(TAG, "Frequency Vector Blocks:" + fvb.length);
            long startT = System.currentTimeMillis();
            FiniteStateAutomatonMatch fsa = buildFSA(keyword);

            int amount = getMaxRecommendation();
            int blockSize = getDictionaryFrequency().getBlockSize();
            ArrayList<SimilarWordTuple> similarWordSet = new ArrayList<>();

            float checked = 0;
            for (int b = 0; b < fvb.length; b++) {
                // Note: synchronized for FVB
                float size;
                int startIndex, endIndex;
                ArrayList<SimilarWordTuple> tempSimilarWordSet;
                // Each block is read under its own lock and the dictionary size is re-read inside
                // it, so the block end is clamped to the current list length even if another
                // thread changed the dictionary between blocks.
                synchronized (Semaphore) {
                    size = getDictionarySize();
                    startIndex = fvb[b];
                    endIndex = (startIndex + blockSize) > size ? (int) size : startIndex + blockSize;
                    tempSimilarWordSet = lookupDictionaryCacheBlock(fsa, startIndex, endIndex, amount);
                }
                similarWordSet.addAll(tempSimilarWordSet);
                int similar = tempSimilarWordSet.size();
                // Shrinks the budget by the words found in this block, so with a budget of 10 and
                // 4 found the next block may add at most 6.
                amount -= similar; // preparing for next loop
                // ratio
                checked += (endIndex - startIndex);
                // Reports the number found in this block only, not the running total.
                getProgressNotify().onLookingUp(keyword, (int) ((checked / size) * 100), similar);
                if (0 >= amount) {
                    break;
                }
            }
            getFlag().countLookup();
            getLogger().i(TAG, "fastLookupDictionaryCache() spent (milliseconds):" + (System.currentTimeMillis() - startT));
            sortSimilarity(similarWordSet);
            foundWordSet = new ArrayList<>();
            for (SimilarWordTuple tuple : similarWordSet) {
                foundWordSet.add(tuple.getWord());
            }
        } else {
            getLogger().w(TAG, "No Frequency Vector Block Match, run fully scan");
            foundWordSet = lookupDictionaryCache(keyword);
        }
        return foundWordSet;
    }

    /**
     * Collects similar words from startIndex inclusive to endIndex exclusive and stops as soon as
     * the collection holds amount entries; the check follows a successful add, so a budget of 0 or
     * less still returns one match when one exists.
     */
    private ArrayList<SimilarWordTuple> lookupDictionaryCacheBlock(FiniteStateAutomatonMatch fsa, int startIndex, int endIndex, int amount) {
        getLogger().d(TAG, "lookupDictionaryCacheBlock " + startIndex + " <-> " + endIndex);
        ArrayList<SimilarWordTuple> similarWordSet = new ArrayList<>();
        synchronized (Semaphore) {
            ArrayList<DictionaryWordTuple> dictionary = getDictionary();
            for (int i = startIndex; i < endIndex; i++) {
                DictionaryWordTuple tuple = dictionary.get(i);
                boolean isAdded = addIfSimilar(fsa, tuple, similarWordSet);
                if (isAdded && similarWordSet.size() >= amount) {
                    break;
                }
            }
        }
        return similarWordSet;
    }

    /**
     * Tries the dictionary word, lowercased when comparison ignores case, and then its uppercase
     * form when the lowercase one fails. On a match the tuple's lookUp is called before a scored
     * entry is added, and true is returned.
     */
    private boolean addIfSimilar(FiniteStateAutomatonMatch fsa, DictionaryWordTuple tuple, ArrayList<SimilarWordTuple> collection) {
        boolean added = false;
        String compareWord = tuple.getWord();
        if (isCompareIgnoreCase()) {
            compareWord = compareWord.toLowerCase();
        }
        ArrayList<Integer> discovery = fsa.fsaMatch(compareWord);
        boolean isSimilar = discovery.size() > 0;
        if (isSimilar) {
            tuple.lookUp();
            addSimilarCollection(fsa, compareWord, tuple, discovery, collection);
            added = true;
        } else if (isCompareIgnoreCase()) {
            compareWord = compareWord.toUpperCase();
            discovery = fsa.fsaMatch(compareWord);
            isSimilar = discovery.size() > 0;
            if (isSimilar) {
                tuple.lookUp();
                addSimilarCollection(fsa, compareWord, tuple, discovery, collection);
                added = true;
            }
        }
        return added;
    }

    private void addSimilarCollection(FiniteStateAutomatonMatch fsa, String compareWord, DictionaryWordTuple tuple, ArrayList<Integer> discovery, ArrayList<SimilarWordTuple> similarWordSet) {
        // Scores against the compared form of the word, but the stored entry keeps the dictionary
        // word as written.
        float score = calculateSimilarity(compareWord, fsa.getPatternLength(), discovery);
        SimilarWordTuple similarWordTuple = new SimilarWordTuple(tuple.getWord(), score, tuple.getDocumentIdentity());
        similarWordSet.add(similarWordTuple);
        getLogger().v(TAG, tuple.getWord() + " matches. docId:" + tuple.getDocumentIdentity() + ", similarity:" + score);
    }

    /**
     * Score is length ratio × pattern length × number of match positions, minus ln of the distance
     * between the first position and the pattern length when that distance exceeds 1. For "apple"
     * against a 4-character pattern with one position at 4, ratio 0.8 gives 3.2; with the position
     * at 7 the distance 3 subtracts ln 3, giving about 2.10. The discovery list must be non-empty;
     * callers only call this after a match.
     */
    private float calculateSimilarity(String word, float pLen, ArrayList<Integer> discovery) {
        float wLen = word.length();
        int foundPos = discovery.get(0);
        float diff = Math.abs(foundPos - pLen);
        float punish = diff > 1.0f ? (float) Math.log(diff) : 0;
        float ratio = (pLen <= wLen ? pLen / wLen : wLen / pLen);
        float score = ratio * pLen * discovery.size() - punish;
        return score;
    }

    /**
     * Orders by descending similarity score, keeping the scan order for ties.
     */
    private void sortSimilarity(ArrayList<SimilarWordTuple> similarMatchWordSet) {
        Collections.sort(similarMatchWordSet, new Comparator<SimilarWordTuple>() {
            @Override
            public int compare(SimilarWordTuple o1, SimilarWordTuple o2) {
                return o1.getScore() > o2.getScore() ? -1 : (o1.getScore() < o2.getScore() ? 1 : 0);
            }
        });
    }

    /**
     * Starts the loading thread only when the dictionary is empty and returns whether it did. The
     * thread marks the engine not ready and starting, loads the path map and all retrieval
     * documents, then clears starting and marks it ready, so callers of ignite see isStarting
     * during the load.
     */
    private boolean launchIgnitionTaskIfNeed() {
        boolean started = false;
        boolean isDictionaryAvailable = getDictionarySize() > 0;
        if (!isDictionaryAvailable) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread sets the flags itself, because ignite leaves the ready flag to
                    // this thread once it is launched.
                    getFlag().setEngineReady(false);
                    getFlag().setStarting(true);
                    loadDocumentStoragePathMap();
                    addDocumentRetrievalData(getDocumentRetrieval());
                    getFlag().setStarting(false);
                    getFlag().setEngineReady(true);
                    getLogger().i(TAG, getStatus());
                    getLogger().i(TAG, getConfigurations());
                }
            }).start();
            started = true;
        }
        return started;
    }

    /**
     * Adds every identity from the retrieval object to the caches, reporting (i + 1) / amount ×
     * 100 so four documents give 25, 50, 75 and 100. The dictionary and document indexes are
     * rebuilt before correlations are built, so searches and lookups can use the new documents
     * while the busy flag is raised for the correlation phase.
     */
    private void addDocumentRetrievalData(DocumentRetrievalBase dR) {
        final String[] docIdList = dR.getDocumentIdentityList();
        final int amount = docIdList.length;
        getLogger().i(TAG, ">> addDocumentRetrievalData() doc Identities:" + amount);
        float progress;
        for (int i = 0; i < amount; i++) {
            String docId = docIdList[i];
            addCacheZoneDocument(dR, docId);
            progress = ((float) (i + 1) / amount) * 100;
            getProgressNotify().onPreparing((int) progress);
        }
        updateDictionaryDocumentFrequencyIndex();
        getFlag().setBusy(true);
        getProgressNotify().onStatusChanged();
        addCacheZoneCorrelationSet(docIdList, dR, CorrelationSource.DocumentContent);
        getFlag().setBusy(false);
        getProgressNotify().onStatusChanged();
        getLogger().i(TAG, "<< addDocumentRetrievalData()");
    }

    /**
     * Null or empty input returns without starting a thread. The thread indexes each file's
     * metadata, skipping files whose identity already has a brief, and afterwards sorts the
     * dictionary, rebuilds indexes, optionally builds file correlations for the newly indexed
     * identities and re-sorts the correlation table.
     */
    private void addFileSetIndex(final String[] filePathSet) {
        if (filePathSet == null || 0 == filePathSet.length) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLogger().i(TAG, "Runnable addFileSetIndex()");
                final int amount = filePathSet.length;
                // The run counts as heavy when correlations follow or the file count exceeds the
                // lazy threshold; heavy runs raise the busy flag, which turns callers' queries
                // into lazy-worker mode, and refresh indexes during the loop.
                boolean isHeavyComputation = isIndexFileWithCorrelation() || getBeingLazyCalculationThreshold() < amount;
                float progress;
                float lastReportProgress = 0;
                getFlag().setIndexFiles(true);
                getFlag().setBusy(isHeavyComputation);
                getProgressNotify().onStatusChanged();
                DocumentRetrievalBase dR = getDocumentRetrieval();
                ArrayList<String> builtIdentitySet = new ArrayList<>();
                for (int i = 0; i < amount; i++) {
                    String filePath = filePathSet[i];
                    boolean isIndexed = indexFile(filePath, dR, builtIdentitySet);
                    if (isIndexed) {
                        progress = ((float) (i + 1) / amount) * 100;
                        // With 1000 files each file adds 0.1 points, so a report, and in heavy
                        // runs an index refresh, happens about every tenth indexed file.
                        boolean isMadeProgress = MIN_PROGRESS_STEP <= (progress - lastReportProgress);
                        if (isMadeProgress) {
                            getProgressNotify().onFileIndexing((int) progress);
                            lastReportProgress = progress;
                        }
                        if (isHeavyComputation && isMadeProgress) {
                            // Refreshing mid-run lets searches find files indexed so far, since
                            // block indexes only cover entries present at the last rebuild.
                            updateDictionaryDocumentFrequencyIndex();
                        }
                        // interrupt checking
                        if (!getFlag().isIndexingFiles()) {
                            break;
                        }
                        // pause
                        if (getFlag().isIsLazyWorker() && 0 == i % getLazyInterval()) {
                            try {
                                Thread.sleep(getLazySleepDuration());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break; // abort
                            }
                        }
                    }
                }
                // Runs even when the loop was stopped early, so the caches already filled are
                // sorted and indexed before completion is reported.
                optimizeDDCache();
                getProgressNotify().onFileIndexing(PERCENT_HUNDRED);
                getLogger().i(TAG, "Status:" + getStatus());

                if (isIndexFileWithCorrelation()) {
                    addCacheZoneCorrelationSet(builtIdentitySet.toArray(new String[0]), dR, CorrelationSource.FileTag);
                }

                optimizeCorrelationCache();

                getFlag().setBusy(false); // calculation is finished
                getFlag().setIndexFiles(false);
                getProgressNotify().onStatusChanged();
            }
        }).start();
    }

    /**
     * Returns false without changes when a brief already exists for the identity made from the
     * path. Otherwise the identity is recorded for later correlation building, its path is stored,
     * the file metadata is indexed by the retrieval object and then added to the cache zone.
     */
    private boolean indexFile(String filePath, DocumentRetrievalBase dR, ArrayList<String> builtIdentitySet) {
        String identity = createIdentity(filePath);
        boolean indexed;
        if (getDocumentInfo(identity) != null) {
            getLogger().v(TAG, identity + " DocumentInfo is already exist, skip");
            indexed = false;
        } else {
            builtIdentitySet.add(identity);
            addDocumentStoragePath(filePath, identity);
            String metaData = getFileMetaData(filePath);
            dR.indexMetaData(identity, metaData);
            addCacheZoneFileMetaData(dR, identity);
            indexed = true;
        }
        return indexed;
    }

    /**
     * Learns each file's text on a background thread, with no duplicate check and no busy or
     * indexing flags, then rebuilds the dictionary and document indexes and builds content
     * correlations for the learned identities.
     */
    private void learnFileSetContent(final String[] filePathSet) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLogger().d(TAG, "learnFileSetContent() Runnable");
                float progress;
                int MaxLearning = getMaxDocumentLearningLength();
                DocumentRetrievalBase dR = getDocumentRetrieval();
                ArrayList<String> docIdSet = new ArrayList<>();
                for (int i = 0; i < filePathSet.length; i++) {
                    String filePath = filePathSet[i];
                    getLogger().d(TAG, i + " -> learn File:" + filePath);
                    String identity = createIdentity(filePath);
                    addDocumentStoragePath(filePath, identity);
                    String text = getStorageAccess().readFileText(filePath); // WARNING: could be too heavy to whole text
                    // Keeps at most MaxLearning characters; with a limit of 5000 a 12000-character
                    // text is cut to its first 5000.
                    text = text.substring(0, text.length() > MaxLearning ? MaxLearning : text.length());
                    dR.learnDocumentAndSave(identity, text);
                    addCacheZoneDocument(dR, identity);
                    docIdSet.add(identity);
                    progress = ((float) (i + 1) / filePathSet.length) * 100;
                    getProgressNotify().onLearned(filePath, identity, (int) progress);
                }

                updateDictionaryDocumentFrequencyIndex();
                getLogger().i(TAG, "Status:" + getStatus());
                addCacheZoneCorrelationSet(docIdSet.toArray(new String[0]), dR, CorrelationSource.DocumentContent);
            }
        }).start();
    }

    /**
     * Builds correlations for each identity from file tags or document content as the source
     * selects, reporting progress in steps of at least one point. The loop ends early when the
     * learn-knowledge flag is cleared, and while a query holds the lazy-worker flag it sleeps
     * every getLazyInterval-th identity. The correlation index is rebuilt after the loop in every
     * case, so partial results are searchable.
     */
    private void addCacheZoneCorrelationSet(String[] builtIdentitySet, DocumentRetrievalBase dR, CorrelationSource source) {
        getLogger().d(TAG, "Build indexed files correlations >>>");
        float progress;
        boolean isHeavyComputation = getBeingLazyCalculationThreshold() < builtIdentitySet.length;
        float lastReportProgress = 0;
        final int amount = builtIdentitySet.length;
        String taskName = "";
        for (int i = 0; i < amount; i++) {
            String id = builtIdentitySet[i];
            if (CorrelationSource.FileTag == source) {
                addCacheZoneFileCorrelation(dR, id);
                taskName = LearningFileCorrelation;
            } else if (CorrelationSource.DocumentContent == source) {
                addCacheZoneDocumentCorrelation(dR, id);
                taskName = LearningDocumentCorrelation;
            }
            progress = ((float) (i + 1) / amount) * 100;
            boolean isMadeProgress = MIN_PROGRESS_STEP <= (progress - lastReportProgress);
            if (isMadeProgress) {
                getProgressNotify().onKnowledgeAcquiring(taskName, (int) progress);
                lastReportProgress = progress;
            }
            // Only runs over the lazy threshold refresh the index during the loop; smaller runs
            // rely on the final refresh.
            if (isHeavyComputation && isMadeProgress) {
                updateCorrelationFrequencyIndex();
            }
            // interrupt checking
            if (!getFlag().isToLearnKnowledge()) {
                break;
            }
            // pause
            if (getFlag().isIsLazyWorker() && 0 == i % getLazyInterval()) {
                try {
                    Thread.sleep(getLazySleepDuration());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break; // abort
                }
            }
        }
        updateCorrelationFrequencyIndex();
        getProgressNotify().onKnowledgeAcquiring(taskName, PERCENT_HUNDRED);
        getLogger().d(TAG, "Build indexed files correlations <<<");
        getLogger().i(TAG, "Status:" + getStatus());
    }

    /**
     * Block indexes are positions in the list, so the dictionary must be sorted before its
     * frequency index is rebuilt; rebuilding first would point blocks at the wrong words.
     */
    private boolean optimizeDDCache() {
        long startT = System.currentTimeMillis();
        getLogger().i(TAG, "optimizeDDCache() >>");
        synchronized (Semaphore) {
            //dictionary
            sortDictionaryByAlphabet();
            updateDictionaryFrequencyIndex();
            //document
            updateDocumentFrequencyIndex();
        }
        getLogger().i(TAG, "optimizeDDCache() << spend:" + String.valueOf(System.currentTimeMillis() - startT));
        return true;
    }

    /**
     * Sorts the correlation table and then rebuilds its index, in the order required by the
     * positional blocks.
     */
    private boolean optimizeCorrelationCache() {
        long startT = System.currentTimeMillis();
        getLogger().i(TAG, "optimizeCorrelationCache() >>");
        synchronized (Semaphore) {
            sortCorrelationTableByAlphabet();
            updateCorrelationFrequencyIndex();
        }
        getLogger().i(TAG, "optimizeCorrelationCache() << spend:" + String.valueOf(System.currentTimeMillis() - startT));
        return true;
    }

    /**
     * Removes documents whose files are gone and rebuilds all three indexes only when enough were
     * removed; with 20000 documents left the threshold is 2, so one removal skips the rebuild. The
     * ratio uses the document count after removal.
     */
    protected void cleanBrokenDocuments() {
        getLogger().i(TAG, "cleanBrokenDocuments()");
        synchronized (Semaphore) {
            int cleanedCount = cleanBrokenIdentityDocuments();
            if (MIN_REFRESH_FREQUENCY_RATIO * getDocumentInfoIDList().length <= cleanedCount) {
                updateAllFrequencyIndexQueries(); // Note: to the occurrence count refreshed
            }
        }
    }

    protected final void shrinkMemoryCache() {
        getLogger().i(TAG, "shrinkMemoryCache()");
        cleanBrokenDocuments();
    }

    private boolean isLookUpOften() {
        // True once the lookup counter exceeds the reorganize interval set by the subclass.
        return getReorganizeTriggerInterval() < getFlag().getLookUp();
    }

    /**
     * When lookups are frequent, reorders the dictionary by lookup frequency, rebuilds its index
     * to match the new order and resets the counter; returns whether that happened.
     */
    private boolean adjustDictionaryByUsage() {
        boolean adjusted;
        if (isLookUpOften()) {
            sortDictionaryByLookUpFrequency();
            getDictionaryFrequency().updateFrequencyIndex(getDictionarySize(), getDictionaryWordFeeder());
            getFlag().resetLookUp();
            adjusted = true;
        } else {
            adjusted = false;
        }
        return adjusted;
    }

    private void updateAllFrequencyIndexQueries() {
        synchronized (Semaphore) {
            updateDictionaryFrequencyIndex();
            updateDocumentFrequencyIndex();
            updateCorrelationFrequencyIndex();
        }
    }

    /**
     * Rebuilds the two indexes that document caching changes, leaving the correlation index to the
     * correlation steps.
     */
    private void updateDictionaryDocumentFrequencyIndex() {
        synchronized (Semaphore) {
            updateDictionaryFrequencyIndex();
            updateDocumentFrequencyIndex();
        }
    }

    private void updateDocumentFrequencyIndex() {
        synchronized (Semaphore) {
            getDocumentInfoFrequency().updateFrequencyIndex(getDocumentInfoIDList().length, getDocumentWordFeeder());
        }
    }

    private void updateDictionaryFrequencyIndex() {
        synchronized (Semaphore) {
            getDictionaryFrequency().updateFrequencyIndex(getDictionarySize(), getDictionaryWordFeeder());
        }
    }

    private void updateCorrelationFrequencyIndex() {
        synchronized (Semaphore) {
            getCorrelationFrequency().updateFrequencyIndex(getCorrelationTableSize(), getCorrelationWordFeeder());
        }
    }

    /**
     * For each broken identity, removes it from retrieval content and metadata, the brief map, the
     * path map, the dictionary and the correlation table, then saves the retrieval state once if
     * anything was removed.
     */
    private int cleanBrokenIdentityDocuments() {
        int cleanedCount = 0;
        synchronized (Semaphore) {
            String[] brokenSet = getBrokenDocumentIdentitySet();
            getLogger().d(TAG, "BrokenSet:" + brokenSet.length);
            for (String identity : brokenSet) {
                getDocumentRetrieval().forgetDocument(identity);
                getDocumentRetrieval().forgetMetaData(identity);
                getDocumentInfoMap().remove(identity);
                removeDocumentStoragePath(identity);
                removeDictionaryWordsByIdentity(identity);
                removeCorrelationTableByIdentity(identity);
                cleanedCount++;
            }
            if (cleanedCount > 0) {
                getDocumentRetrieval().practice(); // save
            }
        }
        getLogger().d(TAG, "BrokenSet is cleaned:" + cleanedCount);
        return cleanedCount;
    }

    /**
     * Walks backwards so each removal only shifts entries already visited; a forward loop would
     * skip the entry after each removed one.
     */
    private int removeDictionaryWordsByIdentity(String identity) {
        int count = 0;
        synchronized (Semaphore) {
            int size = getDictionarySize();
            for (int i = size - 1; i >= 0; i--) {
                if (getDictionary().get(i).getDocumentIdentity().equals(identity)) {
                    removeDictionaryWordAt(i);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Walks the correlation table backwards for the same reason as the dictionary removal.
     */
    private int removeCorrelationTableByIdentity(String identity) {
        int removedCount = 0;
        synchronized (Semaphore) {
            int size = getCorrelationTableSize();
            for (int i = size - 1; i >= 0; i--) {
                if (getCorrelationTable().get(i).getDocumentIdentity().equals(identity)) {
                    getCorrelationTable().remove(i);
                    removedCount++;
                }
            }
        }
        return removedCount;
    }


    /**
     * An identity counts as broken when its stored path does not exist on the platform file
     * system.
     */
    private String[] getBrokenDocumentIdentitySet() {
        ArrayList<String> brokenSet = new ArrayList<>();
        synchronized (Semaphore) {
            String[] identitySet = getDocumentInfoIDList();
            for (String identity : identitySet) {
                String path = getDocumentStoragePath(identity);
                if (!getPlatformFileSystem().isFileExist(path)) {
                    brokenSet.add(identity);
                }
            }
        }
        return brokenSet.toArray(new String[0]);
    }

    /**
     * Creates the flag object again under the lock if the field was cleared, giving it the current
     * logger.
     */
    private ControlFlag getFlag() {
        synchronized (Semaphore) {
            if (mControls == null) {
                mControls = new ControlFlag();
                mControls.setLogger(getLogger());
            }
            return mControls;
        }
    }

    protected abstract int getReorganizeTriggerInterval();

    protected abstract boolean isCompareIgnoreCase();

    protected abstract int getMaxCorrelation();

    protected abstract boolean isIndexFileWithCorrelation();

    protected abstract int getLazySleepDuration();

    protected abstract int getLazyInterval();

    protected abstract int getBeingLazyCalculationThreshold();

    protected abstract int loadDocumentStoragePathMap();

    protected abstract int saveDocumentStoragePathMap();

    protected abstract int getMaxMemoryDictionaryCapacity();

    protected abstract int getMaxMemoryDocumentInfoCapacity();

    protected abstract int getMaxMemoryCorrelationCapacity();

    public abstract String getConfigurations();

    public abstract String getStatus();

    protected abstract IProgressListen getProgressNotify();

    protected abstract int getMaxDocumentLearningLength();

    protected abstract void addCacheZoneDocument(DocumentRetrievalBase dR, String identity);

    protected abstract void addCacheZoneDocumentCorrelation(DocumentRetrievalBase dR, String identity);

    protected abstract void addCacheZoneFileCorrelation(DocumentRetrievalBase dR, String identity);

    protected abstract void addCacheZoneFileMetaData(DocumentRetrievalBase dR, String identity);

    protected abstract boolean isSearchWithAlignment();

    protected abstract int getMaxRecommendation();

    /**
     * The dictionary size bounds every dictionary scan and is re-read per block in the fast
     * lookup.
     */
    protected abstract int getDictionarySize();

    protected abstract CharacterFrequencyIndexQuery.WordFeeder getDocumentWordFeeder();

    protected abstract CharacterFrequencyIndexQuery.WordFeeder getDictionaryWordFeeder();

    protected abstract String getDocumentStoragePath(String identity);

    protected abstract HashMap<String, DocumentBrief> getDocumentInfoMap();

    protected abstract String getMappedDocumentContentUrl(String identity);

    protected abstract int getDocumentInfoMapSize();

    protected abstract CharacterFrequencyIndexQuery.WordFeeder getCorrelationWordFeeder();

    protected abstract int getCorrelationTableSize();

    protected abstract String[] getDocumentInfoIDList();

    protected abstract DocumentBrief getDocumentInfo(String docId);

    protected abstract float getAllowErrorRate();

    /**
     * Returns the edit tolerance for automaton matching; the dictionary path passes 3 and the
     * correlation paths pass 0 as the second argument.
     */
    protected abstract int getErrorTolerance(String keyword, int min);


    protected abstract String createIdentity(String filePath);

    protected abstract void addDocumentStoragePath(String filePath, String identity);

    protected abstract boolean removeDocumentStoragePath(String identity);

    protected abstract void addDocumentInfo(DocumentBrief docBrief, String path);

    protected abstract void addCorrelationList(ArrayList<CoOccurrenceWordTuple> correlations, String identity);

    protected abstract void addDictionaryKeyWords(String[] wordSet, String identity);

    protected abstract String getFileName(String filePath);

    protected abstract String getFileMetaData(String filePath);

    /**
     * The three frequency queries return block start positions that are used directly as list
     * indexes, so each must be rebuilt after its list changes order or length.
     */
    protected abstract CharacterFrequencyIndexQuery getDocumentInfoFrequency();

    protected abstract CharacterFrequencyIndexQuery getDictionaryFrequency();

    protected abstract CharacterFrequencyIndexQuery getCorrelationFrequency();

    protected abstract ArrayList<CoOccurrenceWordTuple> getCorrelationTable();

    protected abstract ArrayList<DictionaryWordTuple> getDictionary();

    protected abstract void sortCorrelationTableByAlphabet();

    protected abstract void sortDictionaryByAlphabet();

    protected abstract void sortDictionaryByLookUpFrequency();

    protected abstract void removeDictionaryWord(String word);

    protected abstract void removeDictionaryWordAt(int index);

    /**
     * Selects which cache-zone correlation method addCacheZoneCorrelationSet calls and which task
     * name it reports.
     */
    enum CorrelationSource {
        DocumentContent, FileTag
    }

    /**
     * Dictionary match with its similarity score, sorted by sortSimilarity before only the words
     * are returned.
     */
    private class SimilarWordTuple {
        private String word;
        private float score;
        private String documentIdentity = "";

        public SimilarWordTuple(String w, float score, String docId) {
            word = w;
            this.score = score;
            documentIdentity = docId;
        }

        public String getWord() {
            return word;
        }

        public float getScore() {
            return score;
        }
    }

    /**
     * Search result string with its matching score, sorted by sortMatchingScore before only the
     * strings are returned.
     */
    private class ResultMatchTuple {
        private String result;
        private float score;

        public ResultMatchTuple(String result, float score) {
            this.result = result;
            this.score = score;
        }

        public String getResult() {
            return result;
        }

        public float getScore() {
            return score;
        }
    }

    /**
     * Receives progress from the background threads and the queries as whole numbers from 0 to
     * 100; onSearching passes the running match count, while onLookingUp passes the count found in
     * the latest block only.
     */
    public interface IProgressListen {

        void onStatusChanged();

        void onPreparing(int progress);

        void onSearching(String keywords, int progress, int matchedCount);

        void onFileIndexing(int progress);

        void onLearned(String filePath, String identity, int progress);

        void onKnowledgeAcquiring(String task, int progress);

        void onDeriving(String keyword, int progress, int correlatedCount);

        void onLookingUp(String keyword, int progress, int foundCount);
    }
}
