/*
 * Extends a word tuple with a hit counter and a last-hit timestamp, and converts to and from a
 * comma-separated "word,hitCount,hitTime" text form.
 */
package com.lornerex.solution.cortex;

public class LexiconWordTuple extends WordCountTuple {

    public int hitCount;       // total hit count
    public long hitTime;       // last hit time

    private final String SPLIT = ",";

    public LexiconWordTuple() {
        // The default constructor
    }

    public LexiconWordTuple(String word) {
        this.word = word;
    }

    public void setHitTime(long time) {
        hitTime = time;
    }

    /**
     * Each call adds one hit and stamps the current wall-clock time in milliseconds.
     */
    public void hit() {
        hitCount++;
        setHitTime(System.currentTimeMillis());
    }

    public int getHits() {
        return hitCount;
    }

    @Override
    public String getContent() {
        return word + SPLIT + hitCount + SPLIT + hitTime;
    }

    /**
     * Expects exactly the getContent form, for example "cat,3,42" gives word cat, 3 hits and time
     * 42. A word containing a comma would shift the fields.
     */
    public void adoptContent(String content) {
        String[] attributes = content.split(SPLIT);

        this.word = attributes[0];

        this.hitCount = Integer.valueOf(attributes[1]);

        this.hitTime = Long.valueOf(attributes[2]);
    }
}
