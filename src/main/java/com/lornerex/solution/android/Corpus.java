/*
 * Android corpus that keeps its data under the app's files directory and logs through a device
 * logger. getInstance lazily creates one process-wide instance, but init must still be called with
 * an Android Context before use. init wires storage and logging, selects General learning mode and
 * loads the memory cache. The learning-mode hooks set batch size and pattern-selection limits.
 * getFamiliarity scores a sentence by lexicon hits per two characters.
 */
package com.lornerex.solution.android;

import android.content.Context;

import com.lornerex.solution.cortex.CorpusBase;
import com.lornerex.solution.util.IStorageAccess;
import com.lornerex.solution.util.TextHelper;

import java.io.File;

public class Corpus extends CorpusBase {
    private final static String TAG = Corpus.class.getSimpleName();

    private static Corpus mInstance;

    /**
     * Only logs each newly discovered term with its category, so an observer is in place from
     * construction onward.
     */
    private CorpusObserver dummyObserver = new CorpusObserver() {

        @Override
        public void onNewTermDiscovered(String newTerm, String categoryName) {
            getLogger().d(TAG, "onNewTermDiscovered() [" + newTerm + "] on " + categoryName);            
        }
    };  

    public static Corpus getInstance() {
        // Locks on the interned TAG string so that only one thread can create the instance.
        synchronized(TAG) {
            if(mInstance == null) {
                mInstance = new Corpus();
            }
        }

        return mInstance;
    }

    public Corpus() {
        setObserver(dummyObserver);
    }

    public void init(Object Context) throws IllegalArgumentException {
        // super.init runs before the null check, so a null context reaches the base class before
        // the exception is thrown here.
        super.init(Context);

        if(Context == null) {
            throw new IllegalArgumentException("context is Null");
        }

        File rootPath = ((Context)Context).getFilesDir();
        final IStorageAccess deviceSA = new DeviceFileStorageAccess(rootPath);

        setupEnvironment(new DeviceLogger(), deviceSA);

        // Set before loadMemoryCache, so the General limits (batch 5, 4 selections) are in effect
        // when the cache loads.
        setLearningMode(LearningMode.General); 

        loadMemoryCache();
    }


    protected void onSetLearningAggressively() {
    }

    protected void onSetLearningGenerally() {
        setMinLearnBatchSize(5);
        setMaxPatternSelections(4);
    }

    protected void onSetLearningConservatively() {
        setMinLearnBatchSize(6);
        setMaxPatternSelections(4);
    }

    protected void onSetLearningVeryConservatively() {
        setMinLearnBatchSize(12);
        setMaxPatternSelections(8);
    }
    protected String getCategoryListStorageId() {
        return "category_list.csv";
    }

    protected String getNameOfCategoryAll() {
        return "all";
    }

    protected void onLearnedOnCategory(String Sentence, String Category) {
    }

    public float getFamiliarity(String Sentence, String Category) {
        float Weight = 0.0F;
        // Sentences shorter than two characters, and empty ones, score 0.
        if((!TextHelper.isEmpty(Sentence)) && (Sentence.length() >= 2)) {
            int Hit = hitLexicon(Sentence.trim(), Category);
            // Integer division on the untrimmed length. For example, a 5-character sentence gives
            // Length 2.0, so 3 hits score 1.5; the score can therefore exceed 1.
            float Length = Sentence.length() / 2;

            Weight = Hit / Length;
        }
        return Weight;
    }
}
