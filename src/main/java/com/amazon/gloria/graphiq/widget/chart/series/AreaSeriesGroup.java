/*
 * Draws stacked area series by summing, at each data point, the values of the series listed before
 * this one in the chart options. That sum is the bottom edge of this series' area, and the sum
 * plus this series' value is the top edge. Both edges are tweened by the current area-size
 * animation progress, then joined into one closed path and filled. Touch lookup here never returns
 * a data point.
 */
package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;

import java.math.BigDecimal;

class AreaSeriesGroup extends SeriesGroup {

    @Override
    public ChartDataPoint nearestChartDataPoint(ChartAxes chartAxes, PointF touchPoint) {
        return null;
    }

    AreaSeriesGroup(ChartOptions options, Series[] series) {
        super(options, series);
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartAxes chartAxes, Series series, ChartDataPoint highlighted) {
        Paint paint = series.getPaint();
        double percentage = mOptions.getAnimation().getProgress(Animations.TARGET.SERIES_AREA, Animations.PROPERTY.SIZE);
        final ChartFieldConfig pf = series.getPrimaryField();
        final ChartFieldConfig vf = series.getValueField();
        final ChartDataPoint[] data = series.getData();
        final Point[] currSeriesValues = new Point[data.length];
        final Point[] prevSeriesValues = new Point[data.length];
        for (int i = 0; i < data.length; i++) {
            ChartDataPoint datum = data[i];
            BigDecimal value = BigDecimal.ZERO;
            // Builds the stacking base by adding values only until this series is reached. For
            // example, if A has 3 and B has 5 at one datum, drawing B gives a base of 3 and a top
            // of 8.
            for (Series ds : mOptions.getSeries()) {
                if (ds == series) {
                    break;
                } else {
                    // A series with no value at this datum adds nothing to the base.
                    if (ds.hasValue(datum)) {
                        value = value.add(ds.getValueAt(datum));
                    }
                }
            }
            // The top edge uses the base plus this series' own value.
            currSeriesValues[i] = getCoordinate(chartAxes.toPixelCoordinate(pf, datum), chartAxes.toPixelCoordinate(value.add(series.getValueAt(datum)), vf));
            tween(currSeriesValues[i], series, chartAxes, percentage);
            // The bottom edge is the base alone, so the first series in the list rests on zero.
            prevSeriesValues[i] = getCoordinate(chartAxes.toPixelCoordinate(pf, datum), chartAxes.toPixelCoordinate(value, vf));
            tween(prevSeriesValues[i], series, chartAxes, percentage);
        }
        final Path path = generatePath(currSeriesValues, prevSeriesValues);
        paintPath(canvas, paint, path);
    }

    private Path generatePath(Point[] curr, Point[] prev) {
        Path path = new Path();
        for (int i = 0; i < curr.length; i++) {
            if (i == 0) {
                path.moveTo(curr[i].x, curr[i].y);
            } else {
                path.lineTo(curr[i].x, curr[i].y);
            }
        }
        // Walks the bottom edge backwards so the outline runs left to right along the top and
        // right to left along the base, which keeps the polygon from crossing itself.
        for (int i = prev.length - 1; i >= 0; i--) {
            path.lineTo(prev[i].x, prev[i].y);
        }
        path.close();
        return path;
    }

    private void paintPath(Canvas canvas, Paint paint, Path path) {
        paint.setStrokeWidth(1F);
        // Adds a one-pixel stroke only when the group holds more than one series.
        paint.setStyle(mSeries.length > 1 ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }
}
