package com.amazon.gloria.graphiq.widget.chart.formatters;

import android.graphics.Paint;

import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;

public class TickFormattingOptions {
    private int axisPixelLength;
    private int labelPadding;
    private Paint labelPaint;
    private boolean isVerticalAxis;
    private int precision;
    private boolean useSI;
    private boolean useCommas;
    private String prefix;
    private String suffix;

    public TickFormattingOptions(int axisPixelLength, boolean isVerticalAxis, Paint labelPaint, ChartFieldConfig fieldConfig) {
        this.axisPixelLength = axisPixelLength;
        this.labelPadding = fieldConfig.getTickTextPadding();
        this.labelPaint = labelPaint;
        this.isVerticalAxis = isVerticalAxis;
        this.precision = 0;
        this.useSI = fieldConfig.useSI();
        this.useCommas = fieldConfig.addCommas();
        // Null prefix and suffix become empty so that label concatenation never inserts "null".
        this.prefix = fieldConfig.getPrefix() != null ? fieldConfig.getPrefix() : "";
        this.suffix = fieldConfig.getSuffix() != null ? fieldConfig.getSuffix() : "";
    }

    public int getAxisPixelLength() {
        return axisPixelLength;
    }

    public int getLabelPadding() {
        return labelPadding;
    }

    /**
     * Part of cacheKey, so set it before requesting ticks or the cache will miss or mismatch.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public boolean usesSI() {
        return useSI;
    }

    public boolean usesCommas() {
        return useCommas;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isVerticalAxis() {
        return isVerticalAxis;
    }

    /**
     * Includes every field that changes tick spacing or label text, so cached ticks are reused
     * only for the same layout. The paint is represented only by its text size.
     */
    public String cacheKey() {
        return "" + axisPixelLength + "_"
                + labelPadding + "_"
                + labelPaint.getTextSize() + "_"
                + ((isVerticalAxis) ? "Y" : "X")  + "_"
                + precision + "_"
                + ((useSI) ? 1 : 0) + "_"
                + ((!useCommas) ? 0 : 1) + "_"
                + prefix + "_"
                + suffix;

    }
}
