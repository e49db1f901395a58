/*
 * Specializes margin layout params for RecyclerView children. `create` returns
 * RecyclerView.LayoutParams built from the inherited defaults, and `bind` rejects any other params
 * type before the parent copies the template values. `init` adds no behavior of its own.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRecyclerViewLayoutParams extends ProtoMarginLayoutParams {

  public ProtoRecyclerViewLayoutParams(JSONObject template, Ids ids, IAttributes attributes) {
    super(template, ids, attributes);
  }

  @Override
  public void init(final Context context,
                   final DisplayMetrics displayMetrics,
                   final int styleResId) throws JSONException {
    super.init(context, displayMetrics, styleResId);
  }

  @Override
  public ViewGroup.LayoutParams create() throws JSONException {
    // The width and height come from the defaults that `init` set, so `init` must run first.
    return new RecyclerView.LayoutParams(mDefaultWidth, mDefaultHeight);
  }

  @Override
  public void bind(final ViewGroup.LayoutParams layoutParams) throws JSONException {
    // Params of any other type fail fast with an AndroidRuntimeException, so nothing is written to
    // them.
    if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
      throw new AndroidRuntimeException("Wrong type of layout params!");
    }
    super.bind(layoutParams);
  }
}
