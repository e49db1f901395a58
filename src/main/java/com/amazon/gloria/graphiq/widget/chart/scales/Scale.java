package com.amazon.gloria.graphiq.widget.chart.scales;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base class for a scale used in converting
 * values used in the plotted graph to values
 * on the view.
 * @param <T> The type used inside the domain.
 */
public abstract class Scale<T extends Comparable<T>> {

    private T[] mDomain;
    private Integer[] mRange;
    protected Map mCache;

    /**
     * Returns [min, max], and on ties the first value met is kept. An empty array gives [null,
     * null], and a null element throws. For example, {3, 1, 2} gives [1, 3].
     */
    public static <T extends Comparable<T>> ArrayList<T> extent(T[] values) {
        T min = null, max = null;
        ArrayList<T> extent = new ArrayList<T>();
        for (T v : values) {
            if (min == null || v.compareTo(min) < 0) {
                min = v;
            }
            if (max == null || v.compareTo(max) > 0) {
                max = v;
            }
        }
        extent.add(0, min);
        extent.add(1, max);
        return extent;
    }

    /**
     * Constructor for a Scale<T>.
     * @param domain
     * @param range
     */
    public Scale(T[] domain, Integer[] range) {
        setDomain(domain);
        setRange(range);
    }

    public void setDomain(T[] domain) {
        // The array itself is kept, so later edits to it show through. Subclasses that cache
        // results need clear() after a change.
        mDomain = domain;
    }

    public void setRange(Integer[] range) {
        mRange = range;
    }

    /* GETTERS */
    public Integer[] range() {
        return mRange;
    }

    public T[] domain() {
        return mDomain;
    }

    public void clear() {
        // mCache is null unless a subclass assigns it.
        if (mCache != null) {
            mCache.clear();
        }
    }

    /* ABSTRACT METHODS */
    public abstract Integer get(T domainValue);

    /**
     * Inversely maps a pixel position to a value
     * within a certain scale type.
     * @param value
     * @return
     */
    public abstract Object invert(Integer value);
}
