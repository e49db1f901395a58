/*
 * Holds a float setting that is either fixed or bound to data. For a fixed value, get converts it
 * once and caches the result. For a bound value, get resolves and converts it on every call.
 * Subclasses change only getInternal, which turns a raw value into a float.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatProperty extends Property {
    public static FloatProperty create(JSONObject json, String name) throws JSONException {
        return json.has(name) ? new FloatProperty(name, json.get(name)) : null;
    }

    private float mValue;

    private boolean mCached;

    protected FloatProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    /**
     * With a binding, data is resolved on every call and nothing is cached. Without one, data is
     * ignored, and the first result, computed with the first attrs passed in, is reused from then
     * on.
     */
    public float get(JSONObject data, IAttributes attrs) throws JSONException {
        float value;
        if (mBinding != null) {
            Object json = mBinding.get(data, attrs);
            value = getInternal(json, attrs);
        } else {
            if (!mCached) {
                mValue = getInternal(mObject, attrs);
                mCached = true;
            }
            value = mValue;
        }

        return value;
    }

    protected float getInternal(Object json, IAttributes attrs) {
        return Evaluate.asFloat(json, attrs, 0);
    }
}
