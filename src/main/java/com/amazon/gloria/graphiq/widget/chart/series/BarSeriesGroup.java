package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;
import com.amazon.gloria.graphiq.widget.chart.themes.ShadowLayerInfo;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Draws each series' points as rectangles and keeps one RectF per series and ChartDataPoint in
 * mBars. The rotated axes option swaps the pixel axes, so a rotated chart draws horizontal bars.
 */
public class BarSeriesGroup extends SeriesGroup {
    /*
    Supported TYPEs for a BarSeriesGroup
     */
    public static enum TYPE {GROUPED, STACKED};

    /*
    Multiplier used on the barWidth depending on the number of bars in a Series.
    Allows smaller barWidths with more bars
     */
    private static final float[] sBarWidthMultiplier = {1.6f, 1.6f, 1.4f, 1.2f, 1.0f};

    /*
    Cached rect containing the pixel values of each bar on the chart
     */
    private HashMap<Pair<Series, ChartDataPoint>, RectF> mBars = new HashMap<Pair<Series, ChartDataPoint>, RectF>();

    BarSeriesGroup(ChartOptions options, Series[] series) {
        super(options, series);
    }

    @Override
    public void computeLayout(ChartLayout layout, ChartAxes axes) {
        // Rects cached for the previous layout are dropped.
        mBars.clear();
        super.computeLayout(layout, axes);
    }

    /**
     * Compute the scale factors needed so that the bar and its label fit inside the chart rect
     * for the given Series and ChartDataPoint
     *
     * @param layout The layout-coordinates of the current Chart
     * @param axes   Axes of the current Chart
     * @param series The Series the ChartDataPoint belongs to (needed for styling)
     * @param point  The ChartDataPoint to lookup translated pixel positions for
     * @return The lower (left) and upper (right) scale factors
     */
    @Override
    public float[] computePointLayout(ChartLayout layout, ChartAxes axes, Series series,
                                      ChartDataPoint point) {
        // Layout uses full animation progress (perc 1), so the scale factors match the finished
        // bars and not a frame in progress.
        boolean isInverted = mOptions.getAxesOptions().isRotated();
        float barWidth = getBarWidthForSeries(series);
        Point valueDim = getValueDimensionExtent(series, axes, point, 1);
        int primary = getPrimaryPixelPosition(series, axes, point);
        // On a rotated chart the value extent runs along x and is checked against the chart rect's
        // left and right edges. Otherwise both edges collapse to the bar's center on the primary
        // axis.
        int topRightVal = isInverted ? valueDim.y : primary;
        int bottomLeftVal = isInverted ? valueDim.x : primary;
        ChartFieldConfig labelFieldConfig = series.getDisplayField();
        ThemeProvider theme = mOptions.getTheme();
        /*
        For displayField enabled Series - massage the barWidth to accomodate the text label
         */
        int labelFieldLength = 0;
        if (null != labelFieldConfig) {
            String textToDraw = labelFieldConfig.getDisplayString(point);
            if (!TextUtils.isEmpty(textToDraw)) {
                Paint labelPaint = theme.getPaint(ThemeProvider.PAINT.BAR_CHART_LABELS);
                labelPaint.setTextSize(labelFieldConfig.getTextSize());
                // Label room is the measured text plus one whole bar width. The label is drawn
                // half a bar width past the bar end, so the other half acts as margin.
                labelFieldLength = (int) (labelPaint.measureText(textToDraw) + barWidth);
            }
        }
        /*
        Compute amount of width needed by visual bar and/or displayField label (if exists) not being
        shown inside the chart rect
         */
        Rect chartRect = layout.getChartRect();
        // A zero value counts as non-negative, so only the right edge is checked for it.
        boolean hasNegativeValue = point.getNumericValue(series.getValueField())
                .compareTo(BigDecimal.ZERO) < 0;
        float scaledPx = 1f;
        // Only negative bars are scaled for overflow on the left. Example: chart left 0, right
        // 1000, bar base 300 and a 400 px label give leftOffPx 100, full length 700, clipped 600
        // and a factor of about 1.167.
        long leftOffPx = chartRect.left - (bottomLeftVal - labelFieldLength);
        if (leftOffPx > 0 && hasNegativeValue) {
            long fullLengthPx = chartRect.right - bottomLeftVal;
            long clippedLengthPx = fullLengthPx - leftOffPx;
            // When the overflow covers the whole span, half the span is used instead, which gives
            // a factor of about 2.
            clippedLengthPx = clippedLengthPx <= 0 ? Math.round(fullLengthPx / 2f) : clippedLengthPx;
            scaledPx = 1f * fullLengthPx / clippedLengthPx;
        }
        float labelLeftScaledPx = scaledPx;

        scaledPx = 1f;
        // This mirrors the left check for non-negative bars. Example: right 1000, tip 900 and a
        // 200 px label give rightOffPx 100, full length 900, clipped 800 and a factor of 1.125.
        long rightOffPx = topRightVal + labelFieldLength - chartRect.right;
        if (rightOffPx > 0 && !hasNegativeValue) {
            long fullLengthPx = topRightVal - chartRect.left;
            long clippedLengthPx = fullLengthPx - rightOffPx;
            clippedLengthPx = clippedLengthPx <= 0 ? Math.round(fullLengthPx / 2f) : clippedLengthPx;
            scaledPx = 1f * fullLengthPx / clippedLengthPx;
        }
        float labelRightScaledPx = scaledPx;

        // Index 0 is the left factor and index 1 the right one. Each stays 1 when nothing
        // overflows on that side.
        return new float[]{labelLeftScaledPx, labelRightScaledPx};
    }

    @Override
    public ChartDataPoint nearestChartDataPoint(ChartAxes axes, PointF point) {
        // Returns the first bar that contains the touch, in series order and then data order, so
        // overlapping bars resolve to the earlier series. Untouchable series are skipped, and null
        // means no bar was hit.
        for (Series series : mSeries) {
            if (series.isTouchable()) {
                for (ChartDataPoint dataPoint : series.getData()) {
                    // This refreshes the mBars cache the same way drawing does.
                    RectF rb = getRectangularBar(axes, series, dataPoint);
                    if (rb.contains(point.x, point.y)) {
                        return dataPoint;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartAxes axes, Series series,
                              ChartDataPoint highlighted) {
        final BarDrawer barDrawer = mOptions.getTheme().getBarDrawer();
        final boolean hasHighlighted = null != highlighted;
        final boolean isRotated = mOptions.getAxesOptions().isRotated();
        for (ChartDataPoint dataPoint : series.getData()) {
            boolean hasNegativeValue = isNumericValueNegative(series, dataPoint);
            // The highlight match is by reference, not by equality.
            boolean isHighlighted = hasHighlighted && (dataPoint == highlighted);
            boolean isMarkedForHighlighting = !hasHighlighted && mOptions.isHighlightDataPoint(dataPoint);

            /*
            Identify which bucket/group this bar is for
             */
            RectF bar = getRectangularBar(axes, series, dataPoint);

            /*
            Select the proper paintbrush for this bar
             */
            Paint paint, barLabelPaint;
            // An explicitly highlighted point takes precedence, and the options' marked points
            // apply only when there is none. When anything is highlighted or marked, every other
            // bar and label is drawn muted.
            if (isHighlighted || isMarkedForHighlighting) {
                paint = getBarHighlightPaint(series);
                barLabelPaint = getHighlightBarLabelPaint(hasNegativeValue);
            } else if (hasHighlighted || mOptions.hasDataPointsToHighlight()) {
                paint = getMutedBarPaint(series);
                barLabelPaint = getMutedBarLabelPaint(hasNegativeValue);
            } else {
                paint = getBarPaint(series);
                barLabelPaint = getBarLabelPaint(hasNegativeValue);
            }
            // The animation may return a different Paint, and the returned one is what gets drawn.
            paint = transformToAnimationPaint(series, paint, Animations.TARGET.SERIES_BAR);

            barDrawer.setDrawDirection(isRotated, hasNegativeValue);
            barDrawer.drawBar(canvas, bar, paint);

            if (null == series.getDisplayField()) {
                continue;
            }
            // Text size must be set before the position is computed, because vertical centering
            // reads this paint's font metrics.
            barLabelPaint.setTextSize(series.getDisplayField().getTextSize());
            String text = series.getDisplayField().getDisplayString(dataPoint);
            // The unanimated label paint is kept for measuring; only the animated result draws the
            // text.
            paint = transformToAnimationPaint(series, barLabelPaint, Animations.TARGET.SERIES_VALUELABELS);
            PointF textPosition = computeCoordinateOfBarLabel(series, bar, barLabelPaint,
                    hasNegativeValue);
            canvas.drawText(text, textPosition.x, textPosition.y, paint);
        }
    }

    /**
     * Configure and return the Paint object for this series in its highlighted state, per the
     * chart's themed options.
     *
     * @param series The series the ChartDataPoint whose bar shall be highlighted
     */
    private Paint getBarHighlightPaint(Series series) {
        // This mutates and returns the series' own highlight Paint, so these settings persist on
        // it across calls.
        Paint barHighlightPaint = series.getHighlightPaint();
        ShadowLayerInfo info = series.getShadowLayer();
        // A series starts with a zero-radius ShadowLayerInfo, and a zero radius removes the
        // Paint's shadow layer.
        barHighlightPaint.setShadowLayer(
                info.radius, info.dx, info.dy,
                info.color);
        barHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barHighlightPaint.setAntiAlias(true);

        return barHighlightPaint;
    }

    /**
     * Get the Paint object for highlighted bar series label text, per the chart's themed options.
     */
    private Paint getHighlightBarLabelPaint(boolean hasNegativeNumericValue) {
        Paint barLabelPaint = mOptions.getTheme().getPaint(ThemeProvider.PAINT.BAR_CHART_HIGHLIGHT_LABEL);
        // A negative bar's label sits left of the bar end, so right alignment makes the text grow
        // leftward, away from the bar.
        barLabelPaint.setTextAlign(hasNegativeNumericValue ? Paint.Align.RIGHT : Paint.Align.LEFT);
        return barLabelPaint;
    }

    /**
     * Create a Paint object for this series in its muted state, per the chart's themed options.
     *
     * @param series The series representing the ChartDataPoint whose bar shall be muted
     */
    private Paint getMutedBarPaint(Series series) {
        Paint mutedPaint = getBarPaint(series);
        // The Paint is copied so that alpha 127 (about half of 255) doesn't leak into the series
        // Paint that unmuted bars use.
        mutedPaint = new Paint(mutedPaint);
        mutedPaint.setAlpha(ThemeProvider.MUTED_OPACITY);
        return mutedPaint;
    }

    /**
     * Configure and return the Paint object for this series, per the chart's themed options.
     *
     * @param series The series the ChartDataPoint belongs to
     */
    private Paint getBarPaint(Series series) {
        Paint barPaint = series.getPaint();
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setAntiAlias(true);

        return barPaint;
    }

    /**
     * Create a Paint object for muted bar series label text, per the chart's themed options.
     */
    private Paint getMutedBarLabelPaint(boolean hasNegativeNumericValue) {
        Paint mutedLabelPaint = getBarLabelPaint(hasNegativeNumericValue);
        // The label Paint is copied for the same reason, so the themed Paint stays unchanged.
        mutedLabelPaint = new Paint(mutedLabelPaint);
        mutedLabelPaint.setAlpha(ThemeProvider.MUTED_OPACITY);
        return mutedLabelPaint;
    }

    /**
     * Get the Paint object for bar series label text, per the chart's themed options.
     */
    private Paint getBarLabelPaint(boolean hasNegativeNumericValue) {
        Paint barLabelPaint = mOptions.getTheme().getPaint(ThemeProvider.PAINT.BAR_CHART_LABELS);
        barLabelPaint.setTextAlign(hasNegativeNumericValue ? Paint.Align.RIGHT : Paint.Align.LEFT);
        return barLabelPaint;
    }

    private Paint transformToAnimationPaint(Series series, Paint paint, Animations.TARGET target) {
        int index = getIndexOfSeries(series);
        return mOptions.getAnimation().getPaint(paint, target, index);
    }

    /**
     * Examine the ChartDataPoint's numeric value for the specified series, checking whether it's
     * negative
     *
     * @param series The series the ChartDataPoint belongs to
     * @param datum  The ChartDataPoint to be examined
     * @return true if the datum's value for the series' value field is negative
     */
    private boolean isNumericValueNegative(Series series, ChartDataPoint datum) {
        ChartFieldConfig fieldConfig = series.getValueField();
        return datum.getNumericValue(fieldConfig).compareTo(BigDecimal.ZERO) < 0;
    }

    private PointF computeCoordinateOfBarLabel(Series series, RectF bar, Paint paint,
                                               boolean hasNegativeNumericValue) {
        float halfBarWidth = getBarWidthForSeries(series) / 2f;
        // The label starts half a bar width beyond the bar's end, on the side the value extends
        // toward.
        float x = hasNegativeNumericValue ?
                bar.left - halfBarWidth :
                bar.right + halfBarWidth;

        Paint.FontMetrics fm = paint.getFontMetrics();
        // This centers the text's top-to-descent box on the bar's middle. Example: bar top 100,
        // bottom 140, fm.top -20 and descent 5 put the baseline at 127.5.
        float y = (bar.bottom + bar.top - fm.top - fm.descent) / 2;
        return new PointF(x, y);
    }

    /**
     * Get the pixel extent of the value field for the specified series and Chart Data Point in the
     * context of the provided ChartAxes
     *
     * @param s            The series the ChartDataPoint belongs to and from which to derive the
     *                     value
     * @param axis         The axis to which the value is in the context of the provided ChartAxes
     * @param point        The ChartDataPoint to translate into pixel values
     * @param perc         The percent to which rendering animation should be complete (used only
     *                     to animate rendering)
     */
    private Point getValueDimensionExtent(Series s, ChartAxes axis, ChartDataPoint point, double perc) {
        // In getRectangularBar, x feeds the left or bottom edge and y feeds the right or top edge.
        return getType() == TYPE.STACKED ?
                getStackedValueDimensionExtent(s, axis, point, perc) :
                getGroupedBarCoordinate(s, axis, point, perc);
    }

    /**
     * Compute the full pixel width available to each bar group inside the chart rect
     *
     * @param axis The axes of the chart
     * @return Width in pixels of a bar group
     */
    private int getFullSeriesWidth(ChartAxes axis) {
        Integer[] extent = axis.getPrimaryAxisPixelExtent();
        // Multiplying before dividing leaves integer truncation to the last step. Example: a 1000
        // px axis with 4 points gives 1000 / 5 = 200, then 200 * 4 / 6 = 133.
        Integer fullWidth = Math.abs(extent[1] - extent[0]) / (mOptions.getData().length + 1);
        // Scale down to approximate notion of what should be "the whole width"
        return fullWidth * 4 / 6;
    }

    /**
     * Compute the width in pixels of the bars for the specified series using the
     * sBarWidthMultiplier[] array:
     *
     * @param series Series object containing the data to which the target bar belongs. The number
     *               of data points in the series selects the multiplier.
     * @return Bar width in pixels for the specified series
     */
    private float getBarWidthForSeries(Series series) {
        int numberOfBars = series.getData().length;
        // The index is the point count minus one, and longer series use the table's last entry.
        // Example: 3 points at the default width 36 give 36 * 1.4 = 50.4 px.
        return series.getWidth() * sBarWidthMultiplier[Math.min(numberOfBars, sBarWidthMultiplier.length) - 1];
    }

    /**
     * Get a RectF containing the pixel dimensions of the bar
     *
     * @param axes  The axes of the chart to which the dataName value is in the context of
     *              the provided ChartAxes
     * @param series The series the ChartDataPoint belongs to and from which to derive the value
     * @param datum  The ChartDataPoint whose rect pixel outline is requested
     */
    private RectF getRectangularBar(ChartAxes axes, Series series, ChartDataPoint datum) {
        int i = getIndexOfSeries(series);
        // This is the series' bar-size animation progress, and it scales grouped bars from zero.
        float perc = mOptions.getAnimation().getProgress(
                Animations.TARGET.SERIES_BAR,
                Animations.PROPERTY.SIZE, i);
        RectF rect;
        Pair<Series, ChartDataPoint> key = Pair.create(series, datum);
        // The rect is recomputed for a new datum or while the animation is not loaded. After
        // loading, the cached rect is returned without consulting the axes.
        if (!mBars.containsKey(key) || !mOptions.getAnimation().isLoaded()) {
            Point valueDim = getValueDimensionExtent(series, axes, datum, perc);
            float left, top, right, bottom;
            int bottomLeftVal, topRightVal;
            bottomLeftVal = valueDim.x;
            topRightVal = valueDim.y;
            boolean isRotated = mOptions.getAxesOptions().isRotated();
            int common = getPrimaryPixelPosition(series, axes, datum);
            float halfWidth = getBarWidthForSeries(series) / 2f;
            // A rotated chart puts the value extent on x and the bar thickness on y; an unrotated
            // chart does the reverse.
            left = isRotated ? bottomLeftVal : common - halfWidth;
            top = isRotated ? common - halfWidth : topRightVal;
            right = isRotated ? topRightVal : common + halfWidth;
            bottom = isRotated ? common + halfWidth : bottomLeftVal;
            // The existing RectF is updated in place, so references handed out earlier follow the
            // change.
            if (mBars.containsKey(key)) {
                rect = mBars.get(key);
                rect.set(left, top, right, bottom);
            } else {
                rect = new RectF(left, top, right, bottom);
                // Only a rect of the loaded animation is final, so only that one is kept.
                if (mOptions.getAnimation().isLoaded()) mBars.put(key, rect);
            }
        } else {
            rect = mBars.get(key);
        }
        return rect;
    }

    /**
     * Given a series and Chart Data Point, return the pixel position of the center of bars
     * represented by the series
     *
     * @param series The series the ChartDataPoint belongs to
     * @param axis   The axis to which the value is in the context of the provided ChartAxes
     * @param point  The ChartDataPoint to translate into pixel values
     */
    private int getPrimaryPixelPosition(Series series, ChartAxes axis, ChartDataPoint point) {
        int chartDatumOriginPixelVal = axis.toPixelCoordinate(mOptions.getPrimaryField(), point);
        // A single series or a stacked chart centers bars on the datum's primary position, while
        // grouped multi-series bars sit side by side. Example: center 500, group width 133, series
        // width 36 and index 1 give 500 - 66 + 36 + 18 = 488.
        if (mSeries.length != 1 && getType() != TYPE.STACKED) {
            // multiple series, not stacked
            chartDatumOriginPixelVal -= getFullSeriesWidth(axis) / 2; // back it up by half the group width
            chartDatumOriginPixelVal += getIndexOfSeries(series) * series.getWidth(); // add index of series
            chartDatumOriginPixelVal += series.getWidth() / 2; // add half width
        }
        return chartDatumOriginPixelVal;
    }

    /**
     * Given a Series and Data Point, extract the pixel representation of the datum where it is on
     * the chart
     *
     * @param s     The series the ChartDataPoint belongs to
     * @param axis  The axis to which the value is in the context of the provided ChartAxes
     * @param point The ChartDataPoint to translate into pixel values
     * @param perc  The percent to which rendering animation should be complete (used only to
     *              animate rendering)
     * @return A Point instance representing the datum's pixel values
     */
    private Point getGroupedBarCoordinate(Series s, ChartAxes axis, ChartDataPoint point, double perc) {
        BigDecimal bd = point.getNumericValue(s.getValueField());
        // Scaling the value by perc makes the bar grow from zero as the animation runs.
        bd = bd.multiply(BigDecimal.valueOf(perc));
        int dim = axis.toPixelCoordinate(bd, s.getValueField());
        int zero = axis.toPixelCoordinate(BigDecimal.ZERO, s.getValueField());
        // The swap for negative values keeps x at the pixel of the lower value and y at the higher
        // one.
        return bd.compareTo(BigDecimal.ZERO) >= 0 ? new Point(zero, dim) : new Point(dim, zero);
    }

    /**
     * Extract the pixel representation of the datum where it is on the chart, stacked on top of
     * the values of the preceding series
     *
     * @param s     The series the ChartDataPoint belongs to
     * @param axis  The axis to which the value is in the context of the provided ChartAxes
     * @param point The ChartDataPoint to translate into pixel values
     * @param perc  The percent to which rendering animation should be complete (not applied to
     *              stacked bars)
     * @return A Point instance representing the datum's pixel values
     */
    private Point getStackedValueDimensionExtent(Series s, ChartAxes axis, ChartDataPoint point, double perc) {
        BigDecimal precedingTotal = BigDecimal.ZERO;
        // This sums the values, for the same datum, of the series before s in group order. Later
        // series and series without a value are ignored. Example: values 3 then 5 give the second
        // series an extent from 3 to 8.
        for (Series curr : mSeries) {
            if (s == curr) {
                break;
            } else if (point.hasValue(curr.getValueField())) {
                precedingTotal = precedingTotal.add(point.getNumericValue(curr.getValueField()));
            }
        }
        // Animation progress is not applied to stacked bars.
        BigDecimal bottomLeftExtent = precedingTotal;
        BigDecimal topRightExtent = precedingTotal.add(point.getNumericValue(s.getValueField()));
        return new Point(
                axis.toPixelCoordinate(bottomLeftExtent, s.getValueField()).intValue(),
                axis.toPixelCoordinate(topRightExtent, s.getValueField()).intValue());
    }

    /**
     * Delegates call through to ChartOptions to return the context-appropriate bar-type value
     */
    private BarSeriesGroup.TYPE getType() {
        return mOptions.getAxesOptions().getBarType();
    }
}
