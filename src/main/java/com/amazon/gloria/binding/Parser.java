/*
 * Recursive-descent parser that turns expression text into a tree of Node objects or plain
 * constants (Double, String, Boolean, Dimension or null). Operator precedence comes from the call
 * chain ternary, logicOr, logicAnd, equality, compare, expression, term, signed, factor, where
 * each level loops to build left-associative binary nodes. Every level shares one Lexer and moves
 * it forward only through accept and acceptTerminal, so a token is consumed only when it matches.
 * parseEmbedded splits text around "@{...}" substitutions and joins the pieces with AddNode, while
 * escapeForEmbedding rewrites such text as one parenthesized expression of quoted literals and
 * substitutions joined by '+'.
 */
package com.amazon.gloria.binding;

import com.amazon.gloria.property.PropertyException;

public class Parser
{

    /**
     * Requires the whole string to be one expression; any trailing token makes expect(Lexer.END)
     * throw.
     */
    public static Object parse(String s) throws PropertyException {
        return new Parser(s).parse();
    }

    /**
     * An empty string, or text without any "@{", returns null; a single substitution with no
     * surrounding text returns that sub-expression unwrapped.
     */
    public static Object parseEmbedded(String s) throws PropertyException {
        Object expr = null;
        int pos = 0;

        // s is cut down as parsing proceeds, so the full text and the running offset pos are what
        // the nodes receive for error positions.
        String orig = s;
        while(s.length() > 0) {
            int idx = s.indexOf("@{");
            if(idx == -1) {
                if(expr != null) {
                    // Appends the literal text left after the last substitution.
                    expr = new Node.AddNode(orig, pos, expr, s);
                }
                break;
            }

            // For "a@{x}b", the literal "a" is taken first, then x is parsed, and finally "b" is
            // appended, giving AddNode(AddNode("a", x), "b").
            if(idx > 0) {
                String literal = s.substring(0,idx);
                if(expr == null) {
                    expr = literal;
                }
                else {
                    expr = new Node.AddNode(orig, pos, expr, literal);
                }
                s = s.substring(idx);
                pos += idx;
            }

            // Drops the "@{" marker so the sub-parser starts at the expression itself.
            s = s.substring(2);
            pos += 2;
            // A fresh parser per substitution reads only up to its closing '}', and its lexer
            // reports how much of s it consumed.
            Parser p = new Parser(s);
            Object subExpr = p.parseSubstring();
            if(expr == null)
                expr = subExpr;
            else
                expr = new Node.AddNode(orig, pos, expr, subExpr);
            s = s.substring(p.parsedLength());
            pos += p.parsedLength();
        }
        return expr;
    }
    
    /**
     * For "ab@{x}c" the result is "('ab'+(x)+'c')", and an empty string becomes "('')".
     */
    public static String escapeForEmbedding(String s) {
        StringBuffer sb = new StringBuffer();

        sb.append('(');

        int size = s.length();

        if(size == 0) {
            sb.append("''");
        }
        else {
            int cur = 0;
            do {
                // Each call handles one literal run plus at most one following substitution and
                // returns where the next call should start.
                cur = escapeSubstring(s, cur, size, sb);
            } while(cur < size);
        }

        sb.append(')');
        return sb.toString();
    }
    
    private Parser(String s) {
        mLexer = new Lexer(s);
    }

    private Object parse() throws PropertyException {
        Object expr = ternary();
        expect(Lexer.END);
        return expr;
    }

    /**
     * Same as parse, except the expression must end at '}' rather than at the end of the input.
     */
    private Object parseSubstring() throws PropertyException {
        Object expr = ternary();
        expect('}');
        return expr;
    }

    private int parsedLength() {
        return mLexer.parsedLength();
    }
    
    /**
     * A conditional and a chain of token-139 nodes are mutually exclusive at this level, and both
     * branches are logicOr, so a nested conditional needs parentheses.
     */
    private Object            ternary() throws PropertyException    {
        Object conditional = logicOr();

        if(accept('?'))
        {
            // The offset is recorded right after '?' is consumed, before parsing the branches
            // moves the lexer on.
            int offset = mLexer.offset();
            Object trueValue = logicOr();
            expect(':');
            Object falseValue = logicOr();

            conditional = new Node.ConditionalNode(mLexer.string(), offset, conditional, trueValue, falseValue);
        }
        else
        {
            // Arguments are evaluated left to right, so the offset is taken after the operator is
            // consumed but before the right operand is parsed.
            while(accept(139))
                conditional = new Node.NullCoalesceNode(mLexer.string(), mLexer.offset(), conditional, logicOr());
        }

        return conditional;
    }
    
    /**
     * The loop makes the operator left-associative: a chain of three operands becomes Or(Or(a, b),
     * c).
     */
    private Object            logicOr() throws PropertyException    {
        Object logicalOr = logicAnd();
        while(accept(134))
            logicalOr = new Node.LogicalOrNode(mLexer.string(), mLexer.offset(), logicalOr, logicAnd());
        return logicalOr;
    }
    
    private Object            logicAnd() throws PropertyException    {
        Object logicalAnd = equality();
        while(accept(133))
            logicalAnd = new Node.LogicalAndNode(mLexer.string(), mLexer.offset(), logicalAnd, equality());
        return logicalAnd;
    }
    
    private Object            equality() throws PropertyException    {
        Object equality = compare();
        while(true)
        {
            if(accept(138))
                equality = new Node.NotEqualNode(mLexer.string(), mLexer.offset(), equality, compare());
            else if(accept(137))
                equality = new Node.EqualNode(mLexer.string(), mLexer.offset(), equality, compare());
            else
                break;
        }
        return equality;
    }
    
    /**
     * Operands are additive expressions, so comparisons bind looser than '+' and '-' but tighter
     * than equality.
     */
    private Object            compare() throws PropertyException    {
        Object compare = expression();
        while(true)
        {
            if(accept(135))
                compare = new Node.LessEqualNode(mLexer.string(), mLexer.offset(), compare, expression());
            else if(accept(136))
                compare = new Node.GreaterEqualNode(mLexer.string(), mLexer.offset(), compare, expression());
            else if(accept('<'))
                compare = new Node.LessThanNode(mLexer.string(), mLexer.offset(), compare, expression());
            else if(accept('>'))
                compare = new Node.GreaterThanNode(mLexer.string(), mLexer.offset(), compare, expression());
            else
                break;
        }
        return compare;
    }
    
    /**
     * For 1-2-3 the loop builds Subtract(Subtract(1, 2), 3), keeping the left-to-right result of
     * -4.
     */
    private Object            expression() throws PropertyException    {
        Object expression = term();
        while(true)
        {
            if(accept('+'))
                expression = new Node.AddNode(mLexer.string(), mLexer.offset(), expression, term());
            else if(accept('-'))
                expression = new Node.SubtractNode(mLexer.string(), mLexer.offset(), expression, term());
            else
                break;
        }
        return expression;
    }
    
    private Object            term() throws PropertyException     {
        Object term = signed();
        while(true)
        {
            if(accept('*'))
                term = new Node.MultiplyNode(mLexer.string(), mLexer.offset(), term, signed());
            else if(accept('/'))
                term = new Node.DivideNode(mLexer.string(), mLexer.offset(), term, signed());
            else if(accept('%'))
                term = new Node.ModulusNode(mLexer.string(), mLexer.offset(), term, signed());
            else
                break;
        }
        return term;
    }
    
    /**
     * Only one sign is read here because factor, not signed, is called next, so "--x" fails inside
     * factor.
     */
    private Object            signed() throws PropertyException
    {
        Object signed;

        if(accept('+'))
        {
            signed = factor();
        }
        else if(accept('-'))
        {
            Object factor = factor();

            // A negated number literal is folded straight into a negative Double; anything else,
            // including a Dimension literal, becomes a NegateNode.
            if(factor instanceof Double)
            {
                signed = Double.valueOf(-((Double)factor).doubleValue());
            }
            else
                signed = new Node.NegateNode(mLexer.string(), mLexer.offset(), factor);
        }
        else
        {
            // Runs of '!' collapse by parity: "!!!x" counts 3 and gives NotNode(x), and "!!x"
            // gives BooleanNode(x).
            int exclamationCount = 0;
            while(accept('!'))
                exclamationCount++;

            if(exclamationCount == 0)
            {
                signed = factor();
            }
            else
            {
                if(exclamationCount % 2 == 1)
                    signed = new Node.NotNode(mLexer.string(), mLexer.offset(), factor());
                else
                    signed = new Node.BooleanNode(mLexer.string(), mLexer.offset(), factor());
            }
        }

        return signed;
    }
    
    private Object            factor() throws PropertyException    {
        Object f;
        if(accept('('))
        {
            f = ternary();
            expect(')');
        }
        else
        {
            // Number literal, optionally followed by a unit
            f = acceptTerminal(Lexer.NUMBER);
            if(f != null)
            {
                Object unit = acceptTerminal(Lexer.IDENTIFIER);

                if(unit != null)    // Dimension literal
                {
                    // The number is narrowed to float for the Dimension, and any identifier that
                    // is not a key of sDimensionConstants is an error.
                    if(Dimension.sDimensionConstants.containsKey(unit))
                        f = new Dimension(((Double)f).floatValue(), Dimension.sDimensionConstants.get(unit));
                    else
                        throw PropertyException.create("Number can only be followed by a dimensional unit",
                                mLexer.string(), mLexer.offset());
                }
            }
            else
            {
                // String literals are returned as plain values and take no tail of field or index
                // accesses.
                f = acceptTerminal(Lexer.STRING);
                if(f == null)
                {
                    // An attribute token becomes an AttributeNode that may be followed by '.' or
                    // '[' accesses.
                    f = acceptTerminal(Lexer.ATTRIBUTE);
                    if(f != null)
                        f = tail(new Node.AttributeNode(mLexer.string(), mLexer.offset(), (String)f));
                    else
                        f = element();
                }
            }
        }
        return f;
    }
    
    /**
     * The keywords true, false and null become constants with no tail; a name followed by '(' is a
     * function call, and any other name is a symbol.
     */
    private Object            element() throws PropertyException    {
        String name    = (String)expectTerminal(Lexer.IDENTIFIER);
        Object e = null;
        if(name.equals("true"))
            e = Boolean.valueOf(true);
        else if(name.equals("false"))
            e = Boolean.valueOf(false);
        else if(name.equals("null"))
            e = null;
        else if(accept('('))
            e = new Node.FunctionNode(mLexer.string(), mLexer.offset(), name, list());
        else
            e = tail(new Node.SymbolNode(mLexer.string(), mLexer.offset(), name));
        return e;
    }
    
    /**
     * "()" gives an empty list, while a trailing comma as in "f(a,)" throws because ternary finds
     * no operand.
     */
    private Node.ListNode            list() throws PropertyException    {
        Node.ListNode l = new Node.ListNode(mLexer.string(), mLexer.offset());
        if(!accept(')'))
        {
            do
            {
                l.add(ternary());
            }
            while(accept(','));
            expect(')');
        }
        return l;
    }
    
    /**
     * Index expressions are parsed with expression(), so a comparison or logical operator inside
     * brackets needs its own parentheses.
     */
    private Object            tail(Node lvalue) throws PropertyException    {
        while(true)
        {
            if(accept('.'))
                lvalue = new Node.FieldAccessNode(mLexer.string(), mLexer.offset(), lvalue, (String)expectTerminal(Lexer.IDENTIFIER));
            else if(accept('['))
            {
                lvalue = new Node.ArrayAccessNode(mLexer.string(), mLexer.offset(), lvalue, expression());
                expect(']');
            }
            else
                break;
        }
        return lvalue;
    }
    
    /**
     * The lexer moves forward only on a match, which lets callers try several token types in turn.
     */
    private boolean            accept(int type)
    {
        boolean accepted;
        if(mLexer.type() == type)
        {
            mLexer.nextToken();
            accepted = true;
        }
        else
            accepted = false;
        return accepted;
    }
    
    /**
     * A null return means no match, so this relies on matched tokens carrying non-null values.
     */
    private Object            acceptTerminal(int type)
    {
        Object t;
        if(mLexer.type() == type)
        {
            t = mLexer.value();
            mLexer.nextToken();
        }
        else
            t = null;
        return t;
    }

    private void            expect(int type) throws PropertyException
    {
        if(!accept(type))
            throw PropertyException.create("Expected to find " + Lexer.typeToString(type), mLexer.string(), mLexer.offset());
    }

    private Object            expectTerminal(int type) throws PropertyException
    {
        Object t = acceptTerminal(type);
        if(t == null)
            throw PropertyException.create("Expected to find " + Lexer.typeToString(type), mLexer.string(), mLexer.offset());
        return t;
    }

    /**
     * Literal text is quoted, and a quote gets a backslash only when an even number of backslashes
     * comes before it. For example "it's" becomes 'it\'s', while "a\'b" is copied unchanged
     * because its quote is already escaped.
     */
    private static int escapeSubstring(String s, int cur, int size, StringBuffer sb) {
        // Capture literal characters first, until reaching the end or a substitution start
        int endl = s.indexOf("@{", cur);
        int i;
        if(endl < 0)
            endl = size;
        if(endl > cur) {
            // A length above 1 means something follows the opening '(', so a '+' separator is
            // needed.
            if(sb.length() > 1)
                sb.append('+');
            sb.append('\'');
            int backslashCount = 0;
            for(i = cur; i < endl; i++) {
                char c = s.charAt(i);
                if(c == '\'' && backslashCount == 0) {
                    sb.append('\\');
                }
                sb.append(c);
                if(c == '\\') {
                    backslashCount = (backslashCount + 1) % 2;
                }
                else {
                    backslashCount = 0;
                }
            }
            sb.append('\'');
            i = endl;
        }
        else
            i = endl;

        // Skips the "@{"; when the literal ran to the end, cur passes size and the else branch
        // finishes.
        cur = i + 2;
        if(cur < size) {
            if(sb.length() > 1)
                sb.append('+');
            sb.append('(');
            for(i = cur; i < size; i++) {
                char c = s.charAt(i);
                if(c == '}') {
                    sb.append(')');
                    cur = i + 1;
                    break;
                }

                sb.append(c);
                // Quoted strings inside a substitution are copied whole, so a '}' within quotes
                // does not close it.
                if(c == '\'' || c == '"')
                    i = escapeToQuote(s, i + 1, size, c, sb);
            }
            // No closing brace: close the substitution and consume the rest
            if(i >= size) {
                sb.append(')');
                cur = size;
            }
        }
        else {
            cur = size;
        }
        return cur;
    }

    /**
     * Copies characters up to and including the first quote not escaped by an odd run of
     * backslashes, and returns that quote's index so the caller's i++ moves past it.
     */
    private static int escapeToQuote(String s, int cur, int size, char quote, StringBuffer sb) {
        int i;
        int backslashCount = 0;
        for(i = cur; i < size; i++) {
            char c = s.charAt(i);
            sb.append(c);
            if(c == quote && backslashCount == 0)
                break;
            if(c == '\\') {
                backslashCount = (backslashCount + 1) % 2;
            }
            else {
                backslashCount = 0;
            }
        }
        // An unterminated quote gets a closing quote so the output stays balanced, and size is
        // returned.
        if(i == size)
            sb.append(quote);
        return i;
    }
    
    /**
     * The parser's only state, created once per Parser and advanced by every parsing method.
     */
    private Lexer    mLexer;
}
