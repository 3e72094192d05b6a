package mk.advanced.computing.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import mk.advanced.computing.util.android.DeviceLogger;

@RunWith(RobolectricTestRunner.class)
public class ExpressionJobsTest {

    @Test
    public void convertsEvaluatesAndParsesExpressions() {
        ExpressionConvert converter = new ExpressionConvert();
        String postfix = converter.getPostfix(" 2 + (-3 - -6) * -5 ");
        // A minus at the start or after an operator is a sign and stays with its number; every
        // token, the last included, is followed by a space.
        assertEquals("2 -3 -6 - -5 * + ", postfix);
        // 2 + (-3 - -6) * -5 = 2 + 3 * -5 = -13.
        assertEquals(-13, converter.evaluatePostfix(postfix));

        final ArrayList<String> logged = new ArrayList<>();
        ParsingTree tree = new ParsingTree();
        tree.setLogger(new DeviceLogger() {
            @Override
            public void d(String tag, String msg) {
                logged.add(msg);
            }
        });
        tree.parseInfixExpression("( ((317+23) * (5 - 21)) / 2 )");
        // (317 + 23) * (5 - 21) / 2 = 340 * -16 / 2 = -2720.
        assertTrue(logged.toString(), logged.contains("calculation of equation:-2720"));
        tree.parseInfixExpression("1+2+3");
        assertTrue(logged.toString(), logged.contains("calculation of equation:6"));
    }

    @Test
    public void minusAfterParenthesisIsAnOperator() {
        ExpressionConvert converter = new ExpressionConvert();
        // After ")" a minus subtracts: 3 - 3 = 0.
        assertEquals(0, converter.evaluatePostfix(converter.getPostfix("(1+2)-3")));
        assertEquals(5, converter.evaluatePostfix(converter.getPostfix("(8)-3")));
        // -3 + (-6 * -5) = -3 + 30 = 27.
        assertEquals(27, converter.evaluatePostfix(converter.getPostfix(" -3 + -6 * -5 ")));
    }

    @Test
    public void blankExpressionConvertsToNothing() {
        ExpressionConvert converter = new ExpressionConvert();
        // Empty parentheses give an empty postfix, and a blank one evaluates to 0.
        assertEquals("", converter.getPostfix("()"));
        assertEquals(0, converter.evaluatePostfix(converter.getPostfix("   ")));
    }
}
