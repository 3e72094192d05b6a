/*
 * Learns text documents into a corpus supplied by a subclass, and keeps a separate per-file
 * lexicon of space-separated metadata tags. learnDocument splits text into sections, trains the
 * corpus, hits it with every section, prunes and refreshes co-occurrence; learnDocumentAndSave
 * then flushes keyword and co-occurrence streams to subclass-chosen identities and calls practice.
 * Indexing tags also records a frequency of 1 per tag in the thesaurus term computer, from which
 * tag correlation later reads weights.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.android.AutomaticThesaurus;
import com.lornerex.solution.cortex.CoOccurrenceWordTuple;
import com.lornerex.solution.cortex.CorpusBase;
import com.lornerex.solution.cortex.Lexicon;
import com.lornerex.solution.cortex.LexiconWordTuple;
import com.lornerex.solution.cortex.UnicodeBlockDistribution;
import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DocumentRetrievalBase extends SolutionBasic {
    private final String TAG = DocumentRetrievalBase.class.getSimpleName();
    private AutomaticThesaurus autoThesaurus = new AutomaticThesaurus();
    private HashMap<String, Lexicon> mFileMetaDataLexicon = new HashMap<>();
    /**
     * Static, so every instance locks on this one object while guarding its own metadata map.
     */
    private static final Object Semaphore_MetaData = "";

    protected abstract int getMaxLearningIteration();
    protected abstract CorpusBase getCorpus();

    public abstract void init();

    @Override
    public String getVersion() {
        return TAG;
    }

    // identity is the document identity
    protected abstract String getFlushKeywordIdentity(String identity);
    /**
     * With getFlushKeywordIdentity, names the stream targets that flush writes for a document
     * identity.
     */
    protected abstract String getFlushCoOccurrenceIdentity(String identity);

    /**
     * Saves only when learning succeeded, but reports true even for empty input that was not
     * learned. The corpus is saved again after learning, so the hits and pruning are stored too.
     */
    public boolean learnDocumentAndSave(String identity, String textDocument) {
        boolean isLearned = learnDocument(identity, textDocument);

        if(isLearned){
            flush(identity);
            practice();
        }

        return true;
    }

    public boolean learnDocument(String identity, String textDocument){
        if(TextHelper.isEmpty(identity)
                || TextHelper.isEmpty(textDocument)){
            // Empty identity or text leaves the corpus untouched.
            return false;
        }

        UnicodeBlockDistribution ucbd = new UnicodeBlockDistribution(textDocument);
        // Latin-majority text gets "_" passed to getTextSections; other scripts use its default
        // sectioning.
        String[] lineSet = ucbd.isLatinMajority() ? TextHelper.getTextSections(textDocument, "_") : TextHelper.getTextSections(textDocument);

        CorpusBase corpus = getCorpus();

        // Only logged; it is overwritten after the hit pass, so the two log lines show the rate
        // before and after learning.
        float useRate = corpus.getUseRate(identity);
        getLogger().d(TAG, ">> identity:" + identity + ", Lexicon useRate:" + useRate);

        getLogger().d(TAG, "iterative learning each sentence");
        corpus.iterativeLearning(lineSet, identity);
        // finish runs once after the whole batch, so the hit pass below works on the completed
        // learning pass.
        corpus.finish();

        getLogger().d(TAG, "try hitting lexicon for each sentence");
        for(String line : lineSet){
            // The familiarity value is discarded; the call is made for its effect on the corpus.
            corpus.getFamiliarity(line, identity);
        }

        useRate = corpus.getUseRate(identity);

        // Co-occurrence is refreshed after pruning, so it works on the pruned corpus.
        corpus.pruneLow();
        getLogger().d(TAG, "Corpus.pruneLow Finish");

        getLogger().d(TAG, "refresh Word CoOccurrence");
        corpus.refreshWordsCoOccurrence(identity);

        getLogger().d(TAG, "<< identity:" + identity + ", Lexicon useRate:" + useRate);

        return true;
    }

    // forget and change the corpus
    public void forgetDocumentPermanently(String identity) {
        // remove the corpus data
        if(forgetDocument(identity)){
            // permanently reduction
            practice();
        }
    }

    // removes the document from the corpus
    public boolean forgetDocument(String identity) {
        if(TextHelper.isEmpty(identity)){
            return false;
        }

        // No check that the identity was ever learned, so any non-empty identity returns true.
        getCorpus().forget(identity);

        return true;
    }

    public void practice(){
        getCorpus().practice();
    }

    public void flush(String identity) {
        getLogger().d(TAG, "Corpus.flush keywordList and CoOccurrenceList ");
        CorpusBase corpus = getCorpus();
        corpus.flushKeywordListStream(identity, getFlushKeywordIdentity(identity));
        corpus.flushCoOccurrenceListStream(identity, getFlushCoOccurrenceIdentity(identity));
    }

    public String[] retrieveKeywordSet(String identity){
        CorpusBase corpus = getCorpus();
        return corpus.getKeywordSet(identity);
    }

    public ArrayList<CoOccurrenceWordTuple> retrieveKeywordCorrelationArray(String identity){
        CorpusBase corpus = getCorpus();
        return corpus.buildCoOccurrenceWordArray(identity);
    }

    public String[] getDocumentIdentityList(){
        CorpusBase corpus = getCorpus();
        return corpus.getIdentityList();
    }

    public void clearCache() {
        getLogger().i(TAG, "clearCache()");
        getCorpus().clearCache();
        // Each metadata lexicon is cleaned but stays in the map, unlike forgetMetaData, which
        // removes it.
        cleanFileCache();
    }

    public int indexMetaData(String fileIdentity, String metaData){
        if(TextHelper.isEmpty(fileIdentity)
                || TextHelper.isEmpty(metaData)){
            return 0;
        }

        int wordCount = 0;

        // Splitting on one space turns doubled spaces into empty tags that are still added and
        // counted: "red  car" gives 3 tokens. Text of only spaces splits to no tokens and returns
        // 0.
        String[] keywordSet = metaData.split(" ");
        if(keywordSet.length > 0) {
            synchronized (Semaphore_MetaData) {
                for (String keyword : keywordSet) {
                    getFileMetaDataLexicon(fileIdentity).addWordExclusively(new LexiconWordTuple(keyword));
                    // Each tag records a frequency of 1 for this file.
                    getAutoThesaurus().getTermCompute().setFrequency(1, keyword, fileIdentity);
                }
            }

            wordCount = keywordSet.length;
        }

        return wordCount;
    }

    public String[] retrieveFileTagSet(String identity){
        // An unknown identity gets a new empty lexicon stored in the map, so reading also grows
        // it.
        return getFileMetaDataLexicon(identity).getWordSet();
    }

    public ArrayList<CoOccurrenceWordTuple> retrieveFileTagCorrelations(String identity){
        return createThreeTagsCoOccurrence(identity);
    }

    public boolean forgetMetaData(String identity){
        if(TextHelper.isEmpty(identity)){
            return false;
        }

        // True only if a lexicon existed; later reads recreate an empty one.
        Object lexiconObj = getFileMetaDataMap().remove(identity);
        return lexiconObj != null;
    }

    private void cleanFileCache(){
        getLogger().d(TAG, "cleanFileCache()");

        synchronized (Semaphore_MetaData) {
            String[] identitySet = getFileMetaDataLexiconIdentitySet();
            for (String identity : identitySet) {
                getFileMetaDataLexicon(identity).clean();
            }
        }
    }

    private Lexicon getFileMetaDataLexicon(String type){
        synchronized (Semaphore_MetaData) {
            // Check and insert happen under one lock, so two callers cannot create separate
            // lexicons for one identity; the lock is reentrant, so callers already holding it may
            // call in.
            if (null == getFileMetaDataMap().get(type)) {
                Lexicon fileDict = new Lexicon(type);
                fileDict.setLogger(getLogger());
                getFileMetaDataMap().put(type, fileDict);
            }

            return getFileMetaDataMap().get(type);
        }
    }

    private String[] getFileMetaDataLexiconIdentitySet(){
        // Copies the keys into an array, so cleanFileCache does not walk the live key set.
        return getFileMetaDataMap().keySet().toArray(new String[0]);
    }

    private HashMap<String, Lexicon> getFileMetaDataMap(){
        synchronized (Semaphore_MetaData) {
            return mFileMetaDataLexicon;
        }
    }

    private ArrayList<CoOccurrenceWordTuple> createThreeTagsCoOccurrence(String documentIdentity){
        getLogger().d(TAG, "createThreeTagsCoOccurrence()");
        return createTagCoOccurrenceArray(documentIdentity, 3);
    }

    // pairs the first tags of the document with every later tag
    private ArrayList<CoOccurrenceWordTuple> createTagCoOccurrenceArray(String documentIdentity, int maxTagNumber){
        getLogger().d(TAG, "createCoOccurrenceWordTupleArray() " + documentIdentity + ", maxTags " + maxTagNumber);

        ArrayList<CoOccurrenceWordTuple> coWordTupleArrayList = new ArrayList<CoOccurrenceWordTuple>();

        synchronized (Semaphore_MetaData) {
            String[] keywordSet = getFileMetaDataLexicon(documentIdentity).getWordSet();

            // Fewer than three tags gives an empty list. With maxTagNumber 3 the outer index
            // covers only the first two tags, in getWordSet order: tags a, b, c, d give (a,b),
            // (a,c), (a,d), (b,c), (b,d).
            if(2 < keywordSet.length) {

                for (int i = 0; i < keywordSet.length && i < maxTagNumber - 1; i++) {
                    for (int j = i + 1; j < keywordSet.length; j++) {
                        String keywordA = keywordSet[i];
                        String keywordB = keywordSet[j];

                        if (!isMeaningful(keywordA)) {
                            getLogger().w(TAG, keywordA + " is Nonsense");
                            // A meaningless first tag drops all its pairs and moves to the next
                            // outer tag.
                            break;
                        }

                        if (!isMeaningful(keywordB)) {
                            getLogger().w(TAG, keywordB + " is Nonsense");
                            // A meaningless second tag skips only this pair.
                            continue;
                        }

                        float weight = getCoOccurrence(keywordA, keywordB, documentIdentity);

                        // Pairs without a numeric weight are left out.
                        if (Float.isNaN(weight)) {
                            continue;
                        }

                        CoOccurrenceWordTuple coWordTuple = new CoOccurrenceWordTuple(keywordA, keywordB, weight, documentIdentity);
                        coWordTupleArrayList.add(coWordTuple);
                    }
                }
            }
        }
        return coWordTupleArrayList;
    }

    private boolean isMeaningful(String pattern){
        return TextHelper.isMeaningful(pattern);
    }

    private AutomaticThesaurus getAutoThesaurus(){
        synchronized (TAG) {
            return autoThesaurus;
        }
    }

    private float getCoOccurrence(String lexiconWordA, String lexiconB, String identity){
        return
                getAutoThesaurus().getTermCompute().getTermsCoOccurrenceWeight(lexiconWordA, lexiconB, identity);
    }
}
