package mk.advanced.computing.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringPatternTest {
    @Test
    public void hammingDistanceCountsDifferingBits() {
        // 5 is 101 and 3 is 011: two bits differ.
        assertEquals(2, StringPattern.getHammingDistance(5, 3));
        // 'a' (0x61) and 'c' (0x63) differ in one bit, 'b' and 'b' in none
        assertEquals(1, StringPattern.getHammingDistance("ab", "cb"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void hammingDistanceRejectsUnequalLengths() {
        // Strings of unequal length are rejected.
        StringPattern.getHammingDistance("ab", "abc");
    }
}
