/*
 * Turns a raw value into an int by lookup in a map supplied by the caller, with 0 as the default
 * handed to Evaluate. Binding and caching come from IntegerProperty.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappedIntegerProperty extends IntegerProperty {
    @Nullable
    public static MappedIntegerProperty create(JSONObject json, String name, Map<String, Integer> map) throws JSONException {
        return json.has(name) ? new MappedIntegerProperty(name, json.get(name), map) : null;
    }

    /**
     * The map is stored by reference, not copied.
     */
    private final Map<String, Integer> mMap;

    protected MappedIntegerProperty(String name, Object json, Map<String, Integer> map) throws JSONException {
        super(name, json);
        mMap = map;
    }


    @Override
    protected int getInternal(Object json, IAttributes attrs) {
        return Evaluate.asMappedInteger(json, attrs, mMap, 0);
    }
}
