/*
 * Gives AbsSeekBar views their own proto type while passing template, ids and attributes unchanged
 * to ProtoView.
 */
package com.amazon.gloria.proto;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * Proto base for AbsSeekBar views such as RatingBar. All properties are inherited from
 * {@link ProtoView}.
 */
public class ProtoAbsSeekBar extends ProtoView {
    public ProtoAbsSeekBar(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }
}
