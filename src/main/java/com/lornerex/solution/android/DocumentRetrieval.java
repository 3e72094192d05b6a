/*
 * Android document retrieval that stores the Context and runs init on construction. init sets up
 * logging and files-directory storage, then initialises its own lazily created Corpus with three
 * learning iterations in VeryConservative mode. Flushed keyword and co-occurrence data get
 * identities formed by suffixing the file identity.
 */
package com.lornerex.solution.android;

import android.content.Context;

import com.lornerex.solution.cortex.CorpusBase;
import com.lornerex.solution.ir.DocumentRetrievalBase;

import java.io.File;

public class DocumentRetrieval extends DocumentRetrievalBase {

	private final String TAG = DocumentRetrieval.class.getSimpleName();
	public final String KEYWORD_IDENTITY_SUFFIX = "_keyword";
	public final String CoOCCURRENCE_IDENTITY_SUFFIX = "_coOccurrence";
	
	private Context mContext;
	private Corpus mCorpus;
	
	public DocumentRetrieval(Context Context) {
		super();
	
		mContext = Context;
		init();
	}		
	
	@Override
	public String getVersion() {
		return TAG;
	}

	@Override
	public void init() {
        File file = mContext.getFilesDir();
        setupEnvironment(new DeviceLogger(), new DeviceFileStorageAccess(file));
		// Corpus.init selects General mode, so the VeryConservative mode set two lines later is
		// the one that stays in effect.
		getCorpus().init(mContext);
		getCorpus().setMaxLearningIteration(getMaxLearningIteration());		
		getCorpus().setLearningMode(CorpusBase.LearningMode.VeryConservative);			
	}	

	@Override
	protected CorpusBase getCorpus() {

		// Each retrieval creates its own Corpus rather than using Corpus.getInstance().
		if(mCorpus == null) {
			mCorpus = new Corpus();
		}
		return mCorpus;
	}

	@Override
	protected int getMaxLearningIteration() {
		return 3;
	}
	
	@Override
	protected String getFlushKeywordIdentity(String fileIdentity) {	
		// For example, "a.txt" becomes "a.txt_keyword".
		return fileIdentity + KEYWORD_IDENTITY_SUFFIX;	
	}

	@Override
	protected String getFlushCoOccurrenceIdentity(String fileIdentity) {	
		return fileIdentity + CoOCCURRENCE_IDENTITY_SUFFIX;	
	}	
	
	
}
