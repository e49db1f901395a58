/*
 * Wraps a template's drawable value as a property. getInternal resolves it through
 * Evaluate.asDrawable into a DrawableBuilder that makes the Drawable later, once a Context is
 * given.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawable resolved by Evaluate.asDrawable into a DrawableBuilder, or null when it cannot be read.
 */
public class DrawableProperty extends TypedProperty<DrawableBuilder> {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static DrawableProperty create(JSONObject json, String name) throws JSONException {
        // A key present with JSON null still passes has, so it yields a property rather than null.
        return json.has(name) ? new DrawableProperty(name, json.get(name)) : null;
    }

    protected DrawableProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected DrawableBuilder getInternal(Object json, IAttributes attrs) {
        return Evaluate.asDrawable(json, attrs);
    }
}
