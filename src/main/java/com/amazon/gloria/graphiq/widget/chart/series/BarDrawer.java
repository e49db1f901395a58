package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Implementations come from the theme. BarSeriesGroup calls setDrawDirection immediately before
 * every drawBar, so a drawer may keep the direction as state between calls.
 */
public interface BarDrawer {

    /**
     * Set the direction of the bar-chart being drawn. If the chart is
     * rotated, the bars extend horizontally. Otherwise the bars extend
     * vertically.
     *
     * @param rotated      if the chart axes are rotated
     * @param negativeBars if drawn bar is negative
     */
    void setDrawDirection(boolean rotated, boolean negativeBars);

    /**
     * Draws various shapes of bars. For example rectangular, rounded-rectangular
     *
     * @param canvas used as the drawing surface to draw the chart
     * @param bar    to be drawn
     * @param paint  used to draw the element
     */
    void drawBar(Canvas canvas, RectF bar, Paint paint);
}
