/*
 * Wraps a template's color value as a property. getInternal converts it, with the current
 * attributes, into a ColorStateList through Evaluate.asColorStateList.
 */
package com.amazon.gloria.property;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Color state list resolved by Evaluate.asColorStateList; a value that cannot be read gives a
 * transparent list.
 */
public class ColorStateListProperty extends TypedProperty<ColorStateList> {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static ColorStateListProperty create(JSONObject json, String name) throws JSONException {
        // A key present with JSON null still passes has, so it yields a property rather than null.
        return json.has(name) ? new ColorStateListProperty(name, json.get(name)) : null;
    }

    protected ColorStateListProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected ColorStateList getInternal(Object json, IAttributes attrs) {
        // The 0 is the color passed as Evaluate's fallback.
        return Evaluate.asColorStateList(json, attrs, 0);
    }
}
