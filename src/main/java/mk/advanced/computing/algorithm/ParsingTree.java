/*
 * Parses an infix expression into a binary tree and evaluates it, and also supplies static
 * character tests and arithmetic used elsewhere. parseInfix consumes one character per recursive
 * call while moving a cursor node. '(' descends into a new left child; a number fills a leaf and
 * climbs to its parent; an operator labels the cursor and descends into a new right child; and ')'
 * folds away an empty node and climbs. Evaluation then recurses through getValue and
 * doCalculation, combining each operator node's two children.
 */
package mk.advanced.computing.algorithm;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.TextHelper;
import mk.advanced.computing.util.android.DeviceLogger;

public class ParsingTree extends ComputationBasic implements ExpressionOperator {
    private static final String TAG = ParsingTree.class.getSimpleName();

    /**
     * Each instance logs through a DeviceLogger unless setLogger replaces it.
     */
    public ParsingTree() {
        setLogger(new DeviceLogger());
    }

    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * Tree node: inner nodes carry an operator in token and two children, while leaves carry a
     * digit string. The parent link lets the parser climb back after a number or ')'.
     */
    private class ParseNode {
        public ParseNode parent;
        public ParseNode leftChild;
        public ParseNode rightChild;
        public String token;

        public ParseNode(ParseNode parent) {
            this.parent = parent;
        }

        public ParseNode getParent() {
            return parent;
        }

        public String getToken() {
            return token;
        }

        /**
         * A node with both children is evaluated through its operator; otherwise token is parsed
         * as the integer value.
         */
        public int getValue() {
            return (hasChildren() ? doCalculation(this) : Integer.valueOf(token));
        }

        public boolean hasParent() {
            return (parent != null);
        }

        public boolean hasChildren() {
            return ((leftChild != null) && (rightChild != null));
        }

        public boolean isCompleteBranch() {
            return (hasChildren() && (token != null));
        }

        public boolean hasAnyChild() {
            return (leftChild != null) || (rightChild != null);
        }
    }

    /**
     * The computed value is only logged, not returned. For "2+3", the '2' becomes the root's left
     * leaf, '+' labels the root and opens a right child, '3' fills that child, and getValue yields
     * 5.
     */
    public void parseInfixExpression(String equation) {
        String s = TextHelper.purgeEmptyChar(equation);
        if (TextHelper.isAvailable(s)) {
            getLogger().d(TAG, "parse equation:" + s);
            ParseNode rootNode = new ParseNode(null);
            parseInfix(rootNode, s);
            int result = rootNode.getValue();
            getLogger().d(TAG, "calculation of equation:" + result);
        }
    }

    private void parseInfix(ParseNode node, String equation) {
        boolean isRoot = false;
        // Recursion ends at end of input.
        if (equation.isEmpty()) {
            return;
        }
        Character token = equation.charAt(0);
        String digits;
        String restEquation;

        if (!node.hasParent()) {
            isRoot = true;
        }
        getLogger().v(TAG, "current token [" + token + "]  <-  " + equation + ", isRoot:" + isRoot);

        if (isMatched(token, parenthesesLeft)) {
            restEquation = equation.substring(1);
            getLogger().v(TAG, "  decent to left child");
            node.leftChild = new ParseNode(node);
            parseInfix(node.leftChild, restEquation);
        } else if (isNumber(token)) {
            digits = collectFirstNumberDigits(equation);
            restEquation = equation.substring(digits.length());
            if (isRoot) {
                // At the root a number becomes the left operand and the root reads the operator.
                node.leftChild = new ParseNode(node);
                node.leftChild.token = digits;
                parseInfix(node, restEquation);
                return;
            }
            // Below the root, a number fills the cursor node itself, and parsing resumes at the
            // parent, which then expects an operator or ')'.
            node.token = digits;
            getLogger().v(TAG, "  isNumber, back to parent");
            parseInfix(node.parent, restEquation);
            return;
        } else if (isOperator(token)) {
            if (node.isCompleteBranch()) {
                // A finished branch becomes the left operand of the next operator.
                ParseNode leftBranch = new ParseNode(node);
                leftBranch.token = node.token;
                leftBranch.leftChild = node.leftChild;
                leftBranch.rightChild = node.rightChild;
                // The moved children must point at the new branch node, so that later climbs reach
                // it rather than the cursor.
                leftBranch.leftChild.parent = leftBranch;
                leftBranch.rightChild.parent = leftBranch;
                node.leftChild = leftBranch;
            }
            // Because a finished branch is pushed down as a left operand, operators combine
            // strictly left to right: "2+3*4" builds (2+3)*4 and evaluates to 20.
            node.token = token.toString();
            restEquation = equation.substring(1);
            getLogger().v(TAG, "  operator, decent to right child");
            node.rightChild = new ParseNode(node);
            parseInfix(node.rightChild, restEquation);
            return;
        } else if (isMatched(token, parenthesesRight)) {
            getLogger().v(TAG, token + " , does nothing");
            if (node.hasParent()) {
                purgeEmptyNode(node);
                getLogger().v(TAG, "  back to parent");
                restEquation = equation.substring(1);
                parseInfix(node.getParent(), restEquation);
                return;
            } else {
                // At the root, a ')' makes no recursive call, so parsing ends here.
                getLogger().v(TAG, "I am root, no back");
            }
        } else {
            // An unrecognized character also ends the parse, since no recursive call follows.
            getLogger().w(TAG, "unrecognized character:" + token);
        }

        getLogger().v(TAG, "this.value:" + node.getToken());
    }

    /**
     * A node with no token but some child is replaced in its parent's slot by that child, with the
     * left child preferred, removing a level left over from parentheses.
     */
    private void purgeEmptyNode(ParseNode node) {
        if (node.getToken() == null && node.hasAnyChild()) {
            // can be purged
            getLogger().v(TAG, "  I am empty");
            ParseNode myChild = null;

            if (node.leftChild != null) {
                getLogger().v(TAG, "   bridge my leftChild");
                myChild = node.leftChild;
            } else if (node.rightChild != null) {
                getLogger().v(TAG, "   bridge my rightChild");
                myChild = node.rightChild;
            }

            if (myChild != null) {
                if(node.getParent().leftChild.equals(node)) {
                    getLogger().v(TAG, "   as my parent.leftChild");
                    node.getParent().leftChild = myChild;
                } else {
                    getLogger().v(TAG, "   as my parent.rightChild");
                    node.getParent().rightChild = myChild;
                }
            } else {
                getLogger().v(TAG, "  I have no child");
            }
        }
    }

    /**
     * Returns 0 for a node that lacks an operator or either child.
     */
    private int doCalculation(ParseNode node) {
        int result = 0;

        getLogger().v(TAG, "doCalculation()");
        boolean isCompleteTree = node.isCompleteBranch();
        if (isCompleteTree) {
            Character operator = node.token.charAt(0);
            getLogger().v(TAG, " -> use operator: [" + operator + "]");
            result = compute(operator, node.leftChild.getValue(), node.rightChild.getValue());
        }

        return result;
    }

    /**
     * Integer arithmetic: '/' truncates toward zero and throws ArithmeticException on a zero
     * divisor, results overflow by wrapping, and any other character gives 0.
     */
    public static int compute(Character operator, int leftValue, int rightValue) {
        int result = 0;
        if (isMatched(optDivide, operator)) {
            result = leftValue / rightValue;
        } else if (isMatched(optMultiply, operator)) {
            result = leftValue * rightValue;
        } else if (isMatched(optPlus, operator)) {
            result = leftValue + rightValue;
        } else if (isMatched(optSubtract, operator)) {
            result = leftValue - rightValue;
        }
        return result;
    }

    /**
     * Returns the leading run of ASCII digits: "12+3" gives "12", and input starting with a
     * non-digit gives "".
     */
    public static String collectFirstNumberDigits(String equation) {
        String digits = "";
        Character token;
        int len = equation.length();

        for (int digitIndex = 0; digitIndex < len; digitIndex++) {
            token = equation.charAt(digitIndex);
            if (!isNumber(token)) {
                break;
            }
            digits = digits + token;
        }

        return digits;
    }

    public static boolean isOperator(Character token) {
        return isMatched(token, optMultiply) ||
                isMatched(token, optDivide) ||
                isMatched(token, optPlus) ||
                isMatched(token, optSubtract);
    }

    /**
     * Compares character values, not Character references.
     */
    public static boolean isMatched(Character lc, Character rc) {
        return lc.compareTo(rc) == 0;
    }

    public static boolean isNumber(Character token) {
        return ('0' <= token) && ('9' >= token);
    }
}
