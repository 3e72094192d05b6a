/*
 * Scoring table for alignment. It gives a fixed weight per operation code and a cost of 0 or 1 per
 * character pair. Its pair score is 2 for a match, -1 for a mismatch, or 0 when a space or
 * OPEN_CHARACTER is involved.
 */
package mk.advanced.computing.sequence;

public class WeightFactor implements SequenceAlignment.WeightControl {
    /**
     * Operation score cost
     */
    public int getOperationWeight(int opt) {
        int weight = 0;
        // Codes other than 0 to 3 fall through and keep the initial 0.
        switch (opt) {
            case 0:
                weight = 0;
                break;
            case 1:
                weight = 2;
                break;
            case 2:
                weight = 1;
                break;
            case 3:
                weight = 1;
                break;
        }
        return weight;
    }

    public int getPairCost(Character alpha1, Character alpha2) {
        return getAlphabetWeight(alpha1, alpha2);
    }

    public int getPairScore(Character alpha1, Character alpha2) {
        // compareTo needs both characters to be non-null, otherwise a NullPointerException is
        // thrown.
        return (alpha1).compareTo(alpha2) == 0 ? getMatchedScore() : getMismatchScore(alpha1, alpha2);
    }

    /**
     * Alphabet weight
     */
    private int getAlphabetWeight(Character alpha1, Character alpha2) {
        // match or not
        return (alpha1).compareTo(alpha2) == 0 ? getMatchedCost() : getMismatchCost();
    }

    private int getMatchedCost() {
        return 0;
    }

    private int getMismatchCost() {
        return 1;
    }

    private int getMatchedScore() {
        /*
         * set the cost MATCH>0
         */
        return 2;
    }

    /**
     * Only reached for unequal characters. Example: ('A','C') gives -1, and ('A',' ') gives 0.
     */
    private int getMismatchScore(Character alpha1, Character alpha2) {
        /*
         * MISMATCH<0, no penalty when a space or open character is involved
         */
        return alpha1.compareTo(' ') == 0 || alpha1.compareTo(OPEN_CHARACTER) == 0
                || alpha2.compareTo(' ') == 0 || alpha2.compareTo(OPEN_CHARACTER) == 0 ? 0 : -1;
    }
}
