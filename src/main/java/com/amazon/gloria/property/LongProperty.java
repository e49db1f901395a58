/*
 * Holds a long setting with the same fixed-or-bound logic as IntegerProperty. A fixed value is
 * converted once and cached. A bound value is resolved from data on every get. Subclasses change
 * only getInternal.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class LongProperty extends Property {
    public static LongProperty create(JSONObject json, String name) throws JSONException {
        return json.has(name) ? new LongProperty(name, json.get(name)) : null;
    }

    private long mValue;

    private boolean mCached;

    protected LongProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    /**
     * This form works only when unbound and throws JSONException if a binding exists. It passes
     * null data, which the cached branch ignores.
     */
    public long get(IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            throw new JSONException("LongProperty has dynamic binding");
        }
        return get(null, attrs);
    }

    /**
     * When bound, the value is resolved and converted again on each call. When fixed, the first
     * result is kept, including the attrs it was computed with.
     */
    public long get(JSONObject data, IAttributes attrs) throws JSONException {
        long value;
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

    protected long getInternal(Object json, IAttributes attrs) {
        return Evaluate.asLong(json, attrs, 0);
    }
}
