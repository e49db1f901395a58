/*
 * Parses gravity from names such as "top" or "center" through a fixed table of name to Gravity
 * constant. Combining several names and caching the result are inherited from
 * IntegerUnionMappedProperty and IntegerProperty.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.view.Gravity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityProperty extends IntegerUnionMappedProperty {
    /**
     * The map is a case-insensitive TreeMap, so "TOP", "Top" and "top" all find the same entry. It
     * is shared by every instance and filled once, in the static block below.
     */
    protected static final Map<String, Integer> sGravityMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sGravityMap.put("top", Gravity.TOP);
        sGravityMap.put("bottom", Gravity.BOTTOM);
        sGravityMap.put("left", Gravity.LEFT);
        sGravityMap.put("right", Gravity.RIGHT);
        sGravityMap.put("center_vertical", Gravity.CENTER_VERTICAL);
        sGravityMap.put("fill_vertical", Gravity.FILL_VERTICAL);
        sGravityMap.put("center_horizontal", Gravity.CENTER_HORIZONTAL);
        sGravityMap.put("fill_horizontal", Gravity.FILL_HORIZONTAL);
        sGravityMap.put("center", Gravity.CENTER);
        sGravityMap.put("fill", Gravity.FILL);
        sGravityMap.put("clip_vertical", Gravity.CLIP_VERTICAL);
        sGravityMap.put("clip_horizontal", Gravity.CLIP_HORIZONTAL);
        // start and end are the layout-direction-relative forms of left and right, so they flip in
        // right-to-left layouts.
        sGravityMap.put("start", Gravity.START);
        sGravityMap.put("end", Gravity.END);
    }

    @Nullable
    public static GravityProperty create(JSONObject json, String name) throws JSONException {
        // Returns null when the key is absent. A key holding JSON null still yields a property.
        return json.has(name) ? new GravityProperty(name, json.get(name)) : null;
    }

    protected GravityProperty(String name, Object json) throws JSONException {
        super(name, json, sGravityMap);
    }
}
