/*
 * Counts differing bits between equal-length strings, character by character, treating each
 * character's value as an int; unequal lengths raise IllegalArgumentException.
 */
package mk.advanced.computing.algorithm;

import mk.advanced.computing.ComputationBasic;

public class StringPattern extends ComputationBasic {
    private static final String TAG = StringPattern.class.getSimpleName();

    /**
     * Sums the number of differing bits over each pair of characters.
     */
    public static int getHammingDistance(String left, String right) throws IllegalArgumentException {
        if (left.length() != right.length()) {
            throw new IllegalArgumentException("Unmatched string length");
        }
        int distance = 0;

        int len = left.length();
        for (int i = 0; i < len; i++) {
            int leftC = left.charAt(i);
            int rightC = right.charAt(i);
            distance += getHammingDistance(leftC, rightC);
        }

        return distance;
    }


    public static int getHammingDistance(int left, int right) {
        int distance = 0;
        // value &= value - 1 clears the lowest set bit, so the loop runs once per differing bit:
        // 'a' (97) XOR 'c' (99) is 2, giving distance 1.
        for (int value = left ^ right; value != 0; value &= (value - 1)) {
            distance++;
        }
        return distance;
    }

    @Override
    public String getVersion() {
        return TAG;
    }
}
