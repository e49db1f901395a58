/*
 * Reads a chart's axis settings from a JSON options object. The constructor turns top-level keys
 * into flags for rotation, zero baseline, hidden X ticks and pricing precision, and reads an
 * optional dash pattern. It keeps the nested "axes" object as it is, so axis labels, bar type and
 * primary axis alpha are looked up in it each time their getters are called. The no-argument
 * constructor passes an empty object, so every setting takes its default.
 */
package com.amazon.gloria.graphiq.widget.chart.axes;

import android.text.TextUtils;

import com.amazon.gloria.graphiq.widget.chart.series.BarSeriesGroup;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;

import org.json.JSONObject;

public class ChartAxesOptions {
    private static final String TAG = ChartAxesOptions.class.getSimpleName();

    // Flag if the chart builds the series vertically or horizontally
    private boolean mRotate = false;

    // Flag for setting the chart axis to begin at 0
    private boolean mZeroBased = true;

    // Flag if the chart renders X-ticks
    private boolean mHideXTicks = false;

    // Flag if the chart uses special pricing precision rules
    private boolean mUsesPricingPrecision = false;

    // More detailed options specific to a particular axis
    private JSONObject mAxes = new JSONObject();

    private final float[] mDashRadii = {0,0};

    public ChartAxesOptions(JSONObject options){
        // These three flags are false when the key is missing or its value is not a boolean.
        mRotate = options.has("rotate") && options.optBoolean("rotate", false);
        // A missing key or a non-boolean value both leave zeroBased true, so axes start at zero
        // unless the options set it to false.
        mZeroBased = (!options.has("zeroBased") || options.optBoolean("zeroBased",true));
        mHideXTicks = options.has("hideXTicks") && options.optBoolean("hideXTicks",false);
        mUsesPricingPrecision = options.has("usePricingPrecision") && options.optBoolean("usePricingPrecision",false);

        if(options.has("axes")){
            JSONObject axesOptions = options.optJSONObject("axes");

            // If "axes" holds something other than an object, such as a string, mAxes stays the
            // empty object, and later lookups return their defaults instead of failing.
            if(axesOptions == null){
                axesOptions = mAxes;
            }

            mAxes = axesOptions;
        }

        if (options.has("backgroundTickDash")) {
            JSONObject dashJson = options.optJSONObject("backgroundTickDash");

            // Both "on" and "off" must be present, or the radii stay {0,0}. A non-numeric value in
            // either one becomes 0.
            if (dashJson != null && dashJson.has("on") && dashJson.has("off")) {
                mDashRadii[0] = (float) dashJson.optDouble("on", 0);
                mDashRadii[1] = (float) dashJson.optDouble("off", 0);
            }
        }


    }

    public ChartAxesOptions(){
        this(new JSONObject());
    }



    // Get an optional axis label
    public String getAxisLabel(Axis.TYPE type){
        String label = null;

        // The per-axis object is keyed by the lowercase enum name, so Axis.TYPE.X reads
        // mAxes["x"].
        JSONObject axis = mAxes.optJSONObject(type.name().toLowerCase());
        if(axis != null && axis.optBoolean("showLabel")) {
            String value = axis.optString("label");

            // A label is returned only when showLabel is true and label is non-empty; a missing
            // label reads as "", so the method returns null.
            if (!TextUtils.isEmpty(value)) {
                label = value;
            }
        }

        return label;
    }


    public BarSeriesGroup.TYPE getBarType(){
        BarSeriesGroup.TYPE barType;
        // Unlike the flags, barType is read from the nested "axes" object, not the top level.
        String barTypeStr = mAxes.optString("barType");
        if(TextUtils.isEmpty(barTypeStr)){
            barType = BarSeriesGroup.TYPE.GROUPED;
        }else{
            try{
                // The match ignores case, so "grouped" gives GROUPED. Any name with no matching
                // constant falls back to GROUPED, as a missing one does.
                barType = BarSeriesGroup.TYPE.valueOf(barTypeStr.toUpperCase());
            }catch(IllegalArgumentException ex){
                barType = BarSeriesGroup.TYPE.GROUPED;
            }
        }
        return barType;
    }

    public int getPrimaryAxisAlpha() {
        // With no primaryAxisAlpha key, the primary axis is drawn fully opaque.
        return mAxes.optInt("primaryAxisAlpha", ThemeProvider.FULL_OPACITY);
    }

    public boolean isRotated(){
        return mRotate;
    }

    public void setRotated(boolean rotate){
        mRotate = rotate;
    }

    public boolean isZeroBased() { return mZeroBased; }

    public void setZeroBased(boolean zeroBased) {
        mZeroBased = zeroBased;
    }

    public boolean hideXTicks() {
        return mHideXTicks;
    }

    public boolean usesPricingPrecision() { return mUsesPricingPrecision; }

    public float[] getBackgroundTickDashRadii() {
        // The stored array itself is returned, so writes by a caller change this object's dash
        // values.
        return mDashRadii;
    }
}
