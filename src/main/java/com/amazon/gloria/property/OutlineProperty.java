package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a property value into an Outline through Evaluate.asOutline. The display metrics given at
 * creation are passed on each evaluation.
 */
public class OutlineProperty extends TypedProperty<Outline> {
    public static OutlineProperty create(JSONObject json, String name,
                                         DisplayMetrics displayMetrics) throws JSONException {
        // Returns null when the key is absent.
        return json.has(name) ? new OutlineProperty(name, json.get(name), displayMetrics) : null;
    }

    private final DisplayMetrics mMetrics;

    protected OutlineProperty(String name, Object json, DisplayMetrics displayMetrics) throws JSONException {
        super(name, json);
        mMetrics = displayMetrics;
    }

    @Override
    protected Outline getInternal(Object json, IAttributes attrs) {
        return Evaluate.asOutline(json, attrs, mMetrics);
    }
}
