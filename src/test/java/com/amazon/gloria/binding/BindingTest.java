/*
 * Tests the binding expression language. Parser.parse turns an expression into either a constant
 * or a Node, and a Node evaluates against a JSON data object and an attribute lookup.
 * Binding.create turns text that contains @{...} parts into a Binding. Plain identifiers read from
 * the data, names prefixed with @ read from the attributes, and functions are attributes that
 * implement IScriptFunction. Failures are PropertyException, whose message ends with a line that
 * puts a caret under the failing offset.
 */
package com.amazon.gloria.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.TypedValue;

import com.amazon.gloria.IScriptFunction;
import com.amazon.gloria.property.PropertyException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class BindingTest {
    private final Map<String, Object> mAttrs = new HashMap<>();
    /**
     * An attribute lookup backed by the map through a method reference, so an unset name gives
     * null.
     */
    private final IAttributes mAttributes = mAttrs::get;
    private final JSONObject mData = new JSONObject(
            "{'n':2,'none':null,'yes':true,'user':{'name':'Ann'},'list':[{'name':'a'},{'name':'b'}]}");

    public BindingTest() throws Exception {
        mAttrs.put("greeting", "Hello");
        mAttrs.put("user", new JSONObject("{'age':40}"));
        // 'sum' adds its arguments as doubles, so sum(1, n, 3) gives 6.0 and sum() gives 0.0.
        mAttrs.put("sum", new IScriptFunction() {
            public void call(Object... args) {}
            public Object callWithResult(Object... args) {
                double sum = 0;
                for (Object arg : args) sum += ((Number) arg).doubleValue();
                return sum;
            }
            public void close() {}
        });
    }

    private Object eval(String expression) {
        Object parsed = Parser.parse(expression);
        // parse can return a plain value such as a Dimension, which is returned without being
        // evaluated.
        return parsed instanceof Node ? ((Node) parsed).evaluate(mData, mAttributes) : parsed;
    }

    private void assertFails(String expression, String message, int caret) {
        try {
            Object result = eval(expression);
            fail(expression + " gave " + result);
        } catch (PropertyException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
            // For example, a caret of 3 expects the line "-> " followed by three spaces and "^".
            String caretLine = "-> " + new String(new char[caret]).replace('\0', ' ') + "^";
            assertTrue(e.getMessage(), e.getMessage().endsWith(System.lineSeparator() + caretLine));
        }
    }

    @Test
    public void bindsTextAgainstDataAndAttributes() {
        Binding binding = Binding.create("@{@greeting}, @{user.name} (@{@user.age + n})!");
        // The attribute 'user' and the data 'user' are separate objects: @user.age is 40, plus n =
        // 2 gives 42, while user.name reads "Ann" from the data.
        assertEquals("Hello, Ann (42)!", binding.get(mData, mAttributes));
        // Text without a substitution, and a value that is not a string, both give null instead of
        // a binding.
        assertNull(Binding.create("no substitution"));
        assertNull(Binding.create(5));
    }

    @Test
    public void operatorsKeepPrecedenceAndAssociateLeft() {
        // Arithmetic gives doubles even when the literals are integers.
        assertEquals(7.0, eval("1 + 2 * 3"));
        assertEquals(9.0, eval("(1 + 2) * 3"));
        // Subtraction groups to the left: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9.
        assertEquals(3.0, eval("10 - 4 - 3"));
        assertEquals(2.0, eval("8 / 2 / 2"));
        assertEquals(1.0, eval("7 % 3 * 1"));
        assertEquals(-2.0, eval("-n"));
        assertEquals(true, eval("1 + 1 == n && n >= 2 && n < 3 || false"));
        assertEquals(false, eval("n != 2 || 'a' == 'b' || n <= 1 || n > 2"));
    }

    @Test
    public void joinsTextAndPicksValues() {
        assertEquals("n=2", eval("'n=' + n"));
        // n / 4 is 0.5, and adding text then joins them into "0.5b".
        assertEquals("0.5b", eval("n / 4 + 'b'"));
        assertEquals("big", eval("n > 1 ? 'big' : 'small'"));
        assertEquals("small", eval("none ? 'big' : 'small'"));
        // ?? skips both null and missing values; a present value such as n = 2 passes through as
        // the integer, not as a double.
        assertEquals("d", eval("none ?? missing ?? 'd'"));
        assertEquals(2, eval("n ?? 'd'"));
        assertEquals(true, eval("!none"));
        assertEquals(false, eval("!yes"));
        assertEquals(true, eval("!!yes"));
    }

    @Test
    public void readsFieldsAndIndexes() {
        // n - 1 gives 1.0, and this double still indexes the second list element.
        assertEquals("b", eval("list[n - 1].name"));
        assertEquals("Ann", eval("user['name']"));
        // A value read from an attribute object keeps its integer type.
        assertEquals(40, eval("@user.age"));
        assertNull(eval("user.missing"));
    }

    @Test
    public void dimensionsParseAndConvert() {
        // Pixels need no DisplayMetrics (their class needs the Android runtime).
        Dimension d = (Dimension) eval("-3.4px");
        assertEquals(TypedValue.COMPLEX_UNIT_PX, d.unitType);
        // Examples of the rounding: -3.4px gives -3, 0.2px gives 1 and 0px gives 0, with no
        // DisplayMetrics passed.
        assertEquals(-3, d.toPixelSize(null));
        assertEquals(1, ((Dimension) eval("0.2px")).toPixelSize(null));
        assertEquals(0, ((Dimension) eval("0px")).toPixelSize(null));
        assertEquals(TypedValue.COMPLEX_UNIT_DIP, ((Dimension) eval("n > 1 ? 3dp : 1dp")).unitType);
        assertEquals(TypedValue.COMPLEX_UNIT_SP, Dimension.parseDimension(" 2.5sp").unitType);
        // A number with no unit still parses; the two-argument form takes the unit type to use.
        assertEquals(4.5f, Dimension.parseDimension("4.5").toFloat(null), 0);
        assertEquals(TypedValue.COMPLEX_UNIT_MM, Dimension.parseDimension("4", TypedValue.COMPLEX_UNIT_MM).unitType);
        for (String bad : new String[] {"4zz", "dp", ""}) {
            try {
                Dimension.parseDimension(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
        // Inside an expression, the same bad unit becomes a PropertyException with the caret at
        // offset 3.
        assertFails("4zz", "Number can only be followed by a dimensional unit", 3);
    }

    @Test
    public void callsFunctionFromAttributes() {
        assertEquals(6.0, eval("sum(1, n, 3)"));
        assertEquals(0.0, eval("sum()"));
        // The caret for an unknown function falls at offset 9 of this expression.
        assertFails("1 + nope(1)", "Unknown function nope", 9);
    }

    @Test
    public void escapedEmbeddingParsesToTheSameText() {
        String text = "it's @{n + 1} x@{'}'}";
        // escapeForEmbedding turns template text into one expression that evaluates to the same
        // string Binding produces, including a quoted '}' inside @{...}; empty text gives "".
        Object escaped = eval(Parser.escapeForEmbedding(text));
        assertEquals("it's 3 x}", escaped);
        assertEquals(escaped, Binding.create(text).get(mData, mAttributes));
        assertEquals("", eval(Parser.escapeForEmbedding("")));
    }

    @Test
    public void errorsPointAtTheOffendingToken() {
        assertFails("1 +", "Expected to find identifier", 3);
        assertFails("(n", "Expected to find ')'", 2);
        assertFails("n 2", "Expected to find end of input", 2);
        // An unterminated quote fails at offset 0, where the quote starts.
        assertFails("'open", "Expected to find identifier", 0);
        // Subtracting text fails with the caret at offset 4, where the text operand starts.
        assertFails("n - 'a'", "Expected a number", 4);
        try {
            Binding.create("a @{n # b");
            fail();
        } catch (PropertyException e) {
            // An unreadable character inside @{...} is reported as a missing '}' at offset 2.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Expected to find '}' at offset=2"));
        }
        // Text after the closing brace may hold what the lexer cannot read.
        assertEquals("2's #", Binding.create("@{n}'s #").get(mData, mAttributes));
        assertEquals("2 \u0663 items", Binding.create("@{n} \u0663 items").get(mData, mAttributes));
        assertEquals("2\uff13", Binding.create("@{n}\uff13").get(mData, mAttributes));
    }
}
