/*
 * Holds the settings one chart axis needs to place and format tick labels: pixel length, padding,
 * paint, orientation, precision and number style. Most values come from a ChartFieldConfig in the
 * constructor; only precision can change later. NumericFormatter reads these getters when
 * measuring labels and building its tick cache key.
 */
package com.amazon.gloria.graphiq.widget.chart.formatters;

import android.graphics.Paint;

import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;

public class TickFormattingOptions {
    private int mAxisPixelLength;
    private int mLabelPadding;
    private Paint mLabelPaint;
    private boolean mIsVerticalAxis;
    private int mPrecision;
    private boolean mUseSI;
    private boolean mUseCommas;
    private String mPrefix;
    private String mSuffix;

    public TickFormattingOptions(int axisPixelLength, boolean isVerticalAxis, Paint labelPaint, ChartFieldConfig fieldConfig) {
        mAxisPixelLength = axisPixelLength;
        mLabelPadding = fieldConfig.getTickTextPadding();
        mLabelPaint = labelPaint;
        mIsVerticalAxis = isVerticalAxis;
        // Precision starts at zero, giving whole-number labels, until setPrecision is called.
        mPrecision = 0;
        mUseSI = fieldConfig.useSI();
        mUseCommas = fieldConfig.addCommas();
        // A null prefix or suffix becomes an empty string, so label concatenation never produces
        // the text null.
        mPrefix = fieldConfig.getPrefix() != null ? fieldConfig.getPrefix() : "";
        mSuffix = fieldConfig.getSuffix() != null ? fieldConfig.getSuffix() : "";
    }

    public int getAxisPixelLength() {
        return mAxisPixelLength;
    }

    public int getLabelPadding() {
        return mLabelPadding;
    }

    public void setPrecision(int precision) {
        mPrecision = precision;
    }

    public int getPrecision() {
        return mPrecision;
    }

    public boolean usesSI() {
        return mUseSI;
    }

    public boolean usesCommas() {
        return mUseCommas;
    }

    public Paint getLabelPaint() {
        return mLabelPaint;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public boolean isVerticalAxis() {
        return mIsVerticalAxis;
    }

    /**
     * Only the paint's text size enters the key, so paints with equal size but different typefaces
     * share cached ticks.
     */
    public String cacheKey() {
        return "" + mAxisPixelLength + "_"
                + mLabelPadding + "_"
                + mLabelPaint.getTextSize() + "_"
                + ((mIsVerticalAxis) ? "Y" : "X")  + "_"
                + mPrecision + "_"
                + ((mUseSI) ? 1 : 0) + "_"
                + ((!mUseCommas) ? 0 : 1) + "_"
                + mPrefix + "_"
                + mSuffix;

    }
}
