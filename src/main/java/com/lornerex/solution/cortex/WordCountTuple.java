package com.lornerex.solution.cortex;

public class WordCountTuple {

    public String word;
    public int count;

    public WordCountTuple() {
        // The default constructor
    }

    public WordCountTuple(String word, int count) {
        this.word = word;
        this.count = count;
    }

    public String getWord() {
        return word;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getContent() {
        return word + ":" + count;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the word only, so tuples with different counts collide in sets and
        // maps. A null word matches the word "null".
        return o instanceof WordCountTuple && String.valueOf(word).equals(String.valueOf(((WordCountTuple) o).word));
    }

    @Override
    public int hashCode() {
        return String.valueOf(word).hashCode();
    }
}
