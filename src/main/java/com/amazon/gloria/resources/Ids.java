/*
 * Keeps the names a template refers to. View ids and view proto types are held per instance, while
 * layout managers and snap helpers are fixed in static maps. Every constructor is checked for the
 * three-argument signature when it is registered, so a later newInstance call can pass the
 * template, this Ids and the attributes without checking again.
 */
package com.amazon.gloria.resources;

import android.view.View;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.proto.ProtoLinearLayoutManager;
import com.amazon.gloria.proto.ProtoSnapHelper;
import com.amazon.gloria.proto.ProtoView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Names a template uses: view ids, and the constructors of protos, layout managers and snap helpers.
 * Each constructor takes (JSONObject template, Ids ids, IAttributes attributes).
 */
public class Ids {
    private static final Map<String, Constructor<?>> sManagers = new HashMap<>();
    private static final Map<String, Constructor<?>> sSnapHelpers = new HashMap<>();

    static {
        // A class without the required constructor would throw here and fail the class
        // initialisation of Ids.
        sManagers.put("LinearLayoutManager", constructor(ProtoLinearLayoutManager.class));
        sSnapHelpers.put("LinearSnapHelper", constructor(ProtoSnapHelper.class));
    }

    private final Map<String, Integer> mIds = new HashMap<>();
    private final Map<String, Constructor<?>> mProtos = new HashMap<>();

    /**
     * The same name always gives the same id; a new name gets a new generated view id.
     */
    public int optId(String name, IAttributes attributes) {
        // Ids are remembered only in this instance, so two Ids objects can give the same name
        // different ids.
        Integer id = mIds.get(name);
        if (id == null) {
            // generateViewId returns a value that no other generated id in the process uses.
            id = View.generateViewId();
            mIds.put(name, id);
        }
        return id;
    }

    /**
     * @return the constructor of the proto layout manager with this name, or null
     */
    public Constructor<?> optManager(String name) {
        return sManagers.get(name);
    }

    /**
     * @return the constructor of the proto snap helper with this name, or null
     */
    public Constructor<?> optSnapHelper(String name) {
        return sSnapHelpers.get(name);
    }

    /**
     * @return the constructor of the proto registered for this view type, or null
     */
    public Constructor<?> optProto(String type) {
        // Returns null for a type never passed to putProto, which ProtoViewGroup logs and skips.
        return mProtos.get(type);
    }

    public void putProto(String type, Class<? extends ProtoView> proto) {
        // Registering a type twice replaces the earlier constructor.
        mProtos.put(type, constructor(proto));
    }

    private static Constructor<?> constructor(Class<?> type) {
        try {
            return type.getConstructor(JSONObject.class, Ids.class, IAttributes.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type + " has no (JSONObject, Ids, IAttributes) constructor", e);
        }
    }
}
