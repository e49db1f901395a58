/*
 * Reads a named JSON value as a float dimension, keeping the display metrics given at creation so
 * each evaluation can pass them to Evaluate. Binding and caching come unchanged from
 * FloatProperty.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatDimensionProperty extends FloatProperty {
    @Nullable
    public static FloatDimensionProperty create(JSONObject json, String name, DisplayMetrics metrics) throws JSONException {
        // Returns null when the key is absent, so callers must check before use.
        return json.has(name) ? new FloatDimensionProperty(name, json.get(name), metrics) : null;
    }

    private final DisplayMetrics mMetrics;

    private FloatDimensionProperty(String name, Object json, DisplayMetrics metrics) throws JSONException {
        super(name, json);
        mMetrics = metrics;
    }

    @Override
    protected float getInternal(Object json, IAttributes attrs) {
        return Evaluate.asFloatDimension(json, attrs, mMetrics, 0);
    }
}
