package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;

/**
 * Draws the line-path for various shapes of charts.
 */
public interface LineDrawer {


    /**
     * Draws various shapes of lines. For example, cardinal spline, linear.
     *
     * @param path   to be drawn
     * @param canvas used as the drawing surface to draw the chart
     * @param paint  used to draw the element
     * @param chartAxes to convert the data point to pixels
     * @param series to be drawn
     */
    public void draw(Path path, Canvas canvas, Paint paint, ChartAxes chartAxes, Series series);
}
