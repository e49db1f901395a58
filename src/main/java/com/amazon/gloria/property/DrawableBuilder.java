/*
 * Holds a template's drawable until a Context is at hand to make it. Each constructor fills one
 * source and leaves the other empty, with id 0 meaning no resource.
 */
package com.amazon.gloria.property;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A drawable as a template gives it: a resource id, loaded when the view's context is known, or a
 * drawable at hand.
 */
public class DrawableBuilder {
    private final int mId;
    private final Drawable mDrawable;

    public DrawableBuilder(int resId) {
        mId = resId;
        mDrawable = null;
    }

    public DrawableBuilder(Drawable drawable) {
        mId = 0;
        mDrawable = drawable;
    }

    /**
     * @return the resource id, or 0 for a builder made from a drawable
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the drawable given, else the resource loaded from context, or null for id 0
     */
    public Drawable toDrawable(Context context) {
        // A given drawable wins over any id, and the same instance is returned on every call, so
        // all callers share it.
        if (mDrawable != null) {
            return mDrawable;
        }
        // The 0 check means getDrawable is never called with id 0. ShapeBuilder passes 0 and
        // overrides this method.
        return mId != 0 ? context.getDrawable(mId) : null;
    }
}
