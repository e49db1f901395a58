package com.amazon.gloria;

/**
 * An exception generated during script evaluation
 */
public class ScriptException extends RuntimeException {
    /**
     * Unchecked, so evaluation failures propagate without throws clauses.
     */
    public ScriptException(final String message) {
        super(message);
    }
}
