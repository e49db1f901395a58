/*
 * Wraps a template value that describes an intent as a property. getInternal passes the raw JSON
 * value and the attributes to Evaluate.asAndroidIntent.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent resolved by Evaluate.asAndroidIntent, or null when it cannot be read.
 */
public class AndroidIntentProperty extends TypedProperty<AndroidIntent> {
    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public static AndroidIntentProperty create(JSONObject json, String name) throws JSONException {
        // org.json's has is true for a key whose value is JSON null, so such a key still yields a
        // property holding JSONObject.NULL.
        return json.has(name) ? new AndroidIntentProperty(name, json.get(name)) : null;
    }

    protected AndroidIntentProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected AndroidIntent getInternal(Object json, IAttributes attrs) {
        return Evaluate.asAndroidIntent(json, attrs);
    }
}
