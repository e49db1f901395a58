package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.view.Gravity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityProperty extends IntegerUnionMappedProperty {
    /**
     * The case-insensitive comparator makes lookups ignore case, so "TOP" and "top" resolve alike.
     * The map is static and shared, so changes affect every instance.
     */
    protected static final Map<String, Integer> sGravityMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sGravityMap.put("top", 48);
        sGravityMap.put("bottom", 80);
        sGravityMap.put("left", 3);
        sGravityMap.put("right", 5);
        sGravityMap.put("center_vertical", 16);
        sGravityMap.put("fill_vertical", 112);
        sGravityMap.put("center_horizontal", 1);
        sGravityMap.put("fill_horizontal", 7);
        sGravityMap.put("center", 17);
        sGravityMap.put("fill", 119);
        sGravityMap.put("clip_vertical", 128);
        sGravityMap.put("clip_horizontal", 8);
        // Start and end take the platform constants rather than literals.
        sGravityMap.put("start", Gravity.START);
        sGravityMap.put("end", Gravity.END);
    }

    /**
     * Returns null when the key is absent. Values resolve as a union over sGravityMap through the
     * parent class.
     */
    @Nullable
    public static GravityProperty create(JSONObject json, String name) throws JSONException {
        return json.has(name) ? new GravityProperty(name, json.get(name)) : null;
    }

    protected GravityProperty(String name, Object json) throws JSONException {
        super(name, json, sGravityMap);
    }
}
