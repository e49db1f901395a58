/*
 * Supplies the proto for hyphenated text views: it keeps all of ProtoTextView's property handling
 * and changes only which view class gets built.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;
import com.amazon.hyphen.HyphenatedTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto implementation for HyphenatedTextViews.
 * <p>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Accepted Values</td><td>Bindable</td><td>Description</td></tr>
 *  </thead>
 * </table>
 * all pass thru to {@link ProtoTextView}
 * </p>
 * @hide
 */
public class ProtoHyphenatedTextView extends ProtoTextView {
    public static final String TYPE = "HyphenatedTextView";
    public static final Class<? extends View> VIEW_CLASS = HyphenatedTextView.class;

    public ProtoHyphenatedTextView(JSONObject t, Ids ids, IAttributes attributes) throws JSONException {
        super(t, ids, attributes);
    }

    /**
     * Inflates the layout resource when one is set, passing a parent with attachToRoot false so
     * layout params come from the XML without attaching the view; otherwise it builds the view in
     * code with no attributes and default style 0.
     */
    @Override
    public HyphenatedTextView inflate(Context c) {
        if (0 != mLayoutResId) {
            return (HyphenatedTextView) LayoutInflater.from(c).inflate(mLayoutResId, ensureDummyParent(c), false);
        }
        return new HyphenatedTextView(c, null, 0);
    }
}
