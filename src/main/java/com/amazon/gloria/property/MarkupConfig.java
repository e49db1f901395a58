/*
 * Collects text-markup formatting: header formats keyed by tag, one strong format, one list format
 * and a font-size ramp. Each add method stores its value and returns this, so calls can be
 * chained. Each getter returns null when nothing has been set.
 */
package com.amazon.gloria.property;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class MarkupConfig {
    /**
     * Keys are tag strings such as "h1". Adding the same tag twice keeps only the last format.
     */
    private Map<String, HeaderFormat> mHeaders = new HashMap<>();
    private StrongFormat mStrong;
    private ListFormat mList;
    private int[] mFontRamp;

    @NonNull
    public MarkupConfig addHeaderFormat(@NonNull String tag, int size, int style, @Nullable String family) {
        mHeaders.put(tag, new HeaderFormat(size, style, family));
        return this;
    }

    @Nullable
    public HeaderFormat getHeaderFormat(@NonNull String tag) {
        // Returns null for an unknown tag. Stored values are never null, because add always
        // creates a new HeaderFormat.
        return mHeaders.containsKey(tag) ? mHeaders.get(tag) : null;
    }

    @NonNull
    public MarkupConfig addStrongFormat(int style, @Nullable String family) {
        // Only one strong format is kept; a later call replaces the earlier one.
        mStrong = new StrongFormat(style, family);
        return this;
    }

    @Nullable
    public StrongFormat getStrongFormat() {
        return mStrong;
    }

    @NonNull
    public MarkupConfig addListFormat(float first, float rest, float gap) {
        // Only one list format is kept; a later call replaces it.
        mList = new ListFormat(first, rest, gap);
        return this;
    }

    @Nullable
    public ListFormat getListFormat() {
        return mList;
    }

    @NonNull
    public MarkupConfig addFontRamp(@NonNull int[] fontRamp) {
        // The array is stored as given, so later changes the caller makes to it are visible
        // through getFontRamp.
        mFontRamp = fontRamp;
        return this;
    }

    @Nullable
    public int[] getFontRamp() {
        return mFontRamp;
    }

    /**
     * HeaderFormat, StrongFormat and ListFormat are immutable values with private constructors, so
     * they can only be built through MarkupConfig's add methods.
     */
    public static class HeaderFormat {
        private HeaderFormat(int size, int style, String family) {
            this.size = size;
            this.style = style;
            this.family = family;
        }

        public final int size;
        public final int style;
        public final String family;
    }

    public static class StrongFormat {
        private StrongFormat(int style, String family) {
            this.style = style;
            this.family = family;
        }

        public final int style;
        public final String family;
    }

    public static class ListFormat {
        private ListFormat(float first, float rest, float gap) {
            this.first = first;
            this.rest = rest;
            this.gap = gap;
        }

        public final float first;
        public final float rest;
        public final float gap;
    }
}
