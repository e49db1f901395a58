/*
 * Builds and caches the Paint objects a chart draws with, one per PAINT key, and also supplies
 * per-series palette colors and a bar drawer. The constructor stores the axis tick size, fills the
 * cache by calling getPaint for every key, then builds the bar drawer from the chart options. On a
 * cache miss, getPaint picks a private factory; many factories start from another factory's output
 * (series, axis or baseText) and override a few settings. The cache map is static, so every
 * instance shares it and only clear() empties it, and a cached paint keeps the settings of
 * whichever instance first built it.
 */
package com.amazon.gloria.graphiq.widget.chart.themes;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.series.BarDrawer;
import com.amazon.gloria.graphiq.widget.chart.series.ThemedBarDrawer;

import java.util.HashMap;

public class ThemeProvider {

    /**
     * Keys for getPaint; each constant has its own case there, and a constant added without one
     * falls back to the axis paint.
     */
    public enum PAINT {
        AXIS,
        SERIES,
        TICKS, TICK_LABELS_NUMERIC, TICK_LABELS_DISCRETE, PRIMARY_LABELS_DISCRETE, BAR_CHART_LABELS,
        BAR_CHART_HIGHLIGHT_LABEL, BACKGROUND_TICKS, SERIES_LABELS, SERIES_LINE_LABEL,
        SERIES_ICONS, DEBUG,
        HIGHLIGHT_SERIES, HIGHLIGHT_DOT, MUTE_SERIES, PRIMARY_LABEL_HIGHLIGHT_DISCRETE,
        TICK_LABEL_HIGHLIGHT_NUMERIC, GLASSDOT, CROSSHAIR
    }

    /**
     * DEFAULT is the only value, so every instance produces the same cache keys and shares the
     * same cached paints.
     */
    public enum THEME_NAME {
        DEFAULT
    }

    // Internals: Start //

    private static final String AMAZON_EMBER_REGULAR = "amazon-ember-regular";
    private static final String AMAZON_EMBER_MEDIUM = "amazon-ember-medium";
    /**
     * The map holds the paint objects themselves, so a caller that changes a returned paint
     * changes it for every later caller of the same key.
     */
    private static HashMap<String, Paint> sCache = new HashMap<>();
    private THEME_NAME mName = THEME_NAME.DEFAULT;
    private int mAxisTickSize;
    /**
     * Dash pattern of 4 units drawn and 4 skipped, starting at phase 0; backgroundTicks() uses it.
     */
    private DashPathEffect mDash = new DashPathEffect(new float[]{4, 4}, 0);
    private BarDrawer mBarDrawer;

    public ThemeProvider(THEME_NAME name, ChartOptions options) {
        mName = name;
        // Must be set before cache(), because labelsNumeric() reads it while the cache is filled;
        // it only takes effect if the numeric label paints are not already in the shared cache.
        mAxisTickSize = options.getAxisTickSize();
        cache();

        mBarDrawer = new ThemedBarDrawer.Builder().setRadius(options.getBarSeriesCornerRadius()).build();
    }

    /**
     * Builds every missing paint up front so that later getPaint calls are plain lookups; keys
     * already in the shared cache are left untouched.
     */
    public void cache() {
        // populate all
        for (PAINT key : PAINT.values()) {
            getPaint(key);
        }
    }

    /**
     * Empties the static cache for all instances, so the next getPaint for each key rebuilds it
     * from the current dimensions, colors and this instance's tick size.
     */
    public void clear() {
        sCache.clear();
    }

    // Internals: End
    // Public: Start //

    /**
     * Get paint with theme
     * @param paintKey paint key
     * @return theme paint
     */
    public Paint getPaint(PAINT paintKey) {
        // For example, THEME_NAME.DEFAULT with AXIS gives "DEFAULT_AXIS".
        String cacheKey = cacheKey(paintKey);
        Paint p = sCache.get(cacheKey);
        if (p == null) {
            switch (paintKey) {
                case CROSSHAIR:
                    p = crosshair();
                    break;

                case GLASSDOT:
                    p = glassDot();
                    break;
                case HIGHLIGHT_DOT:
                    p = highlightDot();
                    break;
                case AXIS:
                    p = axis();
                    break;
                case TICKS:
                    p = ticks();
                    break;
                case TICK_LABELS_NUMERIC:
                    p = labelsNumeric();
                    break;
                case TICK_LABEL_HIGHLIGHT_NUMERIC:
                    p = highlightLabelNumeric();
                    break;
                case PRIMARY_LABEL_HIGHLIGHT_DISCRETE:
                    p = highlightLabelDiscrete();
                    break;
                case TICK_LABELS_DISCRETE:
                    p = labelsDiscrete();
                    break;
                case PRIMARY_LABELS_DISCRETE:
                    p = primaryLabelsDiscrete();
                    break;
                case BAR_CHART_LABELS:
                    p = barChartLabels();
                    break;
                case BAR_CHART_HIGHLIGHT_LABEL:
                    p = barChartHighlightLabel();
                    break;
                case BACKGROUND_TICKS:
                    p = backgroundTicks();
                    break;
                case SERIES:
                    p = series();
                    break;
                case SERIES_LABELS:
                    p = seriesLabels();
                    break;
                case SERIES_LINE_LABEL:
                    p = seriesLineLabel();
                    break;
                case SERIES_ICONS:
                    p = seriesIcons();
                    break;
                case HIGHLIGHT_SERIES:
                    p = highlight();
                    break;
                case MUTE_SERIES:
                    p = mute();
                    break;
                case DEBUG:
                    p = debugPaint();
                    break;
                default:
                    p = axis();
                    break;
            }
            // Stored before returning, so repeated calls for a key return the same object.
            sCache.put(cacheKey, p);
        }
        return p;
    }

    /**
     * One color per series from a SeriesTheme palette, which wraps when count exceeds it. An
     * unknown theme gets the ONE_DESIGN palette.
     */
    public static int[] getSeriesColors(String theme, int count) {
        // A count of zero gives an empty array, and a negative count fails at this allocation;
        // with a five-color palette and count 7, indices 5 and 6 get the palette's first two
        // colors.
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            colors[i] = Color.parseColor(SeriesTheme.getDefaultColor(theme, i));
        }
        return colors;
    }

    public BarDrawer getBarDrawer() {
        return mBarDrawer;
    }

    // Public: End
    // Internals: Start //

    private Paint series() {
        // Base for crosshair() and mute(): a round-capped stroke whose corners a CornerPathEffect
        // smooths; no color is set here, so callers supply one.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(ChartDimensions.SERIES_LINE_WIDTH.get());
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.BEVEL);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setPathEffect(new CornerPathEffect(ChartDimensions.SERIES_CORNER_RADIUS.get()));
        return p;
    }

    private String cacheKey(PAINT key) {
        return mName + "_" + key;
    }

    // Series Drawing: Start //

    private Paint crosshair(){
        Paint p = series();
        // Keeps the series cap and corner effect, then narrows the stroke to a 1 pixel line.
        p.setColor(ColorCodes.LABEL_CROSS_HAIR.get());
        p.setStrokeWidth(1);
        return p;
    }

    private Paint glassDot(){
        Paint p = highlightDot();
        // setColor replaces alpha with the color's own, so setAlpha must follow it; 153 of 255 is
        // about 60% opacity.
        p.setColor(Color.parseColor("#FAFAFA"));
        p.setAlpha(153);
        return p;
    }

    private Paint highlightDot(){
        Paint p = new Paint();
        p.setAntiAlias(true);
        // With FILL_AND_STROKE the 4 pixel stroke is centered on the outline, so the dot draws
        // about 2 pixels beyond its shape on each side.
        p.setStrokeWidth(4);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        return p;
    }

    /**
     * Paint for the axis
     */
    private Paint axis() {
        Paint p = new Paint();
        // No stroke width is set, so the default of 0 draws a one pixel hairline, and with
        // antialiasing off that line stays crisp.
        p.setAntiAlias(false);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(ColorCodes.AXIS.get());
        return p;
    }

    /**
     * Paint for the axis ticks
     */
    private Paint ticks() {
        // Starts from the axis paint; only the color differs.
        Paint p = axis();
        p.setAntiAlias(false);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(ColorCodes.TICK.get());
        return p;
    }

    public static final int FULL_OPACITY = 255;
    public static final int LINE_HEIGHT = 24;
    public static final int MUTED_OPACITY = 127;

    /**
     * Numeric tick labels
     */
    private TextPaint labelsNumeric() {
        TextPaint p = new TextPaint(baseText());
        p.setColor(ColorCodes.LABEL_TICK_NUMERIC.get());
        p.setTextSize(mAxisTickSize);
        return p;
    }

    /**
     * Highlighted numeric tick label
     */
    private TextPaint highlightLabelNumeric() {
        TextPaint p = new TextPaint(labelsNumeric());
        // The tick label color may carry partial alpha; forcing 255 makes the highlighted label
        // fully opaque.
        p.setAlpha(FULL_OPACITY);
        return p;
    }

    private Paint labelsDiscrete() {
        TextPaint p = new TextPaint(baseText());
        p.setColor(ColorCodes.LABEL_TICK_DISCRETE.get());
        p.setTextSize(ChartDimensions.FONT_SIZE_DISCRETE_TICK_LABEL.get());
        return p;
    }

    private Paint primaryLabelsDiscrete() {
        TextPaint p = new TextPaint(baseText());
        p.setColor(ColorCodes.LABEL_TICK_DISCRETE.get());
        p.setTextSize(ChartDimensions.FONT_SIZE_PRIMARY_DISCRETE_LABEL.get());
        return p;
    }

    private TextPaint highlightLabelDiscrete() {
        TextPaint p = new TextPaint(primaryLabelsDiscrete());
        // Same size and color as the primary discrete labels, but in a bold face.
        p.setTypeface(Typeface.create(AMAZON_EMBER_REGULAR, Typeface.BOLD));
        return p;
    }

    private Paint barChartLabels() {
        TextPaint p = new TextPaint(baseText());
        p.setColor(ColorCodes.LABEL_TICK_DISCRETE.get());
        // Keeps baseText's default font size, unlike the tick label paints.
        return p;
    }

    private Paint barChartHighlightLabel() {
        TextPaint p = new TextPaint(boldText());
        p.setColor(ColorCodes.LABEL_TICK_DISCRETE.get());
        return p;
    }

    /**
     * Dashed background grid lines
     */
    private Paint backgroundTicks() {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(ColorCodes.GRID_LINES.get());
        p.setPathEffect(mDash);
        return p;
    }

    private TextPaint seriesLabels() {
        TextPaint p = new TextPaint(baseText());
        p.setTextAlign(Paint.Align.LEFT);
        p.setColor(ColorCodes.LABEL_LEGEND.get());
        p.setTextSize(ChartDimensions.FONT_SIZE_LEGEND.get());
        return p;
    }

    private TextPaint seriesLineLabel() {
        TextPaint p = new TextPaint(baseText());
        p.setTextAlign(Paint.Align.LEFT);
        p.setColor(ColorCodes.SERIES_LINE_LABEL.get());
        p.setTextSize(ChartDimensions.FONT_SIZE_LEGEND.get());
        return p;
    }

    /**
     * Filled paint for series icons
     */
    private Paint seriesIcons() {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAntiAlias(true);
        return p;
    }

    /**
     * Text paint for the highlighted series
     */
    private Paint highlight() {
        // Copies every text setting of the discrete tick labels into a plain Paint, then swaps in
        // a medium-weight face and the highlight font size.
        Paint p = new Paint(labelsDiscrete());
        p.setTypeface(Typeface.create(AMAZON_EMBER_MEDIUM, Typeface.NORMAL));
        p.setTextSize(ChartDimensions.FONT_SIZE_HIGHLIGHT.get());
        return p;
    }

    /**
     * Semi-transparent paint for muted series
     */
    private Paint mute() {
        Paint p = new Paint(series());
        // Black at alpha 127 of 255 draws muted series at about 50% opacity; alpha is set after
        // the color because setColor replaces it.
        p.setColor(Color.BLACK);
        p.setAlpha(MUTED_OPACITY);
        p.setStrokeWidth(ChartDimensions.SERIES_LINE_WIDTH.get());
        return p;
    }

    // Series Drawing: End
    // Base Styles: Start //

    private TextPaint boldText() {
        // Returns a fresh baseText paint with only the typeface changed to bold.
        TextPaint p = baseText();
        p.setTypeface(Typeface.create(AMAZON_EMBER_REGULAR, Typeface.BOLD));
        return p;
    }

    /**
     * Shared starting point for all text paints: filled, antialiased glyphs in the regular face at
     * the default chart font size.
     */
    private TextPaint baseText() {
        TextPaint p = new TextPaint();
        p.setTypeface(Typeface.create(AMAZON_EMBER_REGULAR, Typeface.NORMAL));
        p.setTextSize(ChartDimensions.FONT_SIZE.get());
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        return p;
    }

    private Paint debugPaint() {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        // Red 1 pixel outline for the DEBUG key.
        p.setColor(Color.RED);
        return p;
    }

    // Base Styles: End
}
