/*
 * Builds the whole child proto tree at construction: each child's constructor is looked up by type
 * in Ids, so a child group builds its own children in turn. init then inits each child and gives
 * it layout params, createChildrenFromProto adds the child views in list order, and bind pairs the
 * i-th proto with the i-th child view. Skipped children are absent from both lists, which keeps
 * the indices aligned.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto of a view group. Each template in "children" becomes a child proto through the types
 * registered in {@link Ids}; a child of an unknown type is logged and left out. Children are
 * bound with the group's data.
 */
public class ProtoViewGroup extends ProtoView {
    private static final String TAG = "Gloria";

    protected final List<ProtoView> mChildren = new ArrayList<>();

    public ProtoViewGroup(JSONObject t, Ids ids, IAttributes attributes) throws JSONException {
        super(t, ids, attributes);
        JSONArray children = t.optJSONArray("children");
        // A missing children key gives null, so the group has no children; an element that is not
        // an object throws JSONException.
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            // optString yields an empty string for a missing type, which then goes through the
            // same lookup.
            String type = child.optString("type");
            Constructor<?> ctor = ids.optProto(type);
            if (ctor == null) {
                Log.w(TAG, "Unknown view type=" + type);
                continue;
            }
            try {
                mChildren.add((ProtoView) ctor.newInstance(child, ids, attributes));
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                Log.w(TAG, "Unable to create proto for type=" + type, e);
            }
        }
    }

    /**
     * Subclasses override this to give their children params of their own kind.
     */
    public ProtoLayoutParams makeLayoutParams(JSONObject child) {
        return new ProtoLayoutParams(child, mIds, mAttributes);
    }

    /**
     * Inits the children too, and gives each the layout params that this group makes of its
     * template.
     */
    @Override
    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        super.init(c, metrics);
        for (ProtoView child : mChildren) {
            // The child is inited first because params.init needs the child's style id, which the
            // child's init resolves.
            child.init(c, metrics);
            ProtoLayoutParams params = makeLayoutParams(child.mTemplate);
            params.init(c, metrics, child.mStyleResId);
            // create comes before bind so the params object exists; createChildrenFromProto later
            // passes it to addView.
            child.mLayoutParams = params.create();
            params.bind(child.mLayoutParams);
        }
    }

    protected void createChildrenFromProto(Context c, ViewGroup group) {
        for (ProtoView child : mChildren) {
            group.addView(child.inflate(c), child.mLayoutParams);
        }
    }

    @Override
    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(v, data, listener);
        if (!(v instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) v;
        for (int i = 0; i < mChildren.size(); i++) {
            View child = getChildView(group, i);
            // getChildAt returns null past the last child, so a group with fewer views than protos
            // skips the rest.
            if (child != null) mChildren.get(i).bind(child, data, listener);
        }
    }

    /**
     * @return the view made of the i-th child template, or null
     */
    protected View getChildView(ViewGroup group, int i) {
        return group.getChildAt(i);
    }

    @Override
    public void scanExtras(JSONObject data, ViewFactory.ScanListener listener) {
        for (ProtoView child : mChildren) {
            child.scanExtras(data, listener);
        }
    }
}
