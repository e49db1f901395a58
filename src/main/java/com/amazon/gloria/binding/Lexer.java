/*
 * Reads one token ahead. The constructor reads the first token, and each nextToken call consumes
 * the current token and reads the next, so type(), value() and offset() always describe the token
 * the parser has not yet consumed. Tokens are tried in a fixed order: number, identifier,
 * attribute, quoted string, two-character operator, and finally the single character. Whitespace
 * between tokens is skipped and never reported.
 */
package com.amazon.gloria.binding;

/**
 * Splits an expression into tokens for Parser. A single character is its own char code; the other
 * types are -1 (end), 129 number (Double), 130 identifier, 131 quoted string, 133 to 139 the
 * two-character operators and 140 an attribute reference ("@name", value = name). A character
 * that starts no token, or a quote that is never closed, is returned as its char code, so the
 * parser rejects it rather than the lexer throwing.
 */
public class Lexer {
    static final int END = -1;
    static final int NUMBER = 129;
    static final int IDENTIFIER = 130;
    static final int STRING = 131;
    private static final int FIRST_OPERATOR = 133;
    static final int ATTRIBUTE = 140;

    /**
     * The two-character operators, in type order from 133.
     */
    private static final String[] sOperators = {"&&", "||", "<=", ">=", "==", "!=", "??"};

    private final String mString;
    /**
     * The index of the next character to read, which is just past the current token.
     */
    private int mPos;
    private int mType;
    private Object mValue;
    /**
     * The start of the current token, which the parser uses to place error messages.
     */
    private int mOffset;
    /**
     * The end of the consumed token, before any whitespace that follows it.
     */
    private int mParsedLength;

    public Lexer(String s) {
        mString = s;
        nextToken();
    }

    public int type() {
        return mType;
    }

    public Object value() {
        return mValue;
    }

    /**
     * @return the offset in string() where the current token starts
     */
    public int offset() {
        return mOffset;
    }

    public String string() {
        return mString;
    }

    /**
     * @return the length of input up to and including the last consumed token
     */
    public int parsedLength() {
        return mParsedLength;
    }

    /**
     * Consumes the current token and reads the next one.
     */
    public void nextToken() {
        // This is set before whitespace is skipped, so it marks where the previous token ended.
        // For "a + b", after "a" is consumed parsedLength() is 1.
        mParsedLength = mPos;
        int length = mString.length();
        while (mPos < length && Character.isWhitespace(mString.charAt(mPos))) {
            mPos++;
        }
        mOffset = mPos;
        mValue = null;
        if (mPos >= length) {
            mType = END;
            return;
        }

        char c = mString.charAt(mPos);
        if (isDigit(c)) {
            mPos = skipDigits(mPos);
            // A fraction is taken only when a digit follows the dot. "3.5" is one number, "3." is
            // a number followed by '.', and there are no signs or exponents, so "1e5" lexes as 1
            // followed by identifier "e5".
            if (mPos + 1 < length && mString.charAt(mPos) == '.' && isDigit(mString.charAt(mPos + 1))) {
                mPos = skipDigits(mPos + 1);
            }
            mType = NUMBER;
            mValue = Double.valueOf(mString.substring(mOffset, mPos));
        }
        else if (isNameStart(c)) {
            mType = IDENTIFIER;
            mValue = name(mPos);
        }
        else if (c == '@' && mPos + 1 < length && isNameStart(mString.charAt(mPos + 1))) {
            mType = ATTRIBUTE;
            mValue = name(mPos + 1);
        }
        else if (c == '\'' || c == '"') {
            quoted(c);
        }
        else {
            // All operators are two characters long, so a lone '<' or '!' is returned as its char
            // code.
            for (int i = 0; i < sOperators.length; i++) {
                if (mString.startsWith(sOperators[i], mPos)) {
                    mType = FIRST_OPERATOR + i;
                    mPos += 2;
                    return;
                }
            }
            mType = c;
            mPos++;
        }
    }

    /**
     * @return a name for the token type, for "Expected to find ..." messages
     */
    public static String typeToString(int type) {
        switch (type) {
            case END:
                return "end of input";
            case NUMBER:
                return "number";
            case IDENTIFIER:
                return "identifier";
            case STRING:
                return "string";
            case ATTRIBUTE:
                return "attribute";
            default:
                // Types 133 to 139 index sOperators as type minus 133. For example, 137 is "==".
                if (type >= FIRST_OPERATOR && type < ATTRIBUTE) {
                    return "'" + sOperators[type - FIRST_OPERATOR] + "'";
                }
                return "'" + (char) type + "'";
        }
    }

    private int skipDigits(int pos) {
        while (pos < mString.length() && isDigit(mString.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    /**
     * Reads a name starting at start and leaves mPos after it.
     */
    private String name(int start) {
        // After the first character, names may also contain digits and underscores.
        mPos = start;
        while (mPos < mString.length()
                && (Character.isLetterOrDigit(mString.charAt(mPos)) || mString.charAt(mPos) == '_')) {
            mPos++;
        }
        return mString.substring(start, mPos);
    }

    /**
     * Reads a quoted string; a backslash takes the next character as it is.
     */
    private void quoted(char quote) {
        StringBuilder sb = new StringBuilder();
        // Scanning starts just past the opening quote. A backslash keeps the next character
        // literally, so 'it\'s' reads as it's and \n reads as the letter n.
        for (int i = mPos + 1; i < mString.length(); i++) {
            char c = mString.charAt(i);
            if (c == quote) {
                mType = STRING;
                mValue = sb.toString();
                mPos = i + 1;
                return;
            }
            if (c == '\\' && i + 1 < mString.length()) {
                c = mString.charAt(++i);
            }
            sb.append(c);
        }
        // With no closing quote, the token is the quote character itself and mPos advances only
        // past it, so the next token is read from the text inside.
        mType = quote;
        mPos++;
    }
}
