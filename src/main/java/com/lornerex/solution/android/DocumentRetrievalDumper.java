/*
 * Builds a readable text dump of a document's indexed terms and their co-occurrence weights.
 * getDumpMessage expects a DocumentRetrievalBase, a file identity and a Boolean. It picks the
 * metadata-tag view when the flag is true and the keyword view otherwise. Any other types in the
 * first two slots produce an empty string.
 */
package com.lornerex.solution.android;

import com.lornerex.solution.cortex.CoOccurrenceWordTuple;
import com.lornerex.solution.ir.DocumentRetrievalBase;
import com.lornerex.solution.util.IDump;

import java.util.ArrayList;

public class DocumentRetrievalDumper implements IDump {

	@Override
	public String getDumpMessage(Object... objSet) {

		String result = "";
		
		// Precondition: at least three arguments, with a non-null Boolean third. Fewer than two
		// throws ArrayIndexOutOfBoundsException, and a missing third does the same once the first
		// two types match.
		if((objSet[0] instanceof DocumentRetrievalBase) &&
		   (objSet[1] instanceof String)){
			
			DocumentRetrievalBase documentRetrieval = (DocumentRetrievalBase)objSet[0];
			String fileIdentity = (String)objSet[1];
			boolean isMataData = (Boolean)objSet[2];
			
			
			if(isMataData) {
				result = dumpMetaDataAndCoOccurrence(documentRetrieval, fileIdentity);
			}else {
				result = dumpKeywordAndCoOccurrence(documentRetrieval, fileIdentity);
			}		
		}
		return result;
	}

	private String dumpKeywordAndCoOccurrence(DocumentRetrievalBase documentRetrieval, String fileIdentity) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("("+fileIdentity+") Keywords List\n");
		String[] keywordSet = documentRetrieval.retrieveKeywordSet(fileIdentity);
		for(int i=0; i< keywordSet.length; i++){			
			// Entries are numbered from 0, one per line, for example "0 -> word".
			sb.append(i +" -> "+ keywordSet[i]).append("\n");			
		}		
		
		sb.append("\n("+fileIdentity+") Keywords CoOccurrence Weights\n");		
		// Each tuple is written as its getContent string, one per line, after the numbered keyword
		// list.
		ArrayList<CoOccurrenceWordTuple> tupleSet = documentRetrieval.retrieveKeywordCorrelationArray(fileIdentity);
		for(CoOccurrenceWordTuple tuple : tupleSet){
			sb.append(tuple.getContent()).append("\n");
		}
		
		return sb.toString();
	}
	
	private String dumpMetaDataAndCoOccurrence(DocumentRetrievalBase documentRetrieval, String fileIdentity) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("("+fileIdentity+") MetaData List\n");
		// Same layout as the keyword dump but uses the file's tag set and tag correlations.
		String[] tagSet = documentRetrieval.retrieveFileTagSet(fileIdentity);
		for(int i=0; i< tagSet.length; i++){			
			sb.append(i +" -> " +tagSet[i]).append("\n");
		}
		
		sb.append("\n("+fileIdentity+") Tag CoOccurrence Weights\n");		
		ArrayList<CoOccurrenceWordTuple> tupleSet = documentRetrieval.retrieveFileTagCorrelations(fileIdentity);
		for(CoOccurrenceWordTuple tuple : tupleSet){
			sb.append(tuple.getContent()).append("\n");
		}
		
		return sb.toString();
	}
}
