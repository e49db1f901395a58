/*
 * Stand-in for the outside HyphenatedTextView, which no package registry serves: a TextView that
 * turns on the platform's own hyphenation. Only the constructor the project calls is here.
 */
package com.amazon.hyphen;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class HyphenatedTextView extends TextView {
    public HyphenatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
    }
}
