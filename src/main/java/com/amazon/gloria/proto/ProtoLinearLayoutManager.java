/*
 * Turns a RecyclerView's layout manager template into a LinearLayoutManager and applies its
 * orientation. init must run before bind so that the orientation property exists. inflate creates
 * the manager with its default orientation, and bind then overrides it when the template gives
 * one: first with null data for a constant value, then again with data for a bound one.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.MappedIntegerProperty;
import com.amazon.gloria.resources.Ids;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto for the "LinearLayoutManager" a RecyclerView template names in "layoutManager". It reads
 * "orientation" (horizontal or vertical, bindable) from the same template.
 */
public class ProtoLinearLayoutManager extends ProtoBase {
    private static final Map<String, Integer> sOrientationMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sOrientationMap.put("horizontal", LinearLayoutManager.HORIZONTAL);
        sOrientationMap.put("vertical", LinearLayoutManager.VERTICAL);
    }

    private MappedIntegerProperty mOrientation;

    public ProtoLinearLayoutManager(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        // Stays null when the template has no orientation key, which makes ready false and leaves
        // the manager as inflated.
        mOrientation = MappedIntegerProperty.create(mTemplate, "orientation", sOrientationMap);
    }

    public RecyclerView.LayoutManager inflate(Context c) {
        return new LinearLayoutManager(c);
    }

    /**
     * Constant values apply when data is null, bound ones when data is given.
     */
    public void bind(RecyclerView.LayoutManager manager, JSONObject data) throws JSONException {
        // The instanceof check skips managers of another class, and "Horizontal" or "VERTICAL"
        // match through the case-insensitive map.
        if (ready(mOrientation, data) && manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).setOrientation(mOrientation.get(data, mAttributes));
        }
    }
}
