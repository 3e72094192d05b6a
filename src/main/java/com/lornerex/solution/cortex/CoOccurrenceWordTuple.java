/*
 * Holds a pair of words with a float score and the identity of the document they came from, and
 * renders them as comma-joined text. getContent gives the words and the score, e.g. "a,b,0.5",
 * while getExpression gives only "a,b".
 */
package com.lornerex.solution.cortex;

public class CoOccurrenceWordTuple {
    private final String SPLIT = ",";
    private String word1, word2;
    private float score;
    /**
     * Returned as given and not used by getContent or getExpression.
     */
    private String documentIdentity;

    public CoOccurrenceWordTuple(String w1, String w2, float score, String identity) {
        this.word1 = w1;
        this.word2 = w2;
        this.score = score;
        this.documentIdentity = identity;
    }

    public String getWord1() {
        return word1;
    }

    public String getWord2() {
        return word2;
    }

    public float getScore() {
        return score;
    }

    public String getDocumentIdentity() {
        return documentIdentity;
    }

    /**
     * A null word is written as "null", since StringBuilder appends that text for a null String.
     */
    public String getContent() {
        return new StringBuilder()
                .append(word1).append(SPLIT)
                .append(word2).append(SPLIT)
                .append(score)
                .toString();
    }

    public String getExpression() {
        return new StringBuilder()
                .append(word1).append(SPLIT)
                .append(word2)
                .toString();
    }


}
