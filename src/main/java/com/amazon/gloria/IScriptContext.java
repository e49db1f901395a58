package com.amazon.gloria;

import java.io.Closeable;

/**
 * Scripting context. It extends Closeable, so a context can be closed with try-with-resources
 * once scripts are done.
 */
public interface IScriptContext extends Closeable {
    public void registerObject(final String name, final Object object);

    public void registerWrapper(final Class<?> wrapperType);

    public void evaluate(final String script, final Object scope) throws ScriptException;

    public Object evaluateWithResult(final String script, final Object scope) throws ScriptException;

    public Object call(final String func, final Object[] args) throws ScriptException;
}
