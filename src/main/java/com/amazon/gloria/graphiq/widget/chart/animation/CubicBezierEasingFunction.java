/*
 * Eases time along a cubic Bézier curve from (0,0) to (1,1) with control points (x1,y1) and
 * (x2,y2), using Android's PathInterpolator.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

import android.view.animation.PathInterpolator;

public class CubicBezierEasingFunction implements EasingFunction {
    private PathInterpolator mCubicFunction;

    public CubicBezierEasingFunction(float x1, float y1, float x2, float y2) {
        mCubicFunction = new PathInterpolator(x1, y1, x2, y2);
    }

    public float progress(float percent) {
        return mCubicFunction.getInterpolation(percent);
    }
}
