/*
 * Reads a named JSON value as an integer dimension. The display metrics given at creation are
 * passed to Evaluate on each evaluation. Caching, binding and the no-data get come from
 * IntegerProperty.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerDimensionProperty extends IntegerProperty {
    @Nullable
    public static IntegerDimensionProperty create(JSONObject json, String name, DisplayMetrics metrics) throws JSONException {
        // Returns null when the key is absent, so callers must check before use.
        return json.has(name) ? new IntegerDimensionProperty(name, json.get(name), metrics) : null;
    }

    private final DisplayMetrics mMetrics;

    protected IntegerDimensionProperty(String name, Object json, DisplayMetrics metrics) throws JSONException {
        super(name, json);
        mMetrics = metrics;
    }

    @Override
    protected int getInternal(Object json, IAttributes attrs) {
        // 0 is the default handed to Evaluate for this conversion.
        return Evaluate.asIntegerDimension(json, attrs, mMetrics, 0);
    }
}
