/*
 * Reads the keys every view shares and applies them; subclasses extend init, inflate and bind and
 * call the base version first. The layout and style resource ids are resolved once in init and
 * kept as ints, with 0 meaning none, for subclasses to use in inflate. bind stores the name and
 * tag on the view under the R.id.view_name_tag and R.id.view_tag keys.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BindingGroup;
import com.amazon.gloria.property.ResourceIdProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base proto of every view. A proto reads its template node in init, builds the view in inflate
 * and sets its properties in bind: once with null data for the constant properties, then with
 * the data object for the bound ones.
 * <p>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Accepted Values</td><td>Bindable</td><td>Description</td></tr>
 *  </thead>
 *  <tbody>
 *      <tr><td>name</td><td>String</td><td>no</td><td>the view's name, see {@link ViewFactory#findNameOfView(View)}</td></tr>
 *      <tr><td>tag</td><td>String</td><td>yes</td><td>the view's tag, see {@link com.amazon.gloria.ViewEvent#getViewTag()}</td></tr>
 *      <tr><td>layout</td><td>resource id</td><td>no</td><td>a layout to inflate instead of building the view in code</td></tr>
 *      <tr><td>style</td><td>resource id</td><td>no</td><td>the default style of the view and its layout params</td></tr>
 *  </tbody>
 * </table>
 * </p>
 */
public class ProtoView extends ProtoBase {
    protected int mLayoutResId;
    protected int mStyleResId;
    /**
     * Given by the parent's proto in its init; null for a root view.
     */
    protected ViewGroup.LayoutParams mLayoutParams;

    private String mName;
    private StringProperty mTag;
    /**
     * Created lazily by ensureDummyParent and then reused for every inflate of this proto.
     */
    private ViewGroup mDummyParent;

    public ProtoView(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        // optString with a null fallback keeps mName null for a missing key, so bind sets no name
        // tag.
        mName = mTemplate.optString("name", null);
        mTag = StringProperty.create(mTemplate, "tag");
        ResourceIdProperty layout = ResourceIdProperty.create(mTemplate, "layout");
        // Resource ids are resolved once here rather than in bind, so neither key can depend on
        // data.
        mLayoutResId = layout == null ? 0 : layout.get(mAttributes);
        ResourceIdProperty style = ResourceIdProperty.create(mTemplate, "style");
        mStyleResId = style == null ? 0 : style.get(mAttributes);
    }

    public View inflate(Context c) {
        // Passes 0 as the default style attribute, so only the style resource, if any, gives the
        // view its defaults.
        return new View(c, null, 0, mStyleResId);
    }

    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        // Done only on the null-data pass, so the name is set once per view and bound passes leave
        // it alone.
        if (data == null && mName != null) {
            v.setTag(R.id.view_name_tag, mName);
        }
        // ready decides the pass: a constant tag is written when data is null and a bound one when
        // data is given.
        if (ready(mTag, data)) {
            v.setTag(R.id.view_tag, mTag.get(data, mAttributes));
        }
    }

    /**
     * Reports the urls this proto will ask for when bound to data. Nothing by default.
     */
    public void scanExtras(JSONObject data, ViewFactory.ScanListener listener) {
    }

    /**
     * Applies the same null-safe test as ProtoBase.ready to a group of properties that subclasses
     * treat as one unit.
     */
    protected boolean ready(BindingGroup group, JSONObject data) {
        return group != null && group.ready(data);
    }

    /**
     * A parent for LayoutInflater, so a layout's root gets its layout params. Views are never
     * attached to it.
     */
    protected ViewGroup ensureDummyParent(Context c) {
        // One FrameLayout per proto, built on first need with the first context passed.
        if (mDummyParent == null) {
            mDummyParent = new FrameLayout(c);
        }
        return mDummyParent;
    }

    /**
     * Base of the script wrappers of views.
     */
    @Script.Wrapper(View.class)
    public static class ViewWrapper {
    }
}
