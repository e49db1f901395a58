/*
 * Adds typed evaluation on top of Property. get chooses between the binding held in the base class
 * and the raw template value, and subclasses supply only getInternal to turn that value into T.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Property of an object type. Unbound values are evaluated once and cached. Bound values are
 * re-evaluated from the data on every call.
 */
public abstract class TypedProperty<T> extends Property {
    private T mValue;

    /**
     * Kept apart from mValue because a cached result can itself be null, as when StringProperty
     * falls back to null; without the flag such a value would be recomputed on each call.
     */
    private boolean mCached;

    protected TypedProperty(String name, Object json) throws JSONException {
        super(name, json);
    }

    /**
     * On an unbound property, attrs only matter on the first call. Later calls return the cached
     * value even if different attrs are passed.
     */
    public T get(JSONObject data, IAttributes attrs) throws JSONException {
        T value;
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

    abstract T getInternal(Object json, IAttributes attrs) throws JSONException;
}
