/*
 * Draws each line series as a path through its data points and finds the data point nearest to a
 * touch. nearestChartDataPoint scans every touchable series. drawSeries handles one series at a
 * time and sorts a copy of its data along the primary axis. The highlight stored by setHighlight
 * is shared by all series, and it is used only when drawSeries gets no touched datum. A datum
 * counts as highlighted only when the very same object is in the series' data.
 */
package com.amazon.gloria.graphiq.widget.chart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.amazon.gloria.graphiq.widget.chart.animation.AnimationController;
import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Draws each series as a line through its points, in the order of the primary axis. A touched or
 * highlighted datum gets a glass dot and its display value; lines that do not hold it are muted.
 */
public class LineSeriesGroup extends SeriesGroup {
    /**
     * drawHighlight replaces every occurrence of this placeholder in the series' display value
     * template, since String.replace replaces all matches.
     */
    private static final String DISPLAY_VALUE = "{displayValue}";

    private Context mContext;
    /**
     * Kept across draws until setHighlight is called again; a non-null touched datum passed to
     * drawSeries overrides it.
     */
    private ChartDataPoint mHighlight;

    LineSeriesGroup(Context context, ChartOptions options, Series[] series) {
        super(options, series);
        mContext = context;
    }

    @Override
    public void setHighlight(ChartDataPoint datum) {
        mHighlight = datum;
    }

    /**
     * The touchable series' point nearest to the touch, by straight-line distance in pixels.
     */
    @Override
    public ChartDataPoint nearestChartDataPoint(ChartAxes axes, PointF point) {
        ChartDataPoint nearest = null;
        // Starting at Double.MAX_VALUE lets the first point scanned always win. If no series is
        // touchable or all are empty, the method returns null.
        double nearestDistance = Double.MAX_VALUE;
        for (Series series : mSeries) {
            if (series.isTouchable()) {
                for (ChartDataPoint datum : series.getData()) {
                    Point p = getCoordinate(series, axes, datum);
                    double distance = Math.hypot(p.x - point.x, p.y - point.y);
                    // Strict less-than keeps the earlier point on a tie; two points both 5 px away
                    // leave the first one scanned.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = datum;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * The SERIES_LINE size progress raises the points from the baseline, and its opacity fades the
     * line in.
     */
    @Override
    protected void drawSeries(Canvas canvas, ChartAxes axes, Series series, ChartDataPoint touchedDatum) {
        AnimationController animation = mOptions.getAnimation();
        ThemeProvider theme = mOptions.getTheme();
        int index = getIndexOfSeries(series);
        // Progress is looked up by the series' index, so each line can be at its own stage of the
        // animation.
        float progress = animation.getProgress(Animations.TARGET.SERIES_LINE, Animations.PROPERTY.SIZE, index);

        ChartDataPoint highlighted = touchedDatum != null ? touchedDatum : mHighlight;
        Point highlightedPoint = null;
        Path path = new Path();
        // Sorting a clone leaves the series' own array in its order. The array copy is shallow, so
        // the elements stay the same objects and the identity check below still matches.
        ChartDataPoint[] data = series.getData().clone();
        // Joins the points in increasing pixel position along the primary axis, whatever the data
        // order; points at pixels 300, 100 and 200 are drawn 100 to 200 to 300.
        Arrays.sort(data, Comparator.comparing(datum -> axes.toPixelCoordinate(series.getPrimaryField(), datum)));
        for (int i = 0; i < data.length; i++) {
            Point p = getCoordinate(series, axes, data[i]);
            // p is passed to tween before it goes into the path, so the path and highlightedPoint
            // use the same point object.
            tween(p, series, axes, progress);
            // The first point starts the path and each later one is joined to the one before it.
            // One point gives a path with only a moveTo, and no points give an empty path.
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
            // Identity comparison: an equal but separate ChartDataPoint does not match.
            if (data[i] == highlighted) {
                highlightedPoint = p;
            }
        }

        // A copy, so setting the color and width does not change the theme's own paint.
        Paint linePaint = new Paint(theme.getPaint(ThemeProvider.PAINT.SERIES));
        linePaint.setColor(series.getColor());
        // A highlighted datum on another line mutes this one.
        if (highlighted != null && highlightedPoint == null && series.isHighlightable()) {
            // The mute paint replaces the colored copy entirely, so the series color is dropped.
            // Series that are not highlightable are never muted.
            linePaint = new Paint(theme.getPaint(ThemeProvider.PAINT.MUTE_SERIES));
        }
        // Set after the mute choice so both paints get the series width.
        linePaint.setStrokeWidth(series.getWidth());
        series.getSeriesLineDrawer().draw(path, canvas,
                animation.getPaint(linePaint, Animations.TARGET.SERIES_LINE, index), axes, series);

        if (highlightedPoint != null && series.isHighlightable()) {
            drawHighlight(canvas, series, highlighted, highlightedPoint);
        }
    }

    /**
     * A glass ring of the options' glass dot radius (in dp) around a dot of the series' highlight
     * color, and above them the display value set in the series' template.
     */
    private void drawHighlight(Canvas canvas, Series series, ChartDataPoint datum, Point p) {
        ThemeProvider theme = mOptions.getTheme();
        // Converts dp to pixels. A radius of 6 dp at density 2 gives a 12 px ring, a 6 px inner
        // dot, and a label baseline 24 px above the point.
        float radius = mOptions.getGlassDotRadius() * mContext.getResources().getDisplayMetrics().density;
        canvas.drawCircle(p.x, p.y, radius, theme.getPaint(ThemeProvider.PAINT.GLASSDOT));
        Paint dot = new Paint(theme.getPaint(ThemeProvider.PAINT.HIGHLIGHT_DOT));
        dot.setColor(series.getHighlightColor());
        canvas.drawCircle(p.x, p.y, radius / 2, dot);

        String displayValue = series.getDisplayValue(datum);
        // With no display value the dots are still drawn, only the label is skipped.
        if (displayValue != null) {
            Paint label = new Paint(theme.getPaint(ThemeProvider.PAINT.SERIES_LINE_LABEL));
            label.setTextAlign(Paint.Align.CENTER);
            String text = series.getDisplayValueTemplate().replace(DISPLAY_VALUE, displayValue);
            canvas.drawText(text, p.x, p.y - 2 * radius, label);
        }
    }
}
