/*
 * Builds an error message that echoes the JSON text and puts a caret under the failing offset.
 */
package com.amazon.gloria.property;

public class PropertyException extends RuntimeException {
    public static PropertyException create(String message, String json, int pos) {
        StringBuffer buf = new StringBuffer();
        buf.append(message).append(" at offset=").append(pos).append(System.lineSeparator())
                .append("-> ").append(json).append(System.lineSeparator());
        buf.append("-> ");
        // Both lines start with "-> ", so pos spaces place the caret under the character at pos.
        // For example, pos=3 puts it under the fourth character.
        for (int i = 0; i < pos; i++) {
            buf.append(' ');
        }
        buf.append('^');
        return new PropertyException(buf.toString());
    }

    public PropertyException(String message) {
        super(message);
    }
}
