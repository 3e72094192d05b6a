/*
 * Declares a document search engine's contract: start and stop, probes of its running state and of
 * empty dictionary, document and correlation stores, indexing and learning from file name sets,
 * and keyword queries returning string lists.
 */
package com.lornerex.solution.ir;

import java.util.ArrayList;

public interface IDocumentSearchEngine {
	
	void shutDown();
	
	void ignite();
	
	boolean isDictionaryEmpty();
	
	boolean isDocumentEmpty();
	
	boolean isCorrelationEmpty();
	
	boolean isStarting();
	
	boolean isReadyToRun();
	
	boolean isBusy();
	
	void indexFileSet(String[] fileNameSet);
	
	void learnFileSet(String[] fileNameSet);
	
	ArrayList<String> searchDocument(String keyword);
	
	ArrayList<String> searchDocument(String keyword, boolean hint);
	
	ArrayList<String> lookupDictionary(String keyword);
	
	ArrayList<String> deriveCorrelation(String keyword);
	
	String getDocumentContentUrl(String location);
}
