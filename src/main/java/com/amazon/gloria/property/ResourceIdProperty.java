/*
 * Reads an int resource id through Evaluate.asResourceId. Caching, binding and the data-free get
 * come from IntegerProperty.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceIdProperty extends IntegerProperty {

    @Nullable
    public static ResourceIdProperty create(JSONObject json, String name) throws JSONException {
        return json.has(name) ? new ResourceIdProperty(name, json.get(name)) : null;
    }

    protected ResourceIdProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    @Override
    protected int getInternal(Object json, IAttributes attrs) {
        // 0 is the default passed to Evaluate for this conversion.
        return Evaluate.asResourceId(json, attrs, 0);
    }
}
