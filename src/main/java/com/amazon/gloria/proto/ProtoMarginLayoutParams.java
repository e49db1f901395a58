/*
 * Reads the margin keys of a child's template once in init and writes them onto MarginLayoutParams
 * in bind. create makes params with the base class's default size. bind runs the base binding
 * first and then the margins, so init must precede both.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout params with margins: "layout_margin" sets all four, and "layout_marginLeft", "_Top",
 * "_Right" and "_Bottom" override one side each.
 */
public class ProtoMarginLayoutParams extends ProtoLayoutParams {
    private IntegerDimensionProperty mMargin;
    private IntegerDimensionProperty mLeft;
    private IntegerDimensionProperty mTop;
    private IntegerDimensionProperty mRight;
    private IntegerDimensionProperty mBottom;

    public ProtoMarginLayoutParams(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics displayMetrics, int styleResId) throws JSONException {
        super.init(context, displayMetrics, styleResId);
        // Each property is null when its key is absent, and bind then skips it, leaving that side
        // at whatever the params already hold.
        mMargin = IntegerDimensionProperty.create(mTemplate, "layout_margin", displayMetrics);
        mLeft = IntegerDimensionProperty.create(mTemplate, "layout_marginLeft", displayMetrics);
        mTop = IntegerDimensionProperty.create(mTemplate, "layout_marginTop", displayMetrics);
        mRight = IntegerDimensionProperty.create(mTemplate, "layout_marginRight", displayMetrics);
        mBottom = IntegerDimensionProperty.create(mTemplate, "layout_marginBottom", displayMetrics);
    }

    @Override
    public ViewGroup.LayoutParams create() throws JSONException {
        return new ViewGroup.MarginLayoutParams(mDefaultWidth, mDefaultHeight);
    }

    @Override
    public void bind(ViewGroup.LayoutParams layoutParams) throws JSONException {
        super.bind(layoutParams);
        // Params of another type, from an overriding create, get only the base binding and no
        // margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
            // The shared margin is applied before the sides so that a side key wins: layout_margin
            // 8 with layout_marginLeft 16 gives left 16 and top, right and bottom 8.
            if (mMargin != null) {
                int margin = mMargin.get(mAttributes);
                lp.setMargins(margin, margin, margin, margin);
            }
            if (mLeft != null) lp.leftMargin = mLeft.get(mAttributes);
            if (mTop != null) lp.topMargin = mTop.get(mAttributes);
            if (mRight != null) lp.rightMargin = mRight.get(mAttributes);
            if (mBottom != null) lp.bottomMargin = mBottom.get(mAttributes);
        }
    }
}
