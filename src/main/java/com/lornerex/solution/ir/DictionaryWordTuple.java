/*
 * Records one word with its lookup count, owning document and last lookup time, and converts them
 * to and from a four-field comma-separated line.
 */
package com.lornerex.solution.ir;

public class DictionaryWordTuple {
    private String word;
    private int lookUpCount = 0;
    private long lastLookUpTime;
    private String documentIdentity = "";

    public String getWord(){
        return word;
    }

    public String getDocumentIdentity(){
        return documentIdentity;
    }

    public int getLookUpCount(){
        return lookUpCount;
    }

    public void setLookUpCount(int count){
        lookUpCount = count;
    }

    /**
     * Adds one to the count and stamps the current wall-clock time in milliseconds.
     */
    public void lookUp(){
        setLookUpCount(getLookUpCount() + 1);
        lastLookUpTime = System.currentTimeMillis();
    }

    public long getLastLookUpTime(){
        return lastLookUpTime;
    }

    public DictionaryWordTuple(String identity, int lookUp, String document){
        this.word = identity;
        this.lookUpCount = lookUp;
        this.documentIdentity = document;
    }

    /**
     * Reads the getExpression form: "cat,3,doc1,42" gives word cat, count 3, document doc1, time
     * 42. Any other field count, such as a word holding a comma, sets nothing, leaving word null,
     * count 0 and document empty; a non-numeric count or time throws NumberFormatException.
     */
    public DictionaryWordTuple(String keyWordExpression){
        String[] keywordWordElements = keyWordExpression.split(",");

        if(4 == keywordWordElements.length) {
            this.word = keywordWordElements[0];
            this.lookUpCount = Integer.valueOf(keywordWordElements[1]);
            this.documentIdentity = keywordWordElements[2];
            this.lastLookUpTime = Long.valueOf(keywordWordElements[3]);
        }
    }

    public String getExpression(){
        StringBuilder outputBuilder = new StringBuilder();
        outputBuilder.append(word).append(",");
        outputBuilder.append(lookUpCount).append(",");
        outputBuilder.append(documentIdentity).append(",");
        outputBuilder.append(lastLookUpTime);

        return outputBuilder.toString();
    }
}
