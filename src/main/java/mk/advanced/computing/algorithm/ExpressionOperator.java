/*
 * Character constants shared by the expression classes, which get them as plain names by
 * implementing this interface: operators, parentheses and the space separator.
 */
package mk.advanced.computing.algorithm;

public interface ExpressionOperator {
    public final String SPACE_WORD = " ";
    public final Character parenthesesLeft = '(';
    public final Character parenthesesRight = ')';
    public final Character optMultiply = '*';
    public final Character optDivide = '/';
    public final Character optPlus = '+';
    public final Character optSubtract = '-';
    public final Character SPACE = ' ';
}
