/*
 * Turns a raw value into an int through Evaluate.asIntegerUnion, using a name-to-int map supplied
 * by the caller. GravityProperty uses this class by supplying its gravity table.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerUnionMappedProperty extends IntegerProperty {
    @Nullable
    public static IntegerUnionMappedProperty create(JSONObject json, String name, Map<String, Integer> map) throws JSONException {
        return json.has(name) ? new IntegerUnionMappedProperty(name, json.get(name), map) : null;
    }

    /**
     * The map is stored by reference. Changing it later affects any evaluation that has not yet
     * been cached.
     */
    private final Map<String, Integer> mMap;

    protected IntegerUnionMappedProperty(String name, Object json, Map<String, Integer> map) throws JSONException {
        super(name, json);
        mMap = map;
    }

    @Override
    protected int getInternal(Object json, IAttributes attrs) {
        return Evaluate.asIntegerUnion(json, attrs, mMap);
    }
}
