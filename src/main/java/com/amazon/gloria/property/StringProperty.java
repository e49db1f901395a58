/*
 * Wraps one template key whose value resolves to a string, evaluating it through Evaluate.asString
 * with a null fallback.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String property resolved by Evaluate.asString, with null as the fallback.
 */
public class StringProperty extends TypedProperty<String> {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static StringProperty create(JSONObject json, String name) throws JSONException {
        // A key present with JSON null still passes has, so it yields a property rather than null.
        return json.has(name) ? new StringProperty(name, json.get(name)) : null;
    }

    protected StringProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected String getInternal(Object json, IAttributes attrs) {
        return Evaluate.asString(json, attrs, null);
    }
}
