/*
 * Draws a chart's two axes. modifyLayout sizes the tick and label spaces of the ChartLayout, then
 * buildScales creates the primary scale (discrete for string fields, linear otherwise), the value
 * scale and the TickLabelInfo list over the resulting chart rect. draw and the coordinate methods
 * then read those scales and ticks. buildScales is run twice during layout because the width of
 * the Y labels moves the chart's left edge, and setAxesScaleFactor runs it again over a narrower
 * horizontal span. Every build replaces mTicks, so labels always match the latest scales.
 */
package com.amazon.gloria.graphiq.widget.chart.axes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.amazon.gloria.graphiq.widget.chart.animation.AnimationController;
import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.core.TickLabelInfo;
import com.amazon.gloria.graphiq.widget.chart.formatters.DateFormatter;
import com.amazon.gloria.graphiq.widget.chart.formatters.NumericFormatter;
import com.amazon.gloria.graphiq.widget.chart.formatters.TickFormattingOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;
import com.amazon.gloria.graphiq.widget.chart.scales.Scale;
import com.amazon.gloria.graphiq.widget.chart.scales.ScaleDiscrete;
import com.amazon.gloria.graphiq.widget.chart.scales.ScaleLinear;
import com.amazon.gloria.graphiq.widget.chart.series.BarSeriesGroup;
import com.amazon.gloria.graphiq.widget.chart.series.Series;
import com.amazon.gloria.graphiq.widget.chart.themes.ChartDimensions;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * The primary axis (categories, numbers or dates of the first series' primary field) and the value
 * axis shared by all value fields. Unrotated, the primary axis is X and values grow upward on Y;
 * rotated, the two swap. Scales, ticks and labels are built by modifyLayout, so nothing else here
 * works before it.
 */
public class ChartAxes {
    /**
     * The number of decimals in tick labels when pricing precision is on; otherwise 0 is used.
     */
    private static final int PRICING_PRECISION = 2;

    private ChartOptions mOptions;
    private ChartAxesOptions mAxesOptions;
    private ChartLayout mLayout;
    /**
     * Set by modifyLayout. buildScales takes the vertical pixel range from it, and makeTick places
     * labels and gridlines against it.
     */
    private Rect mChartRect;
    private ChartFieldConfig mPrimaryField;
    /**
     * Either a ScaleDiscrete<String> or a ScaleLinear<BigDecimal>, depending on the primary
     * field's kind, hence the raw type.
     */
    @SuppressWarnings("rawtypes")
    private Scale mPrimaryScale;
    private ScaleLinear<BigDecimal> mValueScale;
    /**
     * Holds ticks for both axes; getAxis tells them apart.
     */
    private ArrayList<TickLabelInfo> mTicks = new ArrayList<TickLabelInfo>();
    private String mXLabel, mYLabel;

    /**
     * Only the options are stored here; the scales, rect and labels stay null until modifyLayout.
     */
    public ChartAxes(ChartOptions options) {
        mOptions = options;
        mAxesOptions = options.getAxesOptions();
    }

    /**
     * Turns off the spaces of missing axis labels and hidden X ticks, sizes the X tick space to
     * its label paint and the Y tick space to the widest Y label, then builds the scales over the
     * chart rect that is left.
     */
    public void modifyLayout(ChartLayout layout) {
        mLayout = layout;
        mPrimaryField = mOptions.getPrimaryField();
        mXLabel = mAxesOptions.getAxisLabel(Axis.TYPE.X);
        mYLabel = mAxesOptions.getAxisLabel(Axis.TYPE.Y);
        // A missing axis label frees its space for the chart.
        if (mXLabel == null) {
            layout.toggleOff(ChartLayout.Space.xAxisLabel);
        }
        if (mYLabel == null) {
            layout.toggleOff(ChartLayout.Space.yAxisLabels);
        }
        // The distance from the chart edge to a label: the tick mark plus its padding.
        int tickSpace = ChartDimensions.TICK_LENGTH.get() + ChartDimensions.TICK_LABEL_PADDING.get();
        if (mAxesOptions.hideXTicks()) {
            layout.toggleOff(ChartLayout.Space.xTicks);
        } else {
            Paint paint = getLabelPaint(Axis.TYPE.X);
            // ascent is negative, so descent minus ascent is the full text height. For example,
            // -10.2 and 2.7 give 12.9, rounded up to 13.
            layout.set(ChartLayout.Space.xTicks, tickSpace + (int) Math.ceil(paint.descent() - paint.ascent()));
        }

        // Y labels depend only on the chart height, which the Y tick width does not change.
        mChartRect = layout.getChartRect();
        // This first build only produces Y labels to measure; its pixels are discarded.
        buildScales(mChartRect.left, mChartRect.right);
        Paint paint = getLabelPaint(Axis.TYPE.Y);
        int widest = 0;
        for (TickLabelInfo tick : mTicks) {
            if (tick.getAxis() == Axis.TYPE.Y) {
                // The widest Y label decides the width of the Y tick space.
                widest = Math.max(widest, (int) Math.ceil(paint.measureText(tick.getLabel())));
            }
        }
        layout.set(ChartLayout.Space.yTicks, tickSpace + widest);
        // The Y tick space moved the chart's left edge, so the scales are rebuilt and the ticks
        // come out at their final pixels.
        mChartRect = layout.getChartRect();
        buildScales(mChartRect.left, mChartRect.right);
    }

    /**
     * Touch needs the scales, so it starts once the layout is done.
     */
    public boolean supportsTouch() {
        // mValueScale is set only by buildScales.
        return mValueScale != null;
    }

    /**
     * Gridlines, tick marks, the baseline at the value origin, tick labels, axis labels, and for
     * the touched datum (or before any touch the first highlighted one) the cross hair and the
     * highlighted primary label, as the options' Display values allow.
     */
    public void draw(Canvas canvas, ChartDataPoint touched) {
        AnimationController animation = mOptions.getAnimation();
        ThemeProvider theme = mOptions.getTheme();
        boolean rotated = mAxesOptions.isRotated();
        Axis.TYPE primaryAxis = rotated ? Axis.TYPE.Y : Axis.TYPE.X;
        Rect chart = mChartRect;
        int tickLength = ChartDimensions.TICK_LENGTH.get();

        // The theme's paint is copied so that adding a dash effect does not change it for other
        // users.
        Paint grid = new Paint(theme.getPaint(ThemeProvider.PAINT.BACKGROUND_TICKS));
        float[] dash = mAxesOptions.getBackgroundTickDashRadii();
        // Only a pattern with a non-zero on or off length is dashed; {0, 0} draws a solid line.
        if (dash[0] + dash[1] > 0) {
            grid.setPathEffect(new DashPathEffect(dash, 0));
        }
        grid = animation.getPaint(grid, Animations.TARGET.AXES_GRIDLINES);
        for (TickLabelInfo tick : mTicks) {
            // Gridlines are drawn only for value ticks; primary ticks get a tick mark but no line
            // across the chart.
            if (tick.getAxis() != primaryAxis) {
                Rect line = tick.getLineRect();
                canvas.drawLine(line.left, line.top, line.right, line.bottom, grid);
            }
        }

        Paint tickPaint = animation.getPaint(theme.getPaint(ThemeProvider.PAINT.TICKS),
                Animations.TARGET.AXES_TICKLINES);
        for (TickLabelInfo tick : mTicks) {
            Rect line = tick.getLineRect();
            if (tick.getAxis() == Axis.TYPE.X) {
                // X marks hang below the chart's bottom edge, and Y marks reach left from its left
                // edge.
                canvas.drawLine(line.left, line.bottom, line.left, line.bottom + tickLength, tickPaint);
            } else {
                canvas.drawLine(line.left - tickLength, line.top, line.left, line.top, tickPaint);
            }
        }

        // The baseline sits at zero clamped into the value domain.
        int base = toValuePixel(BigDecimal.ZERO);
        Paint axisPaint = animation.getPaint(theme.getPaint(ThemeProvider.PAINT.AXIS),
                Animations.TARGET.AXES_BASELINE);
        if (rotated) {
            canvas.drawLine(base, chart.top, base, chart.bottom, axisPaint);
        } else {
            canvas.drawLine(chart.left, base, chart.right, base, axisPaint);
        }

        ChartDataPoint hovered = getShownDatum(mOptions.getDisplayOfHoverLabel(), touched);
        Object hoveredValue = hovered == null ? null : hovered.getValue(mPrimaryField);
        Paint primaryLabels = new Paint(getLabelPaint(primaryAxis));
        // Multiplying before dividing keeps integer division from truncating a partial alpha to
        // zero.
        primaryLabels.setAlpha(primaryLabels.getAlpha() * mAxesOptions.getPrimaryAxisAlpha() / ThemeProvider.FULL_OPACITY);
        // Copied again because drawLabel sets the text alignment on the paint it is given.
        primaryLabels = new Paint(animation.getPaint(primaryLabels, Animations.TARGET.AXES_PRIMARY_LABELS));
        Paint valueLabels = new Paint(theme.getPaint(ThemeProvider.PAINT.TICK_LABELS_NUMERIC));
        for (TickLabelInfo tick : mTicks) {
            if (tick.getAxis() != primaryAxis) {
                drawLabel(canvas, tick, valueLabels);
            } else if (!isSameValue(tick.getValue(), hoveredValue)) {
                // The hovered label replaces the plain one.
                drawLabel(canvas, tick, primaryLabels);
            }
        }
        // There is no hover label on an X primary axis whose ticks are hidden, which matches the
        // plain labels that are left out.
        if (hoveredValue != null && !(primaryAxis == Axis.TYPE.X && mAxesOptions.hideXTicks())) {
            // The hover label is placed at the datum's own pixel through makeTick, so it gets the
            // same alignment rules as a tick.
            TickLabelInfo hover = makeTick(getHoverLabel(hoveredValue), hoveredValue, primaryAxis,
                    toPixelCoordinate(mPrimaryField, hovered));
            drawLabel(canvas, hover, new Paint(theme.getPaint(mPrimaryField.isString()
                    ? ThemeProvider.PAINT.PRIMARY_LABEL_HIGHLIGHT_DISCRETE
                    : ThemeProvider.PAINT.TICK_LABEL_HIGHLIGHT_NUMERIC)));
        }

        Paint titles = new Paint(theme.getPaint(ThemeProvider.PAINT.TICK_LABELS_DISCRETE));
        if (mXLabel != null) {
            Rect rect = mLayout.get(ChartLayout.Space.xAxisLabel);
            titles.setTextAlign(Paint.Align.CENTER);
            // The text's baseline sits one descent above the rect's bottom, so descenders stay
            // inside the space.
            canvas.drawText(mXLabel, rect.centerX(), rect.bottom - titles.descent(), titles);
        }
        if (mYLabel != null) {
            Rect rect = mLayout.get(ChartLayout.Space.yAxisLabels);
            titles.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mYLabel, rect.left, rect.bottom - titles.descent(), titles);
        }

        // The cross hair follows its own Display setting, separate from the hover label's.
        ChartDataPoint crossed = getShownDatum(mOptions.getDisplayOfCrossHair(), touched);
        if (crossed != null) {
            int p = toPixelCoordinate(mPrimaryField, crossed);
            Paint crosshair = theme.getPaint(ThemeProvider.PAINT.CROSSHAIR);
            // The line runs across the primary axis at the datum's primary pixel: horizontal when
            // rotated, vertical otherwise.
            if (rotated) {
                canvas.drawLine(chart.left, p, chart.right, p, crosshair);
            } else {
                canvas.drawLine(p, chart.top, p, chart.bottom, crosshair);
            }
        }
    }

    /**
     * The primary field goes through the primary scale, any other field through the value scale.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Integer toPixelCoordinate(ChartFieldConfig field, ChartDataPoint point) {
        // Fields are compared by identity, so only the exact primary config object uses the
        // primary scale. Values off the value domain are not clamped here.
        return field == mPrimaryField ? mPrimaryScale.get((Comparable) point.getValue(field))
                : mValueScale.get(point.getNumericValue(field));
    }

    @SuppressWarnings("unchecked")
    public Integer toPixelCoordinate(BigDecimal value, ChartFieldConfig field) {
        // Only the value path is clamped; a primary value goes straight through its scale.
        return field == mPrimaryField ? mPrimaryScale.get(value) : toValuePixel(value);
    }

    /**
     * A value outside the value axis's domain maps to the nearer end of the axis.
     */
    private int toValuePixel(BigDecimal value) {
        BigDecimal[] domain = getDomainForValueAxis();
        // For example, with a domain of [0, 100], 120 maps as 100 and -5 maps as 0.
        return mValueScale.get(value.max(domain[0]).min(domain[1]));
    }

    /**
     * [min, max] of the value scale: the values (running sums for stacked bars and areas), with 0
     * when zero based, widened to the outer ticks.
     */
    public BigDecimal[] getDomainForValueAxis() {
        return mValueScale.domain();
    }

    /**
     * Shrinks the horizontal axis so bars and their labels fit: factor[0] pulls its left end
     * toward the right edge, factor[1] its right end toward the left edge, each by 1 / factor.
     */
    public void setAxesScaleFactor(float[] factor, ChartLayout layout) {
        Rect chart = layout.getChartRect();
        int width = chart.width();
        // A factor below 1 counts as 1. For example, with a chart from 0 to 400 and factors {2,
        // 1}, the axis spans 200 to 400. The vertical range still comes from mChartRect.
        buildScales(chart.right - (int) (width / Math.max(1f, factor[0])),
                chart.left + (int) (width / Math.max(1f, factor[1])));
    }

    public Integer[] getPrimaryAxisPixelExtent() {
        return mPrimaryScale.range();
    }

    /**
     * The first entry is the pixel of the domain's minimum: the bottom unrotated, the left rotated.
     */
    public Integer[] getValueAxisPixelExtent() {
        return mValueScale.range();
    }

    /**
     * Builds both scales and their ticks, with the horizontal axis from left to right and the
     * vertical one over the chart rect: values grow upward, primary values downward.
     */
    private void buildScales(int left, int right) {
        boolean rotated = mAxesOptions.isRotated();
        Integer[] horizontal = {left, right};
        // Unrotated, the value range runs from bottom to top, so larger values sit higher.
        // Rotated, the primary range runs from top to bottom, so the first category is at the top.
        Integer[] primaryRange = rotated ? new Integer[]{mChartRect.top, mChartRect.bottom} : horizontal;
        Integer[] valueRange = rotated ? horizontal : new Integer[]{mChartRect.bottom, mChartRect.top};
        Axis.TYPE primaryAxis = rotated ? Axis.TYPE.Y : Axis.TYPE.X;
        Axis.TYPE valueAxis = rotated ? Axis.TYPE.X : Axis.TYPE.Y;
        // Ticks are rebuilt from scratch so that labels from an earlier pass are never left
        // behind.
        mTicks.clear();

        ChartFieldConfig pf = mPrimaryField;
        Object[] primaryTicks;
        if (pf.isString()) {
            // Categories in the order of the series' sorted data.
            LinkedHashSet<String> names = new LinkedHashSet<String>();
            for (Series series : mOptions.getSeries()) {
                for (ChartDataPoint datum : series.getData()) {
                    names.add((String) datum.getValue(pf));
                }
            }
            primaryTicks = names.toArray(new String[0]);
            mPrimaryScale = new ScaleDiscrete<String>((String[]) primaryTicks, primaryRange);
        } else if (pf.isDate()) {
            BigDecimal[] extent = mOptions.getExtent(pf);
            Long[] dates = DateFormatter.getTicks(extent[0].longValue(), extent[1].longValue(), true,
                    getTickOptions(primaryRange, primaryAxis, pf));
            primaryTicks = new BigDecimal[dates.length];
            for (int i = 0; i < dates.length; i++) {
                primaryTicks[i] = BigDecimal.valueOf(dates[i]);
            }
            // Unlike the numeric case, the date domain is the data's extent alone and is not
            // widened to the ticks.
            mPrimaryScale = new ScaleLinear<BigDecimal>(extent, primaryRange);
        } else {
            BigDecimal[] extent = mOptions.getExtent(pf);
            BigDecimal[] ticks = NumericFormatter.getTicks(extent[0], extent[1],
                    getTickOptions(primaryRange, primaryAxis, pf));
            primaryTicks = ticks;
            // The domain is widened so the outermost numeric ticks fall on the axis.
            mPrimaryScale = new ScaleLinear<BigDecimal>(widen(extent, ticks), primaryRange);
        }
        for (Object tick : primaryTicks) {
            addTick(tick, primaryAxis, pf, mPrimaryScale);
        }

        // The first series' value field formats every value tick, so there must be at least one
        // series.
        ChartFieldConfig vf = mOptions.getSeries()[0].getValueField();
        BigDecimal[] extent = getValueExtent();
        BigDecimal[] ticks = NumericFormatter.getTicks(extent[0], extent[1],
                getTickOptions(valueRange, valueAxis, vf));
        mValueScale = new ScaleLinear<BigDecimal>(widen(extent, ticks), valueRange);
        for (BigDecimal tick : ticks) {
            addTick(tick, valueAxis, vf, mValueScale);
        }
    }

    /**
     * The domain grows to the outer ticks so that every tick lies on the chart.
     */
    private static BigDecimal[] widen(BigDecimal[] extent, BigDecimal[] ticks) {
        // For example, an extent of [3, 47] with ticks 0 to 50 becomes [0, 50]. At least one tick
        // is needed.
        return new BigDecimal[]{extent[0].min(ticks[0]), extent[1].max(ticks[ticks.length - 1])};
    }

    private BigDecimal[] getValueExtent() {
        BigDecimal min = null, max = null;
        if (mAxesOptions.isZeroBased()) {
            // Seeding both ends with zero keeps zero inside the domain. For example, values from
            // 10 to 50 give [0, 50].
            min = max = BigDecimal.ZERO;
        }
        for (ChartFieldConfig field : mOptions.getValueFields()) {
            BigDecimal[] extent = mOptions.getExtent(field);
            min = least(min, extent[0]);
            max = greatest(max, extent[1]);
        }
        // Stacked bars and areas reach the running sums of the series' values.
        if (mOptions.hasSeries(Series.Type.AREA) || (mOptions.hasSeries(Series.Type.BAR)
                && mAxesOptions.getBarType() == BarSeriesGroup.TYPE.STACKED)) {
            // Sums run over the series in order for each datum, and the running total is checked
            // after every step. For example, 5 then -8 reach both 5 and -3.
            for (ChartDataPoint datum : mOptions.getData()) {
                BigDecimal sum = BigDecimal.ZERO;
                for (Series series : mOptions.getSeries()) {
                    if (datum.hasValue(series.getValueField())) {
                        sum = sum.add(datum.getNumericValue(series.getValueField()));
                        min = least(min, sum);
                        max = greatest(max, sum);
                    }
                }
            }
        }
        // With no values and no zero base, the extent falls back to [0, 0].
        return new BigDecimal[]{min == null ? BigDecimal.ZERO : min, max == null ? BigDecimal.ZERO : max};
    }

    private static BigDecimal least(BigDecimal a, BigDecimal b) {
        return a == null ? b : (b == null ? a : a.min(b));
    }

    private static BigDecimal greatest(BigDecimal a, BigDecimal b) {
        return a == null ? b : (b == null ? a : a.max(b));
    }

    private TickFormattingOptions getTickOptions(Integer[] range, Axis.TYPE axis, ChartFieldConfig field) {
        // The tick options get the axis's pixel length whatever its direction, whether the axis is
        // vertical, and the paint its labels use.
        TickFormattingOptions options = new TickFormattingOptions(Math.abs(range[1] - range[0]),
                axis == Axis.TYPE.Y, getLabelPaint(axis), field);
        options.setPrecision(getPrecision());
        return options;
    }

    private int getPrecision() {
        return mAxesOptions.usesPricingPrecision() ? PRICING_PRECISION : 0;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addTick(Object value, Axis.TYPE axis, ChartFieldConfig field, Scale scale) {
        // With hidden X ticks, no ticks are made for X. When rotated, this also removes the value
        // gridlines.
        if (axis == Axis.TYPE.X && mAxesOptions.hideXTicks()) {
            return;
        }
        mTicks.add(makeTick(getLabel(value, field), value, axis, scale.get((Comparable) value)));
    }

    /**
     * X labels are centred below the tick mark under the chart, or right-aligned to it when they
     * would trail past the axis's end, as the formatters count them. Y labels are right-aligned
     * left of it and centred on it. The line rect is the gridline across the chart.
     */
    private TickLabelInfo makeTick(String label, Object value, Axis.TYPE axis, int pixel) {
        Paint paint = getLabelPaint(axis);
        int gap = ChartDimensions.TICK_LENGTH.get() + ChartDimensions.TICK_LABEL_PADDING.get();
        Rect chart = mChartRect;
        if (axis == Axis.TYPE.X) {
            // The horizontal scale is the value scale when rotated and the primary scale
            // otherwise.
            Integer[] range = (mAxesOptions.isRotated() ? mValueScale : mPrimaryScale).range();
            // For example, a tick at 390 with a 40-pixel label reaches 410, past an axis end of
            // 400, so the label is right-aligned.
            Paint.Align align = pixel + (int) paint.measureText(label) / 2 > range[1] ? Paint.Align.RIGHT : Paint.Align.CENTER;
            // The baseline sits one ascent below the gap, so the top of the text lines up with the
            // end of the gap.
            return new TickLabelInfo(label, pixel, chart.bottom + gap - (int) paint.ascent(), align,
                    value, axis, new Rect(pixel, chart.top, pixel, chart.bottom));
        }
        // Subtracting half of ascent plus descent puts the middle of the text on the tick's pixel.
        return new TickLabelInfo(label, chart.left - gap, pixel - (int) ((paint.ascent() + paint.descent()) / 2),
                Paint.Align.RIGHT, value, axis, new Rect(chart.left, pixel, chart.right, pixel));
    }

    /**
     * Categories print as they are, dates through DateFormatter in the field's time zone, and
     * numbers through NumericFormatter with the field's prefix and suffix.
     */
    private String getLabel(Object value, ChartFieldConfig field) {
        if (field.isString()) {
            return (String) value;
        }
        BigDecimal number = (BigDecimal) value;
        if (field.isDate()) {
            return DateFormatter.getTickLabel(number.longValue(), field.getTimeZone());
        }
        return ChartFieldConfig.format(NumericFormatter.tickFormat(number, getPrecision(), field.useSI(),
                field.addCommas()), field.getPrefix(), field.getSuffix());
    }

    /**
     * A date field's own dateFormat, when it has one, prints the hovered date.
     */
    private String getHoverLabel(Object value) {
        String format = mPrimaryField.getDateFormat();
        // A null or empty format falls back to the ordinary tick label.
        if (mPrimaryField.isDate() && !TextUtils.isEmpty(format)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            dateFormat.setTimeZone(mPrimaryField.getTimeZone());
            return dateFormat.format(new Date(((BigDecimal) value).longValue()));
        }
        return getLabel(value, mPrimaryField);
    }

    private Paint getLabelPaint(Axis.TYPE axis) {
        // The primary axis is X when unrotated and Y when rotated; only a primary axis of
        // categories uses the discrete paint.
        boolean primary = (axis == Axis.TYPE.Y) == mAxesOptions.isRotated();
        return mOptions.getTheme().getPaint(primary && mPrimaryField.isString()
                ? ThemeProvider.PAINT.PRIMARY_LABELS_DISCRETE : ThemeProvider.PAINT.TICK_LABELS_NUMERIC);
    }

    /**
     * The touched datum, or before a touch the first highlighted one unless hidden initially;
     * null when the display is NEVER, or HIDE_DURING_ANIMATION before the animation has loaded.
     */
    private ChartDataPoint getShownDatum(ChartOptions.Display display, ChartDataPoint touched) {
        ChartDataPoint datum = touched;
        // HIDE_INITIALLY drops only the highlight fallback, so a touched datum still shows.
        if (datum == null && display != ChartOptions.Display.HIDE_INITIALLY && mOptions.hasDataPointsToHighlight()) {
            datum = mOptions.getHighlightDataPoints()[0];
        }
        // NEVER hides even a touched datum.
        boolean hidden = display == ChartOptions.Display.NEVER
                || (display == ChartOptions.Display.HIDE_DURING_ANIMATION && !mOptions.getAnimation().isLoaded());
        return hidden ? null : datum;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean isSameValue(Object a, Object b) {
        // A null on either side never matches, so with nothing hovered every primary label is
        // drawn.
        return a != null && b != null && ((Comparable) a).compareTo(b) == 0;
    }

    private static void drawLabel(Canvas canvas, TickLabelInfo tick, Paint paint) {
        // This changes the paint passed in, which is why draw hands it copies.
        paint.setTextAlign(tick.getAlign());
        canvas.drawText(tick.getLabel(), tick.getX(), tick.getY(), paint);
    }
}
