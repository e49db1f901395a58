/*
 * Extends the view proto with a TextView's text and text style. init reads both keys after the
 * base keys. inflate builds the TextView either from the layout resource or in code with the style
 * resource. bind runs the base binding before setting text and style, each only when its property
 * exists and is ready for the given data.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.IntegerUnionMappedProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto implementation for TextViews.
 * <p>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Accepted Values</td><td>Bindable</td><td>Description</td></tr>
 *  </thead>
 *  <tbody>
 *      <tr><td>text</td><td>String</td><td>yes</td><td>passed to {@link TextView#setText(CharSequence)}</td></tr>
 *      <tr><td>textStyle</td><td>normal, bold, italic, joined with |</td><td>yes</td><td>passed to {@link TextView#setTypeface(Typeface, int)}</td></tr>
 *  </tbody>
 * </table>
 * </p>
 * @hide
 */
public class ProtoTextView extends ProtoView {
    public static final String TYPE = "TextView";
    public static final Class<? extends View> VIEW_CLASS = TextView.class;

    /**
     * Text style names, case-insensitive.
     */
    public static final Map<String, Integer> sTextStyleMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The values are Typeface style flags, BOLD 1 and ITALIC 2, whose bitwise or equals
        // Typeface.BOLD_ITALIC 3.
        sTextStyleMap.put("normal", Typeface.NORMAL);
        sTextStyleMap.put("bold", Typeface.BOLD);
        sTextStyleMap.put("italic", Typeface.ITALIC);
    }

    private StringProperty mText;
    private IntegerUnionMappedProperty mTextStyle;

    public ProtoTextView(JSONObject t, Ids ids, IAttributes attributes) throws JSONException {
        super(t, ids, attributes);
    }

    @Override
    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        super.init(c, metrics);
        mText = StringProperty.create(mTemplate, "text");
        mTextStyle = IntegerUnionMappedProperty.create(mTemplate, "textStyle", sTextStyleMap);
    }

    @Override
    public TextView inflate(Context c) {
        if (0 != mLayoutResId) {
            // The layout's root must be a TextView or the cast throws; inflating against the dummy
            // parent without attaching gives the root the layout params from its XML.
            return (TextView) LayoutInflater.from(c).inflate(mLayoutResId, ensureDummyParent(c), false);
        }
        // Passes 0 as the default style attribute, so only the style resource supplies defaults,
        // and none at all when it is 0.
        return new TextView(c, null, 0, mStyleResId);
    }

    @Override
    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(v, data, listener);
        if (!(v instanceof TextView)) return;
        TextView tv = (TextView) v;
        if (ready(mText, data)) {
            tv.setText(mText.get(data, mAttributes));
        }
        if (ready(mTextStyle, data)) {
            // Keeps the current typeface and changes only its style, so a typeface set by the
            // layout or style survives.
            tv.setTypeface(tv.getTypeface(), mTextStyle.get(data, mAttributes));
        }
    }
}
