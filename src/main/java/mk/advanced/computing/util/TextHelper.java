package mk.advanced.computing.util;

/**
 * text utilization methods
 */
public class TextHelper {
    /**
     * new line character representation string
     */
    public static final String NEW_LINE = "\n";
    /**
     * space character representation string
     */
    public static final String SPACE = " ";

    /**
     * check if the selected string is empty
     *
     * @param s the string to be checked
     * @return {@code true} if the string is empty; otherwise be false
     */
    public static boolean isEmpty(String s) {
        // Null and zero length both count as empty; whitespace-only strings do not, so " " is not
        // empty.
        return s == null || s.length() == 0;
    }

    /**
     * check if the selected string is available
     *
     * @param str the string to be checked
     * @return {@code true} if the string is available; otherwise be false
     */
    public static boolean isAvailable(String str) {
        // Exactly the negation of isEmpty: non-null with at least one character.
        return isStringAvailable(str);
    }

    /**
     * check if the selected string is available
     *
     * @param str the string to be checked
     * @return {@code true} if the string is available; otherwise be false
     */
    public static boolean isStringAvailable(String str) {
        // Length of at least one, so a string of only spaces still counts as available.
        return str != null && str.length() >= 1;
    }

    /**
     * remove all the empty character from selected expression
     *
     * @param expression the expression to be purged
     * @return the purged string
     */
    public static String purgeEmptyChar(String expression) {
        // Only the space character is removed; tabs and newlines stay. Null or empty input yields
        // "" rather than null, so "a b c" gives "abc".
        return !isAvailable(expression) ? "" : expression.replace(" ", "");
    }

    /**
     * Make expression by repeating specified one
     *
     * @param repeat     the repeat times
     * @param expression the basic expression
     * @return expression
     */
    public static String makeRepeatedExpression(int repeat, String expression) {
        // A zero or negative repeat count skips the loop and returns "", so
        // makeRepeatedExpression(3, "ab") gives "ababab".
        StringBuilder sb = new StringBuilder();
        // A null expression is appended as the text "null" on each pass.
        for (int i = 0; i < repeat; i++) {
            sb.append(expression);
        }
        return sb.toString();
    }

    /**
     * Count how often the search expression appears in the key word
     *
     * @param keyword key word to be scanned
     * @param exp     search expression
     * @return the number of appearances of search expression
     */
    public static int countAppearance(String keyword, String exp) {
        // Counts overlapping matches because each pass resumes one character after the last match
        // start, so "aaa" with "aa" counts 2, not 1.
        int count = 0;
        // Bounds the loop to at most keyword.length passes; an empty exp matches at index 0 every
        // pass, so "abc" with "" counts 3.
        int w = 0;
        int index = -1;
        // Dropping everything up to and including the match start is what allows overlap; a null
        // keyword throws before the loop starts.
        for (String str = keyword; w < keyword.length() && str.length() > 0; w++, str = str.substring(index + 1, str.length())) {
            index = str.indexOf(exp);
            // The first miss ends the scan, since later suffixes cannot contain a match the
            // current one lacks.
            if (index < 0) {
                break;
            }
            count++;
        }
        return count;
    }
}
