/*
 * Feeds fixed arithmetic expressions through ExpressionConvert. For each one it logs the infix
 * string, the postfix form returned by getPostfix, and the value that evaluatePostfix returns for
 * that postfix. One converter instance serves every expression, and nothing is compared with an
 * expected value, so correctness has to be read from the log.
 */
package mk.advanced.computing.test.android;

import mk.advanced.computing.algorithm.ExpressionConvert;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceLogger;

/**
 * Tester for class ExpressionConvert
 */
public class TesterExpressionConvert extends TesterBasic {
    private final static String TAG = TesterExpressionConvert.class.getSimpleName();

    /**
     * Test infix to postfix
     * 0. Test Equations of Arithmetic expression
     */
    public static void selfTest() {
        // Passes null as the context, which EquationTest never reads.
        new EquationTest().selfTest(null);
    }

    /**
     * Equations of Arithmetic expression test
     */
    public static class EquationTest implements ISelfTest {
        @Override
        public void selfTest(Object context) {
            // Fully parenthesised expressions, some with extra spaces or doubled parentheses; for
            // example, "((3+2)*5)" has the arithmetic value 25.
            String EQUATION_INFIX[] = new String[]{
                    "((3+2)*5)",
                    "( ( 3 + 6 ) * 5 ) ",
                    "((7+3) * (20 - 7))",
                    "(((17 + 13)*(20 - 19))+(666 - 665))",
                    "( ( (17+13) * (20-18) ) + (666 - 665) ) ",
                    "( ( (17+13) * (20-18) ) + ((666 - 665)) ) ",
                    "( ((317+23) * (5 - 21)) / 2 )",
                    "((((317+23) * (5 - 21)) / 2 ) * 10)",
                    "(((((317+23) * (5 - 21)) / 2) * 10) / 100)",
                    "((((((317+23) * (5 - 21)) / 2 ) * 10) / 1000) + 111)",
                    "( 16 + ((((((317+23) * (5-21)) / 2 ) * 10) / 1000) + 111))",
            };
            // Several entries still contain parentheses. The list mostly exercises precedence and
            // unary minus; for example, " -3 + -6 * -5 " equals 27 when * binds tighter and each
            // minus sign belongs to its number.
            String EQUATION_INFIX_NO_PARENTHESES[] = new String[]{
                    " -3 + -6 * -5 ",
                    " 2 + -3 - -6 * -5 ",
                    " 2 + (-3 - -6) * -5 ",
                    " 210 + (-13 - -26) * -5 / 2 ",
                    " 1 * 210 + (-13 - -26) * -5 / 2 ",
                    " 1 * 1 * 210 + (-13 - -26) * -5 / 2 ",
                    " 3 + 6 * 5 ",
                    " 13 + 16 * 15 ",
                    " 1 * 2 + 3 * 4 ",
                    " 1 * 2 + 3 * 4 - 6 * 7 + 8 * 9 ",
                    "1+2+3+4*5*6+7",
                    "9999 - 12 - 23 / 34 + 45 * 55 * 66 + 777",
                    " 223 + 516 * 1042 + 5 ",
                    "((7+3)*(20-7))",
                    "6+4+10/2+7*100-(20-11)",
            };

            String expressionInfix;
            String expressionPostfix;
            // Lines here go through the shared TesterBasic logger, while the converter gets its
            // own DeviceLogger.
            ILog log = getLogger();
            ExpressionConvert converter = new ExpressionConvert();
            converter.setLogger(new DeviceLogger());

            // Basic Expression
            for (int i = 0; i < EQUATION_INFIX.length; i++) {
                expressionInfix = EQUATION_INFIX[i];
                log.d(TAG, "convert :" + expressionInfix);
                // infix to postfix
                expressionPostfix = converter.getPostfix(expressionInfix);
                log.d(TAG, "  convert result:" + expressionPostfix);
                // Evaluates the converted string, not the infix input, so a conversion error shows
                // up as a wrong value on this line.
                log.d(TAG, "  postfix evaluate:" + converter.evaluatePostfix(expressionPostfix));
            }

            // Advanced Expression
            for (int i = 0; i < EQUATION_INFIX_NO_PARENTHESES.length; i++) {
                expressionInfix = EQUATION_INFIX_NO_PARENTHESES[i];

                log.d(TAG, "convert " + expressionInfix);
                // infix to postfix
                expressionPostfix = converter.getPostfix(expressionInfix);
                log.d(TAG, " convert result:" + expressionPostfix);
                log.d(TAG, " postfix evaluate:" + converter.evaluatePostfix(expressionPostfix));
            }
        }
    }
}
