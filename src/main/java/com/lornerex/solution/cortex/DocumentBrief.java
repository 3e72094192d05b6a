/*
 * Holds a document's tags, introduction and identity string, together with a reference counter and
 * the time of the last reference, and renders them as joined text. The space-joined tag string is
 * built lazily on first request and then cached, while refer() updates the usage figures that
 * toString reports.
 */
package com.lornerex.solution.cortex;

import com.lornerex.solution.util.TextHelper;

public class DocumentBrief {
	private String[] tags;
	private String introduction;
	private String tagsExpression;
	private String documentIdentity;
	private int referenceCount;
	private long lastTimeReference;
	
	public DocumentBrief(String[] tags, String introduction, String identity){
		this.tags = tags;
		this.introduction = introduction;
		this.documentIdentity = identity;
	}
	
	private void buildTagsExpression(){
		StringBuilder sb = new StringBuilder();
		for(String tag: tags){
			sb.append(tag);
			sb.append(" ");
		}
		// Trimming drops the trailing space, so tags {"a","b"} give "a b".
		tagsExpression = sb.toString().trim();
	}
	
	public String getTagsExpression(){
		// The join runs only while the cached value is empty, so later changes to the array
		// returned by getTags are not reflected once a non-empty string has been built.
		if(TextHelper.isEmpty(tagsExpression)){
			buildTagsExpression();
		}
		return tagsExpression;
	}
	
	public String[] getTags() {
		return tags;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDocumentIdentity() {
		return documentIdentity;
	}
	
	/**
	 * Each call counts one more use and stamps the current wall-clock time in milliseconds.
	 */
	public void refer(){
		referenceCount++;
		lastTimeReference = System.currentTimeMillis();
	}
	
	public int getReferenceCount(){
		return referenceCount;
	}

	public long getLastTimeReference() {
		return lastTimeReference;
	}
	
	public String getBriefExpression(){
		return getIntroduction() + "\n" + getTagsExpression() + "\n" + getDocumentIdentity();
	}
	
	public String getAbstract(){
		return getIntroduction() + getTagsExpression();
	}
	
	@Override
	public String toString() {
		return  getIntroduction() 
		+ "," + getTagsExpression() 
		+ "," + getDocumentIdentity() 
		+ "," + getReferenceCount() 
		+ "," + getLastTimeReference();
	}
}
