/*
 * Wraps a template value that holds "@{...}" expressions. create passes only String values to
 * Parser.parseEmbedded and gives null when the text holds no expression. get evaluates a Node tree
 * against the data and attributes on every call, and returns any other parsed value unchanged.
 */
package com.amazon.gloria.binding;

import com.amazon.gloria.property.PropertyException;

import org.json.JSONObject;

/**
 * A template value holding "@{...}" substitutions, evaluated against the bound data.
 */
public class Binding {
    /**
     * @return null unless json is text holding an expression (see Parser.parseEmbedded)
     * @throws PropertyException on bad syntax
     */
    public static Binding create(Object json) throws PropertyException {
        // Numbers, booleans and JSON objects never become a Binding, even if they hold expression
        // text.
        Object expression = json instanceof String ? Parser.parseEmbedded((String) json) : null;
        return expression != null ? new Binding(expression) : null;
    }

    /**
     * Either a Node tree or a plain value that needs no data.
     */
    private final Object mExpression;

    private Binding(Object expression) {
        mExpression = expression;
    }

    /**
     * Evaluates the expression; a constant one is returned as it is.
     */
    public Object get(JSONObject data, IAttributes attrs) {
        return mExpression instanceof Node ? ((Node) mExpression).evaluate(data, attrs) : mExpression;
    }
}
