/*
 * Creates a new LinearSnapHelper on each inflate call; the template and ids passed in are kept by
 * ProtoBase but not read here.
 */
package com.amazon.gloria.proto;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.SnapHelper;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * Proto for the "LinearSnapHelper" a RecyclerView template names in "snapHelper".
 */
public class ProtoSnapHelper extends ProtoBase {
    public ProtoSnapHelper(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    public SnapHelper inflate() {
        return new LinearSnapHelper();
    }
}
