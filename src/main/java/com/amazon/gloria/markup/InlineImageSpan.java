/*
 * Keeps alt text next to an ImageSpan's drawable, unchanged, so callers can read it back through
 * getAlt.
 */
package com.amazon.gloria.markup;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in markup text, with the alt text that accessibility reads for it.
 */
public class InlineImageSpan extends ImageSpan {
    private final String mAlt;

    public InlineImageSpan(Drawable drawable, String alt) {
        super(drawable);
        mAlt = alt;
    }

    public String getAlt() {
        return mAlt;
    }
}
