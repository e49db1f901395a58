/*
 * Evaluates parsed expressions recursively. Each node calls eval on its operands, which evaluates
 * child nodes and passes constants through unchanged. Values read from the data lose
 * JSONObject.NULL, so a missing field and a JSON null both become null. Arithmetic and ordering
 * accept only Numbers, conditions accept only Booleans or null, and any other value raises the
 * node's PropertyException, which points at its offset in the source text. The data object must
 * not be null when a node reads a field from it.
 */
package com.amazon.gloria.binding;

import com.amazon.gloria.IScriptFunction;
import com.amazon.gloria.property.PropertyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An expression tree built by Parser. Operands are Nodes or constants (Double, String, Boolean,
 * null, Dimension). Numbers compute as Double; a condition is a Boolean, with null as false.
 * Errors raise a PropertyException pointing at the node's offset in orig.
 */
public abstract class Node {
    /**
     * The whole source text and this node's position in it, kept only for error messages.
     */
    protected final String mOrig;
    protected final int mOffset;

    protected Node(String orig, int offset) {
        mOrig = orig;
        mOffset = offset;
    }

    public abstract Object evaluate(JSONObject data, IAttributes attrs);

    protected static Object eval(Object operand, JSONObject data, IAttributes attrs) {
        return operand instanceof Node ? ((Node) operand).evaluate(data, attrs) : operand;
    }

    /**
     * JSON null read from the data becomes null.
     */
    protected static Object fromJson(Object value) {
        // Without this step, a JSON null would pass ?? unchanged and would fail the checks in
        // bool.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * This returns the exception rather than throwing it, so callers write "throw error(...)" and
     * the compiler sees the path end.
     */
    protected PropertyException error(String message) {
        return PropertyException.create(message, mOrig, mOffset);
    }

    protected double number(Object value) {
        // null and Strings are rejected. Any Number is accepted, so an Integer 3 from the data
        // computes as 3.0.
        if (!(value instanceof Number)) {
            throw error("Expected a number, found " + value);
        }
        return ((Number) value).doubleValue();
    }

    protected boolean bool(Object value) {
        // Only null or a Boolean is accepted, so a number such as 0 used as a condition is an
        // error, not false.
        if (value != null && !(value instanceof Boolean)) {
            throw error("Expected a boolean, found " + value);
        }
        return value != null && (Boolean) value;
    }

    /**
     * Text of a value when joined; a whole Double prints without a fraction.
     */
    protected static String text(Object value) {
        // A whole Double under 1e15 prints without a fraction, so 3.0 gives "3" and 2.5 gives
        // "2.5". Larger whole values print in Java's exponent form, and null prints as "null".
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * Two operands, evaluated by apply(left, right) unless the subclass overrides evaluate.
     */
    abstract static class BinaryNode extends Node {
        protected final Object mLeft;
        protected final Object mRight;

        protected BinaryNode(String orig, int offset, Object left, Object right) {
            super(orig, offset);
            mLeft = left;
            mRight = right;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // Both sides are always evaluated, left first. The nodes that must short-circuit
            // override evaluate instead.
            return apply(eval(mLeft, data, attrs), eval(mRight, data, attrs));
        }

        /**
         * A subclass that overrides neither apply nor evaluate yields null.
         */
        protected Object apply(Object left, Object right) {
            return null;
        }
    }

    /**
     * Adds numbers, or joins text when either side is a String.
     */
    public static class AddNode extends BinaryNode {
        public AddNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            // For example, "a" + 1 gives "a1" and 1 + 2 gives 3.0. null + "x" gives "nullx", but
            // null + 1 is an error because neither side is a String.
            if (left instanceof String || right instanceof String) {
                return text(left) + text(right);
            }
            return number(left) + number(right);
        }
    }

    public static class SubtractNode extends BinaryNode {
        public SubtractNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return number(left) - number(right);
        }
    }

    public static class MultiplyNode extends BinaryNode {
        public MultiplyNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return number(left) * number(right);
        }
    }

    public static class DivideNode extends BinaryNode {
        public DivideNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            // This is double division, so dividing by zero gives Infinity or NaN rather than an
            // error.
            return number(left) / number(right);
        }
    }

    public static class ModulusNode extends BinaryNode {
        public ModulusNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            // Java's floating remainder keeps the sign of the left side, so -7 % 3 gives -1.0.
            return number(left) % number(right);
        }
    }

    /**
     * Negates a number or a Dimension.
     */
    public static class NegateNode extends Node {
        private final Object mOperand;

        public NegateNode(String orig, int offset, Object operand) {
            super(orig, offset);
            mOperand = operand;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            Object value = eval(mOperand, data, attrs);
            if (value instanceof Dimension) {
                // The unit is kept, so only the number's sign changes.
                return new Dimension(-((Dimension) value).value, ((Dimension) value).unitType);
            }
            return -number(value);
        }
    }

    public static class NotNode extends Node {
        private final Object mOperand;

        public NotNode(String orig, int offset, Object operand) {
            super(orig, offset);
            mOperand = operand;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // A null operand counts as false, so its negation is true.
            return !bool(eval(mOperand, data, attrs));
        }
    }

    /**
     * The operand as a Boolean (an even run of '!').
     */
    public static class BooleanNode extends Node {
        private final Object mOperand;

        public BooleanNode(String orig, int offset, Object operand) {
            super(orig, offset);
            mOperand = operand;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            return bool(eval(mOperand, data, attrs));
        }
    }

    public static class ConditionalNode extends Node {
        private final Object mCondition;
        private final Object mTrueValue;
        private final Object mFalseValue;

        public ConditionalNode(String orig, int offset, Object condition, Object trueValue, Object falseValue) {
            super(orig, offset);
            mCondition = condition;
            mTrueValue = trueValue;
            mFalseValue = falseValue;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // Only the chosen branch is evaluated, so the other one may hold a value that would
            // fail.
            return eval(bool(eval(mCondition, data, attrs)) ? mTrueValue : mFalseValue, data, attrs);
        }
    }

    /**
     * The left value, or the right one when the left is null.
     */
    public static class NullCoalesceNode extends BinaryNode {
        public NullCoalesceNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            Object left = eval(mLeft, data, attrs);
            // Only null falls through to the right side. false, 0 and "" are kept, and a missing
            // data field counts as null.
            return left != null ? left : eval(mRight, data, attrs);
        }
    }

    public static class LogicalOrNode extends BinaryNode {
        public LogicalOrNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // The right side is neither evaluated nor type-checked when the left is true.
            return bool(eval(mLeft, data, attrs)) || bool(eval(mRight, data, attrs));
        }
    }

    public static class LogicalAndNode extends BinaryNode {
        public LogicalAndNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // The right side is skipped when the left is false.
            return bool(eval(mLeft, data, attrs)) && bool(eval(mRight, data, attrs));
        }
    }

    /**
     * Numbers are equal by value, whatever their class; other values by equals.
     */
    public static class EqualNode extends BinaryNode {
        public EqualNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return equal(left, right);
        }

        static boolean equal(Object left, Object right) {
            if (left instanceof Number && right instanceof Number) {
                // Compares numbers across classes, so an Integer 1 from the data equals the
                // literal 1.0. null equals only null, and "1" never equals 1.
                return ((Number) left).doubleValue() == ((Number) right).doubleValue();
            }
            return Objects.equals(left, right);
        }
    }

    public static class NotEqualNode extends BinaryNode {
        public NotEqualNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return !EqualNode.equal(left, right);
        }
    }

    public static class LessThanNode extends BinaryNode {
        public LessThanNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            // Ordering works only on numbers; Strings cannot be compared with it.
            return number(left) < number(right);
        }
    }

    public static class LessEqualNode extends BinaryNode {
        public LessEqualNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return number(left) <= number(right);
        }
    }

    public static class GreaterThanNode extends BinaryNode {
        public GreaterThanNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return number(left) > number(right);
        }
    }

    public static class GreaterEqualNode extends BinaryNode {
        public GreaterEqualNode(String orig, int offset, Object left, Object right) {
            super(orig, offset, left, right);
        }

        @Override
        protected Object apply(Object left, Object right) {
            return number(left) >= number(right);
        }
    }

    /**
     * A value from the attributes ("@name").
     */
    public static class AttributeNode extends Node {
        private final String mName;

        public AttributeNode(String orig, int offset, String name) {
            super(orig, offset);
            mName = name;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // A name the attributes do not hold gives null rather than an error.
            return attrs.get(mName);
        }
    }

    /**
     * A field of the bound data object.
     */
    public static class SymbolNode extends Node {
        private final String mName;

        public SymbolNode(String orig, int offset, String name) {
            super(orig, offset);
            mName = name;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // A missing field gives null.
            return fromJson(data.opt(mName));
        }
    }

    /**
     * "object.field" on a JSONObject.
     */
    public static class FieldAccessNode extends Node {
        private final Object mObject;
        private final String mField;

        public FieldAccessNode(String orig, int offset, Object object, String field) {
            super(orig, offset);
            mObject = object;
            mField = field;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            Object object = eval(mObject, data, attrs);
            // A null parent raises an error, so a.b fails when a is missing instead of giving
            // null.
            if (!(object instanceof JSONObject)) {
                throw error("Expected an object for field " + mField + ", found " + object);
            }
            return fromJson(((JSONObject) object).opt(mField));
        }
    }

    /**
     * "array[number]" on a JSONArray or "object[string]" on a JSONObject.
     */
    public static class ArrayAccessNode extends BinaryNode {
        public ArrayAccessNode(String orig, int offset, Object object, Object index) {
            super(orig, offset, object, index);
        }

        @Override
        protected Object apply(Object object, Object index) {
            if (object instanceof JSONArray && index instanceof Number) {
                // The index is truncated, so 1.9 reads item 1, and an index out of range gives
                // null.
                return fromJson(((JSONArray) object).opt(((Number) index).intValue()));
            }
            if (object instanceof JSONObject && index instanceof String) {
                return fromJson(((JSONObject) object).opt((String) index));
            }
            throw error("Cannot index " + object + " with " + index);
        }
    }

    /**
     * Calls the IScriptFunction that the attributes hold under the name.
     */
    public static class FunctionNode extends Node {
        private final String mName;
        private final ListNode mArgs;

        public FunctionNode(String orig, int offset, String name, ListNode args) {
            super(orig, offset);
            mName = name;
            mArgs = args;
        }

        @Override
        public Object evaluate(JSONObject data, IAttributes attrs) {
            // The function is looked up again on every evaluation, and all of its arguments are
            // evaluated before the call.
            Object function = attrs.get(mName);
            if (!(function instanceof IScriptFunction)) {
                throw error("Unknown function " + mName);
            }
            return ((IScriptFunction) function).callWithResult(mArgs.evaluate(data, attrs));
        }
    }

    /**
     * Function arguments; evaluates to an Object[] of their values.
     */
    public static class ListNode extends Node {
        private final List<Object> mItems = new ArrayList<>();

        public ListNode(String orig, int offset) {
            super(orig, offset);
        }

        public void add(Object item) {
            mItems.add(item);
        }

        @Override
        public Object[] evaluate(JSONObject data, IAttributes attrs) {
            // The values come out in argument order, each one evaluated with the same data and
            // attributes.
            Object[] values = new Object[mItems.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = eval(mItems.get(i), data, attrs);
            }
            return values;
        }
    }
}
