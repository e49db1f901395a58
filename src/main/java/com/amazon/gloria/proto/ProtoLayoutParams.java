/*
 * Holds the width and height settings for a view's layout params, read from a JSON template.
 * `init` first takes defaults from WRAP_CONTENT or an optional style, then builds the width and
 * height properties from the template using those defaults. `create` makes params from the
 * defaults only, and `bind` later writes the resolved template values onto an existing params
 * object. `init` must run before `create` or `bind`, because both read fields that `init` sets.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.WidthHeightProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoLayoutParams extends ProtoBase {

  /**
   * The order matters: each attribute's index here is the index passed to `getLayoutDimension` in
   * `init`, so 0 reads width and 1 reads height.
   */
  static final int[] sAttrs = {
      android.R.attr.layout_width,
      android.R.attr.layout_height,
  };

  protected int mDefaultWidth;
  protected int mDefaultHeight;

  private WidthHeightProperty mHeight;
  private WidthHeightProperty mWidth;

  public ProtoLayoutParams(final JSONObject template, final Ids ids, final IAttributes attributes) {
    super(template, ids, attributes);
  }

  public void init(final Context context, final DisplayMetrics displayMetrics, final int styleResId) throws JSONException {
    mDefaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    mDefaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    // A style id of 0 means no style, so the WRAP_CONTENT defaults stay in place.
    if (styleResId != 0) {
      final TypedArray styleAttrs = context.obtainStyledAttributes(styleResId, sAttrs);
      mDefaultWidth = styleAttrs.getLayoutDimension(0, mDefaultWidth);
      mDefaultHeight = styleAttrs.getLayoutDimension(1, mDefaultHeight);
      // The TypedArray is recycled right after the two reads; it must not be used after this.
      styleAttrs.recycle();
    }
    
    // The defaults from above are passed into each property as its fallback.
    mWidth = WidthHeightProperty.create(mTemplate, "layout_width", displayMetrics, mDefaultWidth);
    mHeight = WidthHeightProperty.create(mTemplate, "layout_height", displayMetrics, mDefaultHeight);
  }

  public ViewGroup.LayoutParams create() throws JSONException {
    return new ViewGroup.LayoutParams(mDefaultWidth, mDefaultHeight);
  }

  public void bind(final ViewGroup.LayoutParams layoutParams) throws JSONException {
    // A null property is skipped, which leaves whatever the params already held for that
    // dimension.
    if (mWidth != null) {
      layoutParams.width = mWidth.get(mAttributes);
    }
    if (mHeight != null) {
      layoutParams.height = mHeight.get(mAttributes);
    }
  }
}
