/*
 * Draws chart bars as rectangles whose rounded corners sit only on the end away from the baseline.
 * setDrawDirection picks that end from the chart's rotation and the value's sign. Each drawBar
 * call then zeroes the shared radii, sets the two radii for that end, and fills the reused path
 * with the given paint.
 */
package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ThemedBarDrawer implements BarDrawer {

    private Path mBarPath;
    /**
     * Until setDrawDirection is called, bars round their right-hand corners.
     */
    private DrawDirection mDrawDirection = DrawDirection.LEFT_TO_RIGHT; //default
    private float mCornerRadius = 0;

    //corresponds to the 4 pairs of x and y values required for configuring the corner radii of a Path object
    private float mBarRadii[] = new float[]{ 0, 0,
                                            0, 0,
                                            0, 0,
                                            0, 0 };

    private enum DrawDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, BOTTOM_TO_TOP, TOP_TO_BOTTOM
    }
    /**
     * build returns the same instance the builder has been filling, so a later setRadius on that
     * builder still changes a drawer already built.
     */
    public static class Builder {
        private ThemedBarDrawer mBarDrawer = new ThemedBarDrawer();

        public Builder setRadius(float radius) {
            mBarDrawer.mCornerRadius = radius;
            return this;
        }

        public ThemedBarDrawer build() {
            return mBarDrawer;
        }
    }

    @Override
    public void setDrawDirection(boolean isChartRotated, boolean isNumericValueNegative) {
        if (isChartRotated && isNumericValueNegative) {
            mDrawDirection = DrawDirection.RIGHT_TO_LEFT;
        }
        if (isChartRotated && !isNumericValueNegative) {
            mDrawDirection = DrawDirection.LEFT_TO_RIGHT;
        }
        if (!isChartRotated && isNumericValueNegative) {
            mDrawDirection = DrawDirection.TOP_TO_BOTTOM;
        }
        if (!isChartRotated && !isNumericValueNegative) {
            mDrawDirection = DrawDirection.BOTTOM_TO_TOP;
        }
    }

    /**
     * Draws a bar on the canvas.
     * @param canvas The Canvas that draws the Bar
     * @param rectangularBar The RectF object that defines this bar
     * @param barPaint The Paint object used to draw this bar
     */
    @Override
    public void drawBar(Canvas canvas, RectF rectangularBar, Paint barPaint) {
        // The path is created on first use and then rewound and reused for every later bar.
        if (mBarPath == null) {
            mBarPath = new Path();
        }

        // The array is shared between calls, so without zeroing it, corners rounded for an earlier
        // direction would stay rounded after the direction changes.
        resetBarPathAndBarRadii();
        setCornerRadii();
        draw(canvas, rectangularBar, barPaint);
    }
    private void resetBarPathAndBarRadii() {
        mBarPath.rewind();
        for (int i = 0; i < mBarRadii.length; i++) {
            mBarRadii[i] = 0;
        }
    }

    private void draw(Canvas canvas, RectF rectangularBar, Paint barPaint) {
        mBarPath.addRoundRect(rectangularBar, mBarRadii, Path.Direction.CW);
        canvas.drawPath(mBarPath, barPaint);
    }

    /**
     * For example, an upright chart with a positive value gives BOTTOM_TO_TOP, so only indices 0
     * to 3 take mCornerRadius and the bottom corners stay square.
     */
    private void setCornerRadii() {
        switch (mDrawDirection) {
            case LEFT_TO_RIGHT:
                setTopRightCornerRadius();
                setBottomRightCornerRadius();
                break;
            case RIGHT_TO_LEFT:
                setTopLeftCornerRadius();
                setBottomLeftCornerRadius();
                break;
            case TOP_TO_BOTTOM:
                setBottomLeftCornerRadius();
                setBottomRightCornerRadius();
                break;
            case BOTTOM_TO_TOP:
                setTopLeftCornerRadius();
                setTopRightCornerRadius();
                break;
        }
    }
    private void setTopLeftCornerRadius() {
        mBarRadii[0] = mBarRadii[1] = mCornerRadius;
    }
    private void setTopRightCornerRadius() {
        mBarRadii[2] = mBarRadii[3] = mCornerRadius;
    }
    private void setBottomLeftCornerRadius() {
        mBarRadii[6] = mBarRadii[7] = mCornerRadius;
    }
    private void setBottomRightCornerRadius() {
        mBarRadii[4] = mBarRadii[5] = mCornerRadius;
    }

}
