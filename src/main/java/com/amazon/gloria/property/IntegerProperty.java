/*
 * Holds an int setting that is either fixed or bound to data. A fixed value is converted once
 * through getInternal and cached. A bound value is resolved from the data on every get. Subclasses
 * change only the conversion.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerProperty extends Property {
    public static IntegerProperty create(JSONObject json, String name) throws JSONException {
        return json.has(name) ? new IntegerProperty(name, json.get(name)) : null;
    }

    private int mValue;

    private boolean mCached;

    protected IntegerProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    /**
     * This data-free form works only on an unbound property and throws JSONException otherwise. It
     * passes null data, which the cached branch never reads.
     */
    public int get(IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            throw new JSONException("IntegerProperty has dynamic binding");
        }
        return get(null, attrs);
    }

    /**
     * When bound, the value is resolved and converted on each call. When fixed, the first
     * conversion, made with the first attrs passed in, is cached and returned on later calls even
     * if attrs differ.
     */
    public int get(JSONObject data, IAttributes attrs) throws JSONException {
        int value;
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

    protected int getInternal(Object json, IAttributes attrs) {
        return Evaluate.asInteger(json, attrs, 0);
    }
}
