package mk.advanced.computing.sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mk.advanced.computing.ComputationBasic;

/**
 * Finite State Automaton searches a given pattern in the text by feeding each text character as an event
 * into the current state and moving to the resulting state.
 * <p>
 * The states form a matrix: each column is a position in the pattern and each row k is the number of errors
 * made so far. In cases of k = 2, there will have 3 rows of states within the table - (0 ~ 2).
 * <p>
 * Each state has 3 transitions:
 * 1) horizontal: the input matches the pattern character.
 * 2) diagonal: the input is a substitution (or any other mismatch).
 * 3) vertical: the input is a space and is skipped at the cost of one error.
 * <p>
 * The rightmost column leads to the accept state; the last row leads to the reject state.
 * The allowed number of errors is capped at 3.
 */
public class FiniteStateAutomatonMatch extends ComputationBasic {

    public final static int NO_ERROR_ALLOWED = 0;
    public final static int BARELY_ERROR_ALLOW = 1;
    public final static int FEW_ERRORS_ALLOW = 2;
    /**
     * Values above 3 are capped to 3, and negative values use their absolute value.
     */
    public final static int SOME_ERRORS_ALLOW = 3;  // any higher number is capped to this

    private static final String TAG = FiniteStateAutomatonMatch.class.getSimpleName();

    private final Character SPACE = Character.valueOf(' ');

    int PatternLength;
    ComparisonState[] ComparisonStateMatrix;
    ComparisonState AcceptState;
    ComparisonState RejectState;

    int MaxErrors;

    @Override
    public String getVersion() {
        return TAG;
    }


    public void initFSA(String pattern, int maxErrors) {
        prepareStateAutomaton(pattern, maxErrors);
    }

    public ArrayList<Integer> fsaMatch(String text) {
        return fsaMatch(text, ComparisonStateMatrix, AcceptState, RejectState, MaxErrors);
    }

    /**
     * Prepares the automaton for the pattern and matches it against the text.
     */
    public ArrayList<Integer> fsaMatch(String text, String pattern, int maxErrors) {
        prepareStateAutomaton(pattern, maxErrors);
        return fsaMatch(text, ComparisonStateMatrix, AcceptState, RejectState, MaxErrors);
    }

    public int getPatternLength() {
        return PatternLength;
    }

    /**
     * @return offsets in text where the automaton reaches the accept state
     */
    private ArrayList<Integer> fsaMatch(String text, ComparisonState[] stateMatrix, ComparisonState acceptState, ComparisonState rejectState, int maxErrors) {
        ArrayList<Integer> discoverySet = new ArrayList<Integer>();

        // State 0 is row 0, column 0: the first pattern character with no errors yet.
        ComparisonState initial = stateMatrix[0];
        ComparisonState current = initial;
        int textLen = text.length();
        int start = 0;
        for (int j = 0; j < textLen; j++) {
            Character textChar = text.charAt(j);
            if (current == initial) {
                start = j;
            }

            ComparisonState next = (ComparisonState) current.input(textChar);
            getLogger().v(TAG, "[" + j + "] textChar [" + textChar + "],  current State (" + current.compareChar + ")");
            getLogger().v(TAG, "   next State (" + next.compareChar + ")  errorK: " + next.errorK);
            // After a match or a rejection the scan restarts from the initial state, so matches
            // never overlap; after a match the next character starts a fresh match, after a
            // rejection the scan goes on from the character after the one the failed attempt
            // started at.
            if (next.equals(acceptState)) {
                discoverySet.add(j);

                //reset state to initial state , for further finding other match
                current = initial;
            } else if (next.equals(rejectState)) {
                // reset state to initial state
                j = start;
                current = initial;

            } else {
                current = next;  //no special action, just move to next state.
            }
        }
        // at the end of text, check whether the accept state is still within reach of the errors left
        if (!(current.equals(acceptState) || current.equals(rejectState))) {
            int dist = getHorizontalDistanceToTarget(current, acceptState, maxErrors);
            if ((maxErrors - current.errorK - dist) >= 0) {
                // Reported at the last text index, as for a match found inside the loop.
                discoverySet.add(textLen - 1);
            }
        }
        return discoverySet;
    }

    /**
     * @return the distance (in horizontal state) to reach the target state, counting stops once it exceeds maxErrors.
     */
    private int getHorizontalDistanceToTarget(ComparisonState current, ComparisonState target, final int maxErrors) {
        int dist = 0;
        // Walks the match chain forward. The loop stops after maxErrors+1 steps, so a result above
        // maxErrors means out of reach.
        do {
            current = (ComparisonState) current.getHorizontalTransition();
            dist++;
        } while (!current.equals(target) && dist <= maxErrors);
        return dist;
    }


    private void prepareStateAutomaton(String pattern, int maxErrors) {
        int allowableError = Math.abs(maxErrors);
        if (SOME_ERRORS_ALLOW < allowableError) {
            allowableError = SOME_ERRORS_ALLOW;
        }
        this.MaxErrors = allowableError;
        this.PatternLength = pattern.length();
        // One row per error count 0..allowableError, each of pattern length; an empty pattern
        // makes an empty matrix, and the scan then fails on state 0.
        ComparisonStateMatrix = new ComparisonState[(allowableError + 1) * PatternLength];
        getLogger().v(TAG, "ComparisonState Matrix:" + ComparisonStateMatrix.length);

        HashMap<Character, Integer> SubstitutionMap = getSubstitutionMap(pattern);
        dumpSubstitutionMap(SubstitutionMap);


        // Fill up the comparison Matrix
        for (int i = 0; i < ComparisonStateMatrix.length; i++) {

            // row = error count, column = position in pattern
            int k = i / PatternLength;
            int comparePosition = i % PatternLength;
            Character compareC = pattern.charAt(comparePosition);
            ComparisonStateMatrix[i] = new ComparisonState(compareC, k, SubstitutionMap);
        }

        // setup accept/reject terminal here.
        AcceptState = new ComparisonState(SPACE, 0, null);
        // The reject state has error count allowableError+1, one past the last row.
        RejectState = new ComparisonState(SPACE, allowableError + 1, null);

        // wire the transition states of each cell
        for (int i = 0; i < ComparisonStateMatrix.length; i++) {
            int k = i / PatternLength;
            boolean isRightmostState = (PatternLength == (i % PatternLength) + 1);
            boolean isKOverflow = (k >= allowableError);

            // terminate state for all the rightmost column and overflowed row
            State nextDelState = isRightmostState ? AcceptState : ComparisonStateMatrix[i + 1];
            State accept_rejectState = (allowableError > k) ? AcceptState : RejectState;  // only rows below the error limit can go into Accept
            // Moves one row down and one column right; at the last column or the last row it goes
            // to accept or reject instead.
            State nextInsState = (isRightmostState || isKOverflow) ? accept_rejectState : ComparisonStateMatrix[i + PatternLength + 1];
            // Moves straight down, keeping the column; from the last row it rejects.
            State nextSubState = isKOverflow ? RejectState : ComparisonStateMatrix[i + PatternLength];

            // Prescribe transition states.
            ComparisonState comparisonState = ComparisonStateMatrix[i];
            // Argument order is horizontal, diagonal, vertical: the second transition is used for
            // mismatches, the third for spaces.
            comparisonState.setTransitionStates(nextDelState, nextInsState, nextSubState);
        }
        dumpComparisonStates(ComparisonStateMatrix);
    }

    /**
     * Each character of the pattern is a substitution candidate with score 1.
     */
    private HashMap<Character, Integer> getSubstitutionMap(String pattern) {
        int patternLen = pattern.length();
        HashMap<Character, Integer> SubstitutionMap = new HashMap<Character, Integer>();

        for (int i = 0; i < patternLen; i++) {
            Character alphabet = Character.valueOf(pattern.charAt(i));
            SubstitutionMap.put(alphabet, 1); // currently score=1 for all substitution.
        }
        return SubstitutionMap;
    }


    private void dumpDiscoverySet(ArrayList<Integer> discoverySet) {
        for (Integer index : discoverySet) {
            getLogger().d(TAG, "Discover Match at " + index);
        }
    }

    private void dumpSubstitutionMap(HashMap<Character, Integer> SubstitutionMap) {
        Iterator<Character> iterator = SubstitutionMap.keySet().iterator();
        while (iterator.hasNext()) {
            Character substitutionChar = iterator.next();
            int score = ((Integer) SubstitutionMap.get(substitutionChar)).intValue();
            getLogger().v(TAG, "Substitution Char " + substitutionChar + " -> score:" + score);
        }
    }

    private void dumpComparisonStates(ComparisonState[] comparisonStateArray) {
        for (int i = 0; i < comparisonStateArray.length; i++) {
            ComparisonState comparisonState = comparisonStateArray[i];
            getLogger().v(TAG, "[" + i + "] char:" + comparisonState.compareChar.toString() + " errorK:" + comparisonState.errorK);
        }
    }


    public interface State {
        public State input(Object inputEvent);
    }

    abstract private class StateNode implements State {
        protected State HorizontalTransState;
        protected State VerticalTransState;
        protected State DiagonalTransState;

        /**
         * Transit from this state to the next state based on the input object.
         */
        @Override
        public State input(Object event) {
            // Base states never move; subclasses must override this.
            return null;
        }

        protected State getHorizontalTransition() {
            return HorizontalTransState;
        }

        protected State getVerticalTransition() {
            return VerticalTransState;
        }

        protected State getDiagonalTransition() {
            return DiagonalTransState;
        }

        protected void setHorizontalTransition(State state) {
            HorizontalTransState = state;
        }

        protected void setVerticalTransition(State state) {
            VerticalTransState = state;
        }

        protected void setDiagonalTransition(State state) {
            DiagonalTransState = state;
        }

    }

    /**
     * A state of comparison between finite char c in the pattern with the entity c in text.
     */
    private class ComparisonState extends StateNode {
        private Character compareChar;
        private int errorK = 0; //error in the length of hamming/levenshtein distance
        private HashMap<Character, Integer> substitutionMap;

        public ComparisonState(Character compareChar, int errorK, HashMap<Character, Integer> substitutionMap) {
            this.compareChar = compareChar;
            this.errorK = errorK;
            setSubstitutionTable(substitutionMap);
        }

        public void setSubstitutionTable(HashMap<Character, Integer> SubstitutionMap) {
            this.substitutionMap = SubstitutionMap;
        }

        public void setTransitionStates(State horizontal, State diagonal, State vertical) {
            setHorizontalTransition(horizontal);
            setDiagonalTransition(diagonal);
            setVerticalTransition(vertical);
        }

        /**
         * @param event Character
         */
        public State input(Object event) {
            Character inputChar = (Character) event;
            boolean isMatchFound = isMatch(inputChar);
            if (isMatchFound) {
                return getHorizontalTransition();
            } else if (isSubstitution(inputChar)) {
                return getDiagonalTransition();
            } else if (isIgnore(inputChar)) {
                return getVerticalTransition();
            } else {
                return getDiagonalTransition();   //substitution
            }
        }

        private boolean isMatch(Character inputChar) {
            return (this.compareChar.compareTo(inputChar) == 0);
        }

        private boolean isSubstitution(Character inputChar) {
            Object obj = substitutionMap.get(inputChar);
            if (null != obj && (((Integer) obj).intValue() > 0)) {
                return true;
            }
            return false;
        }

        private boolean isIgnore(Character inputChar) {
            return (inputChar.compareTo(SPACE) == 0);
        }

    }
}
