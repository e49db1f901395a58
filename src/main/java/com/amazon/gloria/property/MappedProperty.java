package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic property that resolves a raw value to an object of type T through a map supplied by
 * the caller.
 */
public class MappedProperty<T> extends TypedProperty<T> {
    /**
     * Returns a raw MappedProperty, so callers lose the type parameter. It returns null when the
     * key is absent.
     */
    public static <T> MappedProperty create(JSONObject json, String name, Map<String, T> map) throws JSONException {
        return json.has(name) ? new MappedProperty<T>(name, json.get(name), map) : null;
    }

    private final Map<String, T> mMap;

    private MappedProperty(String name, Object json, Map<String, T> map) throws JSONException {
        super(name, json);
        mMap = map;
    }
    
    @Override
    protected T getInternal(Object json, IAttributes attrs) {
        // null is the default passed to Evaluate, so callers of get must handle a null T.
        return Evaluate.asMapped(json, attrs, mMap, null);
    }

}
