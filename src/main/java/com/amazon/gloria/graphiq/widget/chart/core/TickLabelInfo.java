/*
 * Holds the data for drawing one axis tick label, exposed through getters only: the text, its
 * anchor position and alignment, the value it labels, which axis it belongs to, and a Rect for its
 * associated line.
 */
package com.amazon.gloria.graphiq.widget.chart.core;

import android.graphics.Paint;
import android.graphics.Rect;

import com.amazon.gloria.graphiq.widget.chart.axes.Axis;

/**
 * Container for information about a Tick Label
 */
public class TickLabelInfo {
    private String mLabel;
    private int mX;
    private int mY;
    private Paint.Align mAlign;
    private Object mValue;
    private Axis.TYPE mAxis;
    private Rect mLine;


    /**
     * The Rect is kept by reference, so later changes made to it by the caller show through
     * getLineRect.
     */
    public TickLabelInfo(String label, int x, int y, Paint.Align align, Object value, Axis.TYPE axis, Rect rect) {
        mLabel = label;
        mX = x;
        mY = y;
        mAlign = align;
        mValue = value;
        mAxis = axis;
        mLine = rect;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public Paint.Align getAlign() {
        return mAlign;
    }

    public Object getValue() {
        return mValue;
    }

    public Axis.TYPE getAxis() {
        return mAxis;
    }

    public Rect getLineRect() {
        return mLine;
    }

}
