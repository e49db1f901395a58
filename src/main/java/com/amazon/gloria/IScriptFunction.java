/*
 * Declares a compiled script function that can be called with or without a result and then closed.
 */
package com.amazon.gloria;

/**
 * A compiled function
 */
public interface IScriptFunction {
    public void call(final Object... args) throws ScriptException;

    public Object callWithResult(final Object... args) throws ScriptException;

    public void close();
}
