/*
 * Resolves a layout width or height key to an int, carrying the display metrics and default needed
 * to convert dimensions into each Evaluate.asWidthHeight call.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout width or height resolved by Evaluate.asWidthHeight: a dimension, "match_parent" or
 * "wrap_content", with the default given at construction as the fallback.
 */
public class WidthHeightProperty extends IntegerProperty {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static WidthHeightProperty create(JSONObject json, String name, DisplayMetrics metrics,
                                             int defaultValue) throws JSONException {
        // Metrics and default are stored per instance, so two keys of the same template can use
        // different defaults.
        return json.has(name) ? new WidthHeightProperty(name, json.get(name), metrics, defaultValue) : null;
    }

    private final DisplayMetrics mMetrics;

    private final int mDefaultValue;

    protected WidthHeightProperty(String name, Object json, DisplayMetrics metrics, int defaultValue) throws JSONException {
        super(name, json);
        mMetrics = metrics;
        mDefaultValue = defaultValue;
    }

    /**
     * Both fields are read here rather than passed in, since getInternal receives only the value
     * and the attributes.
     */
    @Override
    protected int getInternal(Object json, IAttributes attrs) {
        return Evaluate.asWidthHeight(json, attrs, mMetrics, mDefaultValue);
    }
}
