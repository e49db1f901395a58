/*
 * Holds one chart series: its points, field configs, paints, width and the shadow and gradient
 * settings for its line drawer. The constructor filters and sorts the points once, using this
 * class's own compare, which reads the series type and fields. So those must be assigned before
 * processData runs. Later changes to type or fields do not re-sort mData. The getters hand out the
 * series' own Paint, array and drawer objects, so a caller that changes them changes this series.
 */
package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;
import com.amazon.gloria.graphiq.widget.chart.themes.ShadowLayerInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A group of like data, i.e. representing one data name, with bar, line, area, etc. information
 * for the group of data
 */
public class Series implements Comparator<ChartDataPoint> {
    public static enum Type {
        BAR, LINE, AREA
    }

    /**
     * The constructor picks the width from the type: BAR series get 36 and LINE or AREA series get
     * 4. setType does not recompute it later.
     */
    private static final int DEFAULT_BAR_SERIES_WIDTH = 36;
    private static final int DEFAULT_LINE_SERIES_WIDTH = 4;
    private Type mType;
    private String mName;
    private String mLabel;
    private String mDefaultColor;
    private int mWidth;
    private int[] mGradientParams;
    private boolean mHighlightable;
    private boolean mTouchable;
    private Paint mPaint;
    private Paint mHighlightPaint;
    private ShadowLayerInfo mShadowLayer;
    private LineDrawer mSeriesDrawer;
    private String mDisplayValueTemplate = "{displayValue}";
    private ChartDataPoint[] mData;
    private ChartFieldConfig mPrimaryField, mValueField, mDisplayField, mIdField;

    public Series(Type type,
                  ChartFieldConfig primaryField, ChartFieldConfig valueField,
                  ChartDataPoint[] data) {
        // setGradientParams writes into this array in place.
        mGradientParams = new int[]{0, 0};
        mShadowLayer = new ShadowLayerInfo(0, 0, 0, 0);
        mHighlightable = true;
        mTouchable = true;
        // These three fields must be set before processData, because compare reads mType,
        // mPrimaryField and mValueField while sorting. With a null primary field, any non-AREA
        // type would throw in mPrimaryField.isString().
        mType = type;
        mPrimaryField = primaryField;
        mValueField = valueField;
        mData = processData(data);
        mPaint = new Paint();
        mHighlightPaint = new Paint();
        mWidth = type == Type.BAR ? DEFAULT_BAR_SERIES_WIDTH : DEFAULT_LINE_SERIES_WIDTH;
    }

    /**
     * Keeps only points whose primary and value fields are both non-null, then sorts them with
     * compare. A null data array, or a null element in it, throws NullPointerException in the
     * loop.
     */
    private ChartDataPoint[] processData(ChartDataPoint[] data) {
        ArrayList<ChartDataPoint> cleansedData = new ArrayList<ChartDataPoint>();
        for (ChartDataPoint datum : data) {
            if (null != datum.getValue(mPrimaryField) && null != datum.getValue(mValueField)) {
                cleansedData.add(datum);
            }
        }
        // Collections.sort is stable, so points that compare equal keep their input order. This
        // covers every pair in an AREA series and primary fields that are neither string nor date.
        Collections.sort(cleansedData, this);
        return cleansedData.toArray(new ChartDataPoint[cleansedData.size()]);
    }

    /**
     * Returns null when there is no display field or its value is an empty string, so callers test
     * only for null.
     */
    public String getDisplayValue(ChartDataPoint datum) {
        String displayValue = null;
        if (null != getDisplayField()) {
            displayValue = (String) datum.getValue(getDisplayField());
            if (TextUtils.isEmpty(displayValue)) {
                displayValue = null;
            }
        }
        return displayValue;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Paint getHighlightPaint() {
        return mHighlightPaint;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int w) {
        mWidth = w;
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public int getHighlightColor() {
        return mHighlightPaint.getColor();
    }

    public void setHighlightColor(int color) {
        mHighlightPaint.setColor(color);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public String getDefaultColor() {
        return mDefaultColor;
    }

    /**
     * The series' own color, given to both paints. An unparseable color string is logged and not
     * kept, so the theme colors apply instead.
     */
    public void setDefaultColor(String rgb) {
        try {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse. In
            // that case neither paint nor mDefaultColor is changed.
            int color = Color.parseColor(rgb);
            mPaint.setColor(color);
            mHighlightPaint.setColor(color);
            mDefaultColor = rgb;
        } catch (IllegalArgumentException e) {
            Log.e("ChartView", "Unknown hex for series color: " + rgb);
        }
    }

    public ShadowLayerInfo getShadowLayer() {
        return mShadowLayer;
    }

    public void setShadowLayer(ShadowLayerInfo shadowLayer) {
        this.mShadowLayer = shadowLayer;
    }

    /**
     * Builds the drawer on first call and caches it. Calls to setGradientParams or setShadowLayer
     * after that have no effect on the returned drawer.
     */
    public LineDrawer getSeriesLineDrawer() {
        if (null == mSeriesDrawer) {
            ThemedLineDrawer.Builder builder = new ThemedLineDrawer.Builder();
            int[] gradientParams = getGradientParams();
            ShadowLayerInfo info = getShadowLayer();
            mSeriesDrawer = builder
                    .setGradient(gradientParams[0], gradientParams[1])
                    .setShadowLayer(info.radius, info.dx, info.dy, info.color)
                    .build();
        }
        return mSeriesDrawer;
    }

    public int[] getGradientParams() {
        return mGradientParams;
    }

    /**
     * An array already obtained from getGradientParams sees these new values, because it is the
     * same array.
     */
    public void setGradientParams(int startGradient, int endGradient) {
        mGradientParams[0] = startGradient;
        mGradientParams[1] = endGradient;
    }

    public boolean isHighlightable() {
        return mHighlightable;
    }

    public void setHighlightable(boolean highlightable) {
        mHighlightable = highlightable;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public boolean isTouchable() {
        return mTouchable;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getDisplayValueTemplate() {
        return mDisplayValueTemplate;
    }

    public void setDisplayValueTemplate(String template) {
        mDisplayValueTemplate = template;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Changing the type here does not re-sort the data or reset the width chosen in the
     * constructor.
     */
    public void setType(Type type) {
        mType = type;
    }

    public void setDisplayField(ChartFieldConfig display) {
        mDisplayField = display;
    }

    public void setIdField(ChartFieldConfig id) {
        mIdField = id;
    }

    public ChartFieldConfig getDisplayField() {
        return mDisplayField;
    }

    public ChartFieldConfig getIdField() {
        return mIdField;
    }

    public ChartDataPoint[] getData() {
        return mData;
    }

    BigDecimal getValueAt(ChartDataPoint datum) {
        return datum.getNumericValue(getValueField());
    }

    /**
     * True when the value field yields a non-null number for this point. Points kept by
     * processData already passed a null check on the raw value.
     */
    boolean hasValue(ChartDataPoint datum) {
        return datum.getNumericValue(getValueField()) != null;
    }

    public boolean hasData() {
        return mData != null && mData.length > 0;
    }

    public ChartFieldConfig getPrimaryField() {
        return mPrimaryField;
    }

    public void setPrimaryField(ChartFieldConfig field) {
        mPrimaryField = field;
    }

    public ChartFieldConfig getValueField() {
        return mValueField;
    }

    public void setValueField(ChartFieldConfig field) {
        mValueField = field;
    }


    /**
     * Orders points for processData. Non-AREA series with a string primary field sort by value,
     * largest first. For example, values 5 (A) and 9 (B) give compare(A, B) = 9.compareTo(5) = 1,
     * so B comes first. A date primary field sorts ascending by date. Every other case returns 0.
     */
    @Override
    public int compare(ChartDataPoint datumA, ChartDataPoint datumB) {
        int retVal = 0;
        if (getType() != Series.Type.AREA) {
            if (mPrimaryField.isString()) {
                // String categories are sorted by value with largest value first (reverse order)
                retVal = datumB.getNumericValue(mValueField)
                        .compareTo(datumA.getNumericValue(mValueField));
            } else if (mPrimaryField.isDate()) {
                // Dates are sorted into chronological order
                retVal = datumA.getNumericValue(mPrimaryField)
                        .compareTo(datumB.getNumericValue(mPrimaryField));
            }
        }
        return retVal;
    }
}
