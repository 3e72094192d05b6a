/*
 * Feeds a fixed list of fully parenthesised infix arithmetic expressions to one ParsingTree, one
 * at a time, with a DeviceLogger attached. Any output goes to that logger, and no result is
 * checked.
 */
package mk.advanced.computing.test.android;

import mk.advanced.computing.algorithm.ParsingTree;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.android.DeviceLogger;

public class TesterParsingTree extends TesterBasic {

    public static void selfTest() {
        // The case reads no context, so null is passed.
        new CalculationParsing().selfTest(null);
    }

    public static class CalculationParsing implements ISelfTest {
        @Override
        public void selfTest(Object context) {
            // The expressions grow in nesting depth. They mix spacing, redundant parentheses such
            // as ((666 - 665)), and all four operators, division included.
            final String[] EQUATION_INFIX = new String[] {
                    "((3+2)*5)",
                    "( ( 3 + 6 ) * 5 ) ",
                    "((7+3)*(20-7))",
                    "(((17+13)*(20-19))+(666-665))",
                    "( ( (17+13) * (20-18) ) + (666 - 665) ) ",
                    "( ( (17+13) * (20-18) ) + ((666 - 665)) ) ",
                    "( ((317+23) * (5-21)) / 2 )",
                    "((((317+23) * (5-21)) / 2 ) * 10)",
                    "(((((317+23) * (5-21)) / 2) * 10) / 100)",
                    "((((((317+23) * (5-21)) / 2 ) * 10) / 1000) + 111)",
                    "( 16 + ((((((317+23) * (5-21)) / 2 ) * 10) / 1000) + 111))",
            };

            ParsingTree parsingTree = new ParsingTree();
            // The logger is set once before the loop, and the same parser instance handles every
            // expression.
            parsingTree.setLogger(new DeviceLogger());

            for (int i=0; i < EQUATION_INFIX.length; i++) {
                parsingTree.parseInfixExpression(EQUATION_INFIX[i]);
            }
        }
    }

}
