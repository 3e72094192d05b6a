/*
 * Declares access to per-document term counts: word and co-occurrence frequencies within one
 * document, counts of documents containing them, a frequency setter and clearing.
 */
package com.lornerex.solution.ir;

public interface IAccessDocumentTermFrequency {

    boolean createDocumentMap(String documentIdentity);

    int getNumberOfDocument();

    int getFrequency(String documentIdentity,String word);

    int getDocumentFrequency(String word);

    int getCoOccurrenceFrequency(String documentIdentity,String word0, String word1);

    int getCoOccurrenceDocumentFrequency(String word0, String word1);

    void setFrequency(int f, String documentIdentity,String word);

    void clean();
}
