/*
 * Groups a chart's series by type, builds one group object per type, and gives the subclasses
 * shared drawing helpers. Each constructor records every series' point count on the chart
 * animation. draw hands each series that has data to the subclass's drawSeries. getCoordinate and
 * tween map data to pixels, swapping axes on rotated charts and easing values in from the
 * value-axis origin.
 */
package com.amazon.gloria.graphiq.widget.chart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SeriesGroup {

    protected ChartOptions mOptions;
    protected Series[] mSeries;
    protected Series.Type mType;

    /**
     * Within a type, series keep their order from options, but the returned HashMap has no set
     * order across types.
     */
    public static HashMap<Series.Type, SeriesGroup> process(Context context, ChartOptions options) {
        //split into group by Series.Type
        HashMap<Series.Type, ArrayList<Series>> grouping = new HashMap<>();
        //loop over the series and split into groups by type
        for (Series series : options.getSeries()) {
            //is this a prexisting group?
            if (!grouping.containsKey(series.getType())) {
                grouping.put(series.getType(), new ArrayList<Series>());
            }

            //now we are in a group
            grouping.get(series.getType()).add(series);
        }

        //instantiate the SeriesGroup objects from the grouping
        HashMap<Series.Type, SeriesGroup> groups = new HashMap<>();
        for (Series.Type type : grouping.keySet()) {
            ArrayList<Series> series = grouping.get(type);
            Series[] seriesArray = new Series[series.size()];
            SeriesGroup group = instantiate(context, type, options, series.toArray(seriesArray));
            groups.put(type, group);
        }

        return groups;
    }

    /**
     * LINE, BAR and AREA map to their group classes, and only the line group also takes the
     * Context; any other type yields null.
     */
    private static SeriesGroup instantiate(Context context, Series.Type type, ChartOptions options, Series[] series) {
        SeriesGroup group = null;
        switch (type) {
            case LINE:
                group = new LineSeriesGroup(context, options, series);
                break;
            case BAR:
                group = new BarSeriesGroup(options, series);
                break;
            case AREA:
                group = new AreaSeriesGroup(options, series);
                break;
        }
        return group;
    }

    /**
     * Each animation target tied to a series' type gets that series' point count, with one
     * setCount call per target in series order, so options must already carry its animation
     * object.
     */
    public SeriesGroup(ChartOptions options, Series[] series) {
        mOptions = options;
        mSeries = series;
        for (Series s : mSeries) {
            Animations.TARGET[] targets = Animations.associatedTargetsForSeriesType(s.getType());
            int count = s.getData().length;
            for (Animations.TARGET target : targets) {
                mOptions.getAnimation().setCount(target, count);
            }
        }
    }

    public void draw(Canvas canvas, ChartAxes axes,
                     ChartDataPoint touchedDatum) {
        for (Series s : mSeries) {
            // Series whose hasData is false are skipped.
            if (s.hasData()) {
                drawSeries(canvas, axes, s, touchedDatum);
            }
        }
    }

    protected abstract void drawSeries(Canvas canvas, ChartAxes axes, Series series, ChartDataPoint touchedDatum);

    public abstract ChartDataPoint nearestChartDataPoint(ChartAxes axes, PointF point);

    /**
     * Both entries start at 0 and keep the largest value seen at their index over every point, so
     * with the base computePointLayout the axes receive {0, 0}.
     */
    public void computeLayout(ChartLayout layout, ChartAxes axes) {
        float min = 0;
        float max = 0;
        for (Series series : mSeries) {
            for (ChartDataPoint point : series.getData()) {
                float[] v = computePointLayout(layout, axes, series, point);
                min = Math.max(min, v[0]);
                max = Math.max(max, v[1]);
            }
        }
        axes.setAxesScaleFactor(new float[]{min, max}, layout);
    }

    public float[] computePointLayout(ChartLayout layout, ChartAxes axes, Series series, ChartDataPoint point) {
        return new float[]{0, 0};
    }

    public void setHighlight(ChartDataPoint datum) {
    }

    /**
     * On rotated charts the two values swap, so (10, 20) becomes Point(20, 10).
     */
    protected Point getCoordinate(int x, int y) {
        boolean rotated = mOptions.getAxesOptions().isRotated();
        return new Point(rotated ? y : x, !rotated ? y : x);
    }

    protected Point getCoordinate(Series series, ChartAxes axes, ChartDataPoint point) {
        return getCoordinate(
                axes.toPixelCoordinate(series.getPrimaryField(), point).intValue(),
                axes.toPixelCoordinate(series.getValueField(), point).intValue()
        );
    }

    /**
     * The point is changed in place and pulled toward the value-axis origin by the fraction 1 -
     * delta: delta 0 puts it on the origin line and delta 1 leaves it unchanged.
     */
    void tween(Point point, Series series, ChartAxes axes, double delta) {
        boolean rotated = mOptions.getAxesOptions().isRotated();
        BigDecimal[] extent = axes.getDomainForValueAxis();
        // Zero is clamped into the value domain: [5, 50] gives 5, [-30, -2] gives -2, and [-10,
        // 40] keeps 0.
        BigDecimal origin = BigDecimal.ZERO;
        if (extent[1].compareTo(origin) < 0) {
            origin = extent[1];
        } else if (extent[0].compareTo(origin) > 0) {
            origin = extent[0];
        }
        int pixel = axes.toPixelCoordinate(origin, series.getValueField());
        if (rotated) {
            point.x += (int) ((1 - delta) * (pixel - point.x));
        } else {
            // For example, y = 100, origin pixel 300 and delta 0.25 give y += (int)(0.75 * 200),
            // so y becomes 250.
            point.y += (int) ((1 - delta) * (pixel - point.y));
        }
    }

    /**
     * Matches by reference rather than equals, and returns -1 when the series is not in this
     * group.
     */
    protected int getIndexOfSeries(Series series) {
        int index = -1;
        for (int i = 0; i < mSeries.length; i++) {
            if (series == mSeries[i]) {
                return i;
            }
        }
        return index;
    }

}
