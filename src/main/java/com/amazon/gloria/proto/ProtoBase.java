/*
 * Holds the three inputs every proto shares, fixed at construction, and a null-safe readiness test
 * that subclasses use before calling any setter.
 */
package com.amazon.gloria.proto;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.Property;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * Base of every proto: the template node it reads, the factory's ids and the attributes that
 * names in the template resolve through.
 */
public class ProtoBase {
    protected final JSONObject mTemplate;
    protected final Ids mIds;
    protected final IAttributes mAttributes;

    public ProtoBase(JSONObject template, Ids ids, IAttributes attributes) {
        mTemplate = template;
        mIds = ids;
        mAttributes = attributes;
    }

    /**
     * A missing property is never ready. See {@link Property#ready(Object)}.
     */
    protected boolean ready(Property p, JSONObject data) {
        // Lets callers keep absent template keys as null fields and skip their setters with one
        // check, since the create methods return null for missing keys.
        return p != null && p.ready(data);
    }
}
