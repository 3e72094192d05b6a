/*
 * Keeps, for each character, the highest and lowest count seen across the frequency maps handed to
 * adoptFrequencyVector, and counts how many maps were adopted so isBoxFull can compare that count
 * with a capacity. The getters report NO_VALUE for a character never seen. Only the two bound maps
 * are serialized; the start offset and volume are transient and come back as zero after
 * deserialization.
 */
package mk.advanced.computing.sequence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * FIndex holds, for each letter, the range of its frequency over the adopted frequency vectors.
 * Herein, min./max. values of each type in the map are defined as the boundaries of this index.
 */
public class FIndex implements Serializable {

    /**
     * Also used by adjustBounds as the "not yet set" marker, so the first count seen for a
     * character sets both bounds.
     */
    public static final int NO_VALUE = -1;

    private transient int startOffset;
    // number of adopted frequency vectors
    private transient int boxVolume = 0;

    private HashMap<Character, Integer> frequencyVectorHighBound = new HashMap<Character, Integer>();
    private HashMap<Character, Integer> frequencyVectorLowBound = new HashMap<Character, Integer>();

    public FIndex(int offset) {
        startOffset = offset;
        boxVolume = 0;
    }

    /**
     * True once the adopted count reaches the capacity; a capacity of zero or below is full from
     * the start.
     */
    public boolean isBoxFull(int maxCapacity) {
        return maxCapacity <= boxVolume;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getHighBound(Character c) {
        Object obj = frequencyVectorHighBound.get(c);
        return (null == obj) ? NO_VALUE : ((Integer) obj).intValue();
    }

    public int getLowBound(Character c) {
        Object obj = frequencyVectorLowBound.get(c);
        return (null == obj) ? NO_VALUE : ((Integer) obj).intValue();
    }

    public void setHighBound(Character c, int number) {
        frequencyVectorHighBound.put(c, number);
    }

    public void setLowBound(Character c, int number) {
        frequencyVectorLowBound.put(c, number);
    }

    /**
     * Hands out the live map, so changes made by the caller alter this index's bounds.
     */
    public HashMap<Character, Integer> getVectorHighBound() {
        return frequencyVectorHighBound;
    }

    public HashMap<Character, Integer> getVectorLowBound() {
        return frequencyVectorLowBound;
    }

    /**
     * Example: counts 3, then 5, then 2 for 'a' give high 5 and low 2.
     */
    private void adjustBounds(Character alphabet, int number) {
        int highBound = getHighBound(alphabet);
        if (NO_VALUE == highBound || number > highBound) {
            setHighBound(alphabet, number);
        }
        int lowBound = getLowBound(alphabet);
        if (NO_VALUE == lowBound || number < lowBound) {
            setLowBound(alphabet, number);
        }
    }

    /**
     * Bounds cover only the vectors in which a character appears, so an absent character does not
     * pull its low bound to zero. The volume grows by one per call, even for an empty map.
     */
    public void adoptFrequencyVector(HashMap<Character, Integer> frequencyVector) {
        Iterator<Character> iterator = frequencyVector.keySet().iterator();
        while (iterator.hasNext()) {
            Character alphabet = iterator.next();
            int number = (frequencyVector.get(alphabet)).intValue();
            adjustBounds(alphabet, number);
        }
        boxVolume++;
    }

}
