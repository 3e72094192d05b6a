/*
 * Converts infix arithmetic into space-separated postfix (Reverse Polish) text and evaluates
 * postfix text, both with explicit stacks. getPostfix scans characters and sends numbers straight
 * to an output list. It parks operators and '(' on a stack, popping them by precedence, at ')' and
 * at end of input. evaluatePostfix splits on spaces, pushes operands and reduces two of them at
 * each operator. Character tests and the arithmetic come from ParsingTree's static helpers, so
 * both classes agree on digits and operators.
 */
package mk.advanced.computing.algorithm;

import com.lornerex.solution.util.TextHelper;

import java.util.ArrayList;
import java.util.Stack;

import mk.advanced.computing.ComputationBasic;

public class ExpressionConvert extends ComputationBasic implements ExpressionOperator {
    private static final String TAG = ExpressionConvert.class.getSimpleName();

    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * calculate the expression by Reverse Polish Notation
     */
    public int evaluatePostfix(String expression) {
        // Input that TextHelper.isAvailable rejects returns 0.
        int result = 0;
        if (TextHelper.isAvailable(expression)) {
            String[] tokenList = expression.split(SPACE_WORD);
            Stack<Integer> operandStack = new Stack<>();

            for (int tokenIndex = 0; tokenIndex < tokenList.length; tokenIndex++) {
                String tokenWord = tokenList[tokenIndex];

                getLogger().v(TAG, "tokenWord " + tokenWord);
                if (TextHelper.isAvailable(tokenWord)) {
                    if (!isOperator(tokenWord)) {
                        getLogger().v(TAG, tokenWord + " -> operand, push stack");
                        operandStack.push(Integer.valueOf(tokenWord));
                    } else {
                        // The right operand is popped first because it was pushed last: for "7 2
                        // -", valueRight is 2 and valueLeft is 7, and 7 - 2 = 5 is pushed back.
                        int valueRight = operandStack.pop();
                        int valueLeft = operandStack.pop();
                        Character operator = tokenWord.charAt(0);
                        getLogger().v(TAG, "compute:" + valueLeft + " " + operator.toString() + " " + valueRight);
                        int subTotal = ParsingTree.compute(operator, valueLeft, valueRight);
                        operandStack.push(subTotal);
                        getLogger().v(TAG, subTotal + " -> subtotal, push stack");
                    }
                }
            }
            // After the last token, the stack top holds the final value; for example, "2 10 + 9 2
            // * +" ends with 30.
            result = operandStack.pop();
        }
        return result;
    }

    /**
     * convert Infix Expression (from left to right), such as: 2 + 10 + 9 * 2, to
     * Reverse Polish Notation, such as: 2 10 + 9 2 * +
     *
     * @return the postfix expression, tokens separated by spaces
     */
    public String getPostfix(String expressionInfix) {
        String result;

        getLogger().d(TAG, "getPostfix() for " + expressionInfix);
        if (!TextHelper.isAvailable(expressionInfix)) {
            result = "";
        } else {
            String trimmed = expressionInfix.trim();
            int len = trimmed.length();
            Character token;
            Stack<String> optStack = new Stack<>();
            ArrayList<String> outList = new ArrayList<>();
            String operatorSequence;

            for (int i = 0; i < len; i++) {
                Character tokenPrev = token = trimmed.charAt(i);
                tokenPrev = (i > 0) ? trimmed.charAt(i - 1) : SPACE;
                Character tokenNext = (i < len - 1) ? trimmed.charAt(i + 1) : SPACE;

                getLogger().v(TAG, "token [" + token + "] -> [" + tokenNext + "] <- [" + tokenPrev + "]");
                if (isMatched(token, SPACE)) {
                    // skip SPACE

                    getLogger().v(TAG, " skip SPACE");
                } else if (isNumber(token)) {
                    // The whole run of digits starting here becomes one token. i then jumps to its
                    // last digit, since the loop adds one: for "10 + 9" at i = 0, number is "10"
                    // and i becomes 1.
                    String number = collectFirstNumberDigits(trimmed.substring(i, len));
                    outList.add(number);
                    i = i + number.length() - 1;

                    getLogger().v(TAG, "  add number " + number);
                } else if (isNegativeNumber(token, tokenNext, tokenPrev)) {
                    int signLen = optSubtract.toString().length();
                    String number = collectFirstNumberDigits(trimmed.substring(i + signLen, len));
                    number = optSubtract + number;
                    outList.add(number);
                    // number now includes the sign, so its full length moves i onto the last
                    // digit.
                    i = i + number.length() - 1;

                    getLogger().v(TAG, "  add negative number " + number);
                } else if (isMatched(token, parenthesesLeft)) {
                    optStack.push(token.toString());

                    getLogger().v(TAG, "  -> push stack ");
                } else if (isOperator(token)) {
                    // Operators of equal or higher precedence already on the stack go to the
                    // output first, which keeps same-level operators left to right. In "2 + 10 + 9
                    // * 2", the second '+' pops the first, while '*' leaves '+' on the stack,
                    // giving "2 10 + 9 2 * +".
                    appendOperatorOnTopIfGreater(optStack, outList, token);

                    optStack.push(token.toString());

                    getLogger().v(TAG, "  -> push stack ");
                } else { // encounter ')' :
                    getLogger().v(TAG, "[" + token.toString() + "] -> trigger flushing stack until [" + parenthesesLeft + "]");

                    operatorSequence = flushOperators(optStack, outList);

                    getLogger().v(TAG, "  add operators " + operatorSequence);
                }
            }
            // Operators left after the scan are appended top first, so the last-pushed,
            // higher-precedence one comes out first.
            operatorSequence = flushOperators(optStack, outList);
            getLogger().v(TAG, "  add operators " + operatorSequence);

            // Each token in the result is followed by a space, the last one included.
            result = getPostfixFromArray(outList);
        }

        return result;
    }

    /**
     * Moves operators of greater or equal precedence from the stack top to outList,
     * stopping at '(' or at an operator of lower precedence.
     */
    private void appendOperatorOnTopIfGreater(Stack<String> optStack, ArrayList<String> outList, Character token) {
        Character optChar;
        String operatorTop;

        if (optStack.size() > 0) {
            do {
                optChar = optStack.peek().charAt(0);
                // A '(' acts as a floor: operators below it belong to an outer level and wait for
                // the matching ')'.
                if (isMatched(optChar, parenthesesLeft)) {
                    break;
                }

                if (isPrecedenceGreaterOrEqual(optChar, token)) {
                    getLogger().v(TAG, optChar + " <- pop operator on stack top (higher precedence), add to outList");
                    operatorTop = optStack.pop();
                    outList.add(operatorTop);
                } else {
                    break;
                }
            } while (optStack.size() > 0);
        }
    }

    /**
     * Pops until it removes a '(' or empties the stack, and drops the '(' instead of outputting
     * it. The returned text lists the popped operators and is used only for logging.
     */
    private String flushOperators(Stack<String> optStack, ArrayList<String> outList) {
        String operator;
        Character optChar;
        String sequence = "";
        boolean isEnd;

        if (optStack.size() > 0) {
            do {
                operator = optStack.pop();

                getLogger().v(TAG, operator + "  <- pop stack ");

                optChar = operator.charAt(0);
                isEnd = isMatched(optChar, parenthesesLeft);
                if (!isEnd) {
                    sequence = sequence + operator + " ";
                    outList.add(operator);
                }
            } while (!isEnd && optStack.size() > 0);
        }

        return sequence;
    }

    private String getPostfixFromArray(ArrayList<String> outList) {
        String outListDump = "";
        // An empty list gives a zero-length array, so blank input converts to "".
        String[] outListArray = outList.toArray(new String[0]);

        for (int i = 0; i < outListArray.length; i++) {
            outListDump = outListDump + outListArray[i] + " ";
        }

        getLogger().d(TAG, outListDump);
        return outListDump;
    }

    private String collectFirstNumberDigits(String equation) {
        return ParsingTree.collectFirstNumberDigits(equation);
    }

    public boolean isOperator(Character token) {
        return ParsingTree.isOperator(token);
    }

    /**
     * Only a one-character token can be an operator, so multi-character tokens such as "-4" or
     * "12" count as operands.
     */
    public boolean isOperator(String tokenWord) {
        Character tokenChar = tokenWord.charAt(0);
        return (tokenWord.length() == 1) && isOperator(tokenChar);
    }

    /**
     * Uses two levels, with '*' and '/' above everything else, including '+' and '-'. The result
     * is false only when the left operator is low and the right one is high, so ('+', '*') is
     * false while ('*', '+') and ('-', '+') are true.
     */
    public boolean isPrecedenceGreaterOrEqual(Character operatorL, Character operatorR) {
        boolean result = true;
        int scoreL = 0;
        int scoreR = 0;

        if (isMatched(operatorL, optDivide) || isMatched(operatorL, optMultiply)) {
            scoreL = 1;
        }
        if (isMatched(operatorR, optDivide) || isMatched(operatorR, optMultiply)) {
            scoreR = 1;
        }

        if (scoreL < scoreR) {
            result = false;
        }

        return result;
    }

    public boolean isMatched(Character lc, Character rc) {
        return ParsingTree.isMatched(lc, rc);
    }

    public boolean isNumber(Character token) {
        return ParsingTree.isNumber(token);
    }

    public boolean isNegativeNumber(Character token, Character nextToken, Character prevToken) {
        // A minus is a sign only when preceded by neither a digit nor ')' and followed by a digit.
        return (!isNumber(prevToken) && !isMatched(prevToken, parenthesesRight) && isMatched(token, optSubtract) && isNumber(nextToken));
    }
}
