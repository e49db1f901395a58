/*
 * Base for all properties. It stores the key, the raw JSON value and a Binding created from that
 * value. Subclasses choose between per-call resolution and caching by whether mBinding is null.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.Binding;

import org.json.JSONException;
import org.json.JSONObject;

public class Property {
    protected final String mKey;
    protected final Object mObject;
    protected final Binding mBinding;

    protected Property(String key, Object json) throws JSONException {
        // JSON null is turned into Java null before it is stored and before Binding.create sees
        // it.
        if (json == JSONObject.NULL) {
            json = null;
        }
        mKey = key;
        mObject = json;
        mBinding = Binding.create(json);
    }

    public String getKey() {
        return mKey;
    }

    public boolean ready(Object data) {
        // True when a bound property gets data or an unbound one gets none. A bound property with
        // null data, or an unbound one given data, is not ready.
        return ((mBinding != null) == (data != null));
    }

    public boolean isBound() {
        return mBinding != null;
    }
}
