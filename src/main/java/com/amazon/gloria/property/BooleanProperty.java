/*
 * Wraps a template's boolean value as a property. getInternal converts the raw JSON value and the
 * attributes through Evaluate.asBoolean.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boolean property resolved by Evaluate.asBoolean, with false as the fallback.
 */
public class BooleanProperty extends TypedProperty<Boolean> {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static BooleanProperty create(JSONObject json, String name) throws JSONException {
        // A key present with JSON null still passes has, so it yields a property rather than null.
        return json.has(name) ? new BooleanProperty(name, json.get(name)) : null;
    }

    protected BooleanProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected Boolean getInternal(Object json, IAttributes attrs) {
        return Evaluate.asBoolean(json, attrs, false);
    }
}
