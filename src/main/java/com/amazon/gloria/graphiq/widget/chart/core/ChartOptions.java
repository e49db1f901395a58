/*
 * Turns a chart JSON object into the configuration used for rendering, then holds it: the field
 * definitions, the data rows, the series built on them, axis options, theme colors, animations,
 * highlighted points, and the size and layout that callers set later. init parses the required
 * sections in a fixed order: fields first, then data rows keyed by field position, then series
 * that look fields up by key and share the data array. If that stage throws a JSONException, init
 * returns an empty object with no theme. Optional settings are applied in a second try block, so a
 * failure there keeps the parsed data but skips every setting after the failing one.
 */
package com.amazon.gloria.graphiq.widget.chart.core;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.gloria.graphiq.widget.chart.animation.AnimationController;
import com.amazon.gloria.graphiq.widget.chart.animation.AnimationInfo;
import com.amazon.gloria.graphiq.widget.chart.animation.Animations;
import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxesOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;
import com.amazon.gloria.graphiq.widget.chart.series.Series;
import com.amazon.gloria.graphiq.widget.chart.themes.ShadowLayerInfo;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartOptions {
    /**
     * Visibility modes for the hover label and crosshair. JSON strings are upper-cased before
     * lookup, and any unmatched string falls back to ALWAYS.
     */
    public enum Display {ALWAYS, HIDE_DURING_ANIMATION, HIDE_INITIALLY, NEVER}

    // Configuration data
    private ChartFieldConfig[] mFields;
    private Series[] mSeries;
    private ChartDataPoint[] mData;
    /**
     * These defaults stay in effect unless init finds the matching JSON key.
     */
    private int mGlassDotRadius = 6;
    private int mAxisTickSize = 18;
    private boolean mAnimate = false;
    private boolean mHideLegend = false;
    private Display mDisplayHoverLabel = Display.ALWAYS;
    private Display mDisplayCrossHair = Display.ALWAYS;
    private float mBarSeriesCornerRadius = 0f;
    private int mBarSeriesAlpha = ThemeProvider.FULL_OPACITY; // Fully opaque by default so the series alpha is not reduced

    // Properties for rendering
    private ChartAxesOptions mAxesOptions;
    private ThemeProvider mThemeProvider;
    private AnimationController mAnimationController;
    /**
     * Highlighted points keyed by the id read from highlightIds, so a repeated id is stored only
     * once.
     */
    private HashMap<Long, ChartDataPoint> mHighlightDataPoints;

    // Layout data
    private int mWidth;
    private int mHeight;
    private ChartLayout mLayout;

    /**
     * Keeps the given array references as they are. It starts with default axis options, an
     * animation controller holding no animations and no highlights. The theme provider stays null
     * until setSeriesTheme runs.
     */
    public ChartOptions(ChartFieldConfig[] fields, Series[] series, ChartDataPoint[] data) {
        super();
        mFields = fields;
        mSeries = series;
        mData = data;
        mAxesOptions = new ChartAxesOptions();
        mAnimationController = new AnimationController(new AnimationInfo[0]);
        mHighlightDataPoints = new HashMap<Long, ChartDataPoint>();
    }

    public static ChartOptions init(JSONObject json) {
        ChartOptions options;
        try {
            // Order matters here: extractData maps row columns to these fields by index, and
            // extractSeries resolves field keys against them and hands every series the same data
            // array.
            ChartFieldConfig[] fields = extractFields(json);
            ChartDataPoint[] data = extractData(json, fields);
            Series[] series = extractSeries(json, fields, data);
            options = new ChartOptions(fields, series, data);
            // Replaces the default axis options from the constructor with ones read from the same
            // JSON.
            options.mAxesOptions = new ChartAxesOptions(json);
        } catch (JSONException e) {
            Log.e("Graphiq", "Failed at creating ChartOptions: " + e.getMessage());
            // The caller still gets a usable object with empty arrays and default settings, but
            // getTheme returns null because setSeriesTheme is never reached.
            options = new ChartOptions(new ChartFieldConfig[0], new Series[0], new ChartDataPoint[0]);
            return options;
        }

        // Runs in its own try block so a failure here keeps the fields, data and series already
        // parsed. Settings after the failing key, including the theme and animations, are not
        // applied.
        try {
            if (json.has("highlightIds")) {
                // Must run after the series exist, because matching reads each series' id field
                // and data.
                options.setHighlightDataPoints(json.optJSONArray("highlightIds"));
            }
            if (json.has("animate")) {
                options.setAnimate(json.optBoolean("animate"));
            }
            if (json.has("glassDotRadius")) {
                options.setGlassDotRadius(json.optInt("glassDotRadius"));
            }
            if (json.has("displayHoverLabel")) {
                options.setDisplayHoverLabel(json.optString("displayHoverLabel"));
            }
            if (json.has("displayCrossHair")) {
                options.setDisplayCrossHair(json.optString("displayCrossHair"));
            }
            if (json.has("barSeriesAlpha")) {
                // The alpha and corner radius are stored as given, with no range check here.
                options.mBarSeriesAlpha = json.optInt("barSeriesAlpha");
            }
            if (json.has("barSeriesCornerRadius")) {
                options.mBarSeriesCornerRadius = (float) json.optDouble("barSeriesCornerRadius");
            }
            if (json.has("hideLegend")) {
                options.mHideLegend = json.optBoolean("hideLegend");
            }
            if (json.has("axisTickSize")) {
                options.mAxisTickSize = json.optInt("axisTickSize");
            }
            // The highlight palette follows seriesTheme rather than the built-in name. With only
            // seriesTheme set to X, both palettes come from X; with neither key, both use the
            // built-in name.
            final String defaultSeriesTheme = "alexa-dark-categorical";
            String seriesTheme = defaultSeriesTheme;
            String seriesHighlightTheme = defaultSeriesTheme;
            if (json.has("seriesTheme")) {
                seriesTheme = json.getString("seriesTheme");
            }
            if (json.has("seriesHighlightTheme")) {
                seriesHighlightTheme = json.getString("seriesHighlightTheme");
            } else {
                seriesHighlightTheme = seriesTheme;
            }
            options.setSeriesTheme(ThemeProvider.THEME_NAME.DEFAULT, seriesTheme, seriesHighlightTheme);
            options.setAnimations(extractAnimations(json));
        } catch (JSONException e) {
            Log.e("Graphiq", "Failed at adding optional property to ChartOptions: " + e.getMessage());
        }

        return options;
    }

    /**
     * Replaces the theme provider and gives each series the palette colors at its index, wrapping
     * with modulo. For example, if the palette returns 3 colors, the series at index 3 gets
     * colors[0]. Series whose JSON supplied an explicit color keep it and get no highlight color
     * from here.
     */
    public void setSeriesTheme(ThemeProvider.THEME_NAME themeName, String seriesTheme, String seriesHighlightTheme) {
        mThemeProvider = new ThemeProvider(themeName, this);
        int[] colors = ThemeProvider.getSeriesColors(seriesTheme, mSeries.length);
        int[] highlightColors = ThemeProvider.getSeriesColors(seriesHighlightTheme, mSeries.length);
        for (int i = 0; i < mSeries.length; i++) {
            if (TextUtils.isEmpty(mSeries[i].getDefaultColor())) {
                mSeries[i].setColor(colors[i % colors.length]);
                mSeries[i].setHighlightColor(highlightColors[i % highlightColors.length]);
            }
        }
    }

    /**
     * Passes the new list to the existing controller instead of creating a new one, so a
     * controller reference from getAnimation stays current.
     */
    public void setAnimations(AnimationInfo[] animations) {
        mAnimationController.recycle(animations);
    }

    public AnimationController getAnimation() {
        return mAnimationController;
    }

    /**
     * For each id that is non-negative and not yet stored, this scans every series' data for
     * points whose id-field value, truncated to a long, equals that id. A value of 7.9 therefore
     * matches id 7. Entries that cannot be read as a long fall back to -1 and are skipped. When
     * several points match one id, the last one scanned replaces earlier ones in the map.
     */
    private void setHighlightDataPoints(JSONArray highlights) {
        if (highlights != null) {
            for (int j = 0; j < highlights.length(); j++) {
                long id = highlights.optLong(j, -1L);
                if (id >= 0L && !mHighlightDataPoints.containsKey(id)) {
                    for (Series series : mSeries) {
                        ChartFieldConfig idField = series.getIdField();
                        for (ChartDataPoint dataPoint : series.getData()) {
                            if (dataPoint.hasValue(idField)) {
                                BigDecimal value = (BigDecimal) dataPoint.getValue(idField);
                                if (value.longValue() == id) {
                                    mHighlightDataPoints.put(id, dataPoint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setAnimate(boolean animate) {
        mAnimate = animate;
    }

    private void setGlassDotRadius(int radius) {
        mGlassDotRadius = radius;
    }

    /**
     * Reads index 0, so it requires at least one series.
     */
    public ChartFieldConfig getPrimaryField() {
        return mSeries[0].getPrimaryField();
    }

    /**
     * Series whose valueField names the same key share one config object from getFieldConfig, so
     * that object appears in the set only once.
     */
    public HashSet<ChartFieldConfig> getValueFields() {
        HashSet<ChartFieldConfig> fields = new HashSet<ChartFieldConfig>();
        for (Series s : mSeries) {
            fields.add(s.getValueField());
        }
        return fields;
    }

    /**
     * Matches on the display name, not the key that series and getFieldConfig use. It returns the
     * first match, or null.
     */
    public ChartFieldConfig getFieldByName(String name) {
        for (ChartFieldConfig field : mFields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Scans every data row, not just one series' data, and returns {min, max} of the field's
     * numeric values. For values 5, 2 and 9 it returns {2, 9}. Both entries stay null when no row
     * has a value for the field.
     */
    public BigDecimal[] getExtent(ChartFieldConfig field) {
        BigDecimal[] extent = new BigDecimal[]{null, null};
        for (ChartDataPoint point : mData) {
            BigDecimal value = point.getNumericValue(field);
            if (value != null) {
                if (extent[0] == null || value.compareTo(extent[0]) < 0) {
                    extent[0] = value;
                }
                if (extent[1] == null || value.compareTo(extent[1]) > 0) {
                    extent[1] = value;
                }
            }

        }
        return extent;
    }

    public ChartFieldConfig[] getFields() {
        return mFields;
    }

    public Series[] getSeries() {
        return mSeries;
    }

    public boolean hasSeries(Series.Type seriesType) {
        boolean hasSeries = false;
        for (Series s : getSeries()) {
            if (s.getType() == seriesType) {
                hasSeries = true;
                break;
            }
        }
        return hasSeries;
    }

    public ChartDataPoint[] getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public ChartAxesOptions getAxesOptions() {
        return mAxesOptions;
    }

    public Display getDisplayOfCrossHair() {
        return mDisplayCrossHair;
    }

    public Display getDisplayOfHoverLabel() {
        return mDisplayHoverLabel;
    }

    /**
     * Matching ignores case: "hide_initially" becomes HIDE_INITIALLY, while an unknown word such
     * as "sometimes" gives ALWAYS.
     */
    private void setDisplayHoverLabel(String display) {
        try {
            mDisplayHoverLabel = Display.valueOf(display.toUpperCase());
        } catch (IllegalArgumentException e) {
            mDisplayHoverLabel = Display.ALWAYS;
        }
    }

    private void setDisplayCrossHair(String display) {
        try {
            mDisplayCrossHair = Display.valueOf(display.toUpperCase());
        } catch (IllegalArgumentException e) {
            mDisplayCrossHair = Display.ALWAYS;
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setLayout(ChartLayout layout) {
        mLayout = layout;
    }

    public ChartLayout getLayout() {
        return mLayout;
    }

    public ThemeProvider getTheme() {
        return mThemeProvider;
    }

    @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
    public ChartDataPoint[] getHighlightDataPoints() {
        // The values come back in HashMap iteration order, not in the order of highlightIds.
        return mHighlightDataPoints.values().toArray(new ChartDataPoint[0]);
    }

    public boolean hasDataPointsToHighlight() {
        return mHighlightDataPoints.size() > 0;
    }

    /**
     * Compares by identity, so only the exact point objects held in the series data count, not
     * equal copies.
     */
    public boolean isHighlightDataPoint(ChartDataPoint dataPoint) {
        boolean highlight = false;
        for (ChartDataPoint dp : mHighlightDataPoints.values()) {
            if (dp == dataPoint) {
                highlight = true;
                break;
            }
        }
        return highlight;
    }

    public boolean shouldAnimate() {
        return mAnimate;
    }

    public int getGlassDotRadius() {
        return mGlassDotRadius;
    }

    public int getAxisTickSize() {
        return mAxisTickSize;
    }

    public boolean shouldHideLegend() {
        return mHideLegend;
    }

    public int getBarSeriesAlpha() {
        return mBarSeriesAlpha;
    }

    public float getBarSeriesCornerRadius() {
        return mBarSeriesCornerRadius;
    }

    /**
     * The position of each field in this array is the column index of its value in every data row
     * read by extractData. An unknown type is rethrown as a JSONException, so init falls back to
     * empty options.
     */
    static ChartFieldConfig[] extractFields(JSONObject json) throws JSONException {
        JSONArray fieldArray = json.getJSONArray("fields");
        ChartFieldConfig[] fields = new ChartFieldConfig[fieldArray.length()];

        for (int i = 0; i < fieldArray.length(); i++) {
            JSONObject f = fieldArray.getJSONObject(i);
            // The type is upper-cased before the enum lookup, so "number" and "NUMBER" both match.
            String fieldType = f.getString("type").toUpperCase();

            ChartFieldConfig.Type type;
            try {
                type = ChartFieldConfig.Type.valueOf(fieldType);
            } catch (IllegalArgumentException e) {
                throw new JSONException("Invalid field type: " + fieldType);
            }
            ChartFieldConfig field = new ChartFieldConfig(f.getString("key"), type);

            if (f.has("textSize")) {
                field.setTextSize(f.optInt("textSize"));
            }
            if (f.has("tickTextPadding")) {
                field.setTickTextPadding(f.optInt("tickTextPadding"));
            }
            if (f.has("prefix")) {
                field.setPrefix(f.getString("prefix"));
            }
            if (f.has("suffix")) {
                field.setSuffix(f.getString("suffix"));
            }
            if (f.has("name")) {
                field.setName(f.getString("name"));
            }
            if (f.has("useSI")) {
                field.setUseSI(f.optBoolean("useSI"));
            }
            if (f.has("addCommas")) {
                field.setAddCommas(f.optBoolean("addCommas"));
            }
            if (f.has("dateFormat")) {
                field.setDateFormat(f.getString("dateFormat"));
            }
            if (f.has("timezone")) {
                // TimeZone.getTimeZone returns GMT for an id it does not recognize. A GMT result
                // on a device whose default zone is not GMT is therefore treated as a likely bad
                // id and ignored. On a device whose default is GMT, the result is accepted.
                final TimeZone fieldTimeZone = TimeZone.getTimeZone(f.optString("timezone"));
                final TimeZone gmt = TimeZone.getTimeZone("GMT");
                if (fieldTimeZone.equals(gmt) && !TimeZone.getDefault().equals(gmt)) {
                    // Do not set a possibly unknown timezone.
                    Log.w("ChartOptions", "Possibly unknown timezone in field configuration: " + f.optString("timezone"));
                } else {
                    field.setTimeZone(fieldTimeZone);
                }
            }

            fields[i] = field;
        }

        return fields;
    }

    /**
     * Every series must name existing primaryField and valueField keys, or the whole parse fails.
     * displayField and idField are optional: an unknown display key is only logged, and an unknown
     * id key is silently ignored. Every series receives the same shared data array.
     */
    private static Series[] extractSeries(JSONObject json, ChartFieldConfig[] fields, ChartDataPoint[] data) throws JSONException {
        JSONArray seriesArray = json.getJSONArray("series");

        int length = seriesArray.length();
        Series[] series = new Series[length];
        for (int i = 0; i < length; i++) {
            JSONObject s = seriesArray.getJSONObject(i);
            String seriesType = s.getString("type").toUpperCase();

            Series.Type type;
            try {
                type = Series.Type.valueOf(seriesType);
            } catch (IllegalArgumentException e) {
                throw new JSONException("Invalid series type: " + seriesType);
            }

            String primaryField = s.getString("primaryField");
            String valueField = s.getString("valueField");
            ChartFieldConfig primary = getFieldConfig(fields, primaryField);
            ChartFieldConfig value = getFieldConfig(fields, valueField);
            if (primary == null || value == null) {
                throw new JSONException("Invalid series field: " + primaryField + ", " + valueField);
            }
            series[i] = new Series(type, primary, value, data);

            // optString returns an empty string for a missing key, so isEmpty skips absent
            // optional keys.
            String displayField = s.optString("displayField");
            if (!TextUtils.isEmpty(displayField)) {
                ChartFieldConfig display = getFieldConfig(fields, displayField);
                if (display == null) {
                    Log.w("ChartView", "Display field " + displayField + " not found");
                } else {
                    series[i].setDisplayField(display);
                }
            }

            String idFieldKey = s.optString("idField");
            if (!TextUtils.isEmpty(idFieldKey)) {
                ChartFieldConfig idField = getFieldConfig(fields, idFieldKey);
                if (idField != null) {
                    series[i].setIdField(idField);
                }
            }

            // A missing name or label becomes an empty string.
            String name = s.optString("name");
            series[i].setName(name != null ? name : "");
            String label = s.optString("label");
            series[i].setLabel(label != null ? label : "");

            // An explicit color is stored as the default color, which makes setSeriesTheme leave
            // this series' colors unchanged.
            String color = s.optString("color");
            if (!TextUtils.isEmpty(color)) {
                series[i].setDefaultColor(color);
            }

            // A width of zero or less is ignored, keeping the series default.
            if (s.has("width")) {
                int width = s.optInt("width");
                if (width > 0) {
                    series[i].setWidth(width);
                }
            }

            if (s.has("displayValueTemplate")) {
                String template = s.optString("displayValueTemplate");
                if (template != null) {
                    series[i].setDisplayValueTemplate(template);
                }
            }

            if (s.has("highlightable")) {
                series[i].setHighlightable(s.optBoolean("highlightable"));
            }

            if (s.has("touchable")) {
                series[i].setTouchable(s.optBoolean("touchable"));
            }

            if (s.has("gradient")) {
                JSONObject gradient = s.optJSONObject("gradient");
                if (gradient.has("start") && gradient.has("end")) {
                    // Start and end are fractions scaled to 0–255 and truncated. For example, 0.5
                    // gives 127 and 1.0 gives 255.
                    series[i].setGradientParams((int) (255.0 * gradient.optDouble("start")), (int) (255.0 * gradient.optDouble("end")));
                }
            }

            if (s.has("shadow")) {
                JSONObject shadow = s.optJSONObject("shadow");
                // The shadow is applied only when radius, dx, dy and color are all present. The
                // numbers are narrowed to float and the color string goes through
                // Color.parseColor.
                if (shadow.has("radius") && shadow.has("dx") && shadow.has("dy") && shadow.has("color")) {
                    String colorString = shadow.optString("color");
                    series[i].setShadowLayer(new ShadowLayerInfo((float) shadow.optDouble("radius"), (float) shadow.optDouble("dx"), (float) shadow.optDouble("dy"), Color.parseColor(colorString)));
                }
            }
        }
        return series;
    }

    /**
     * Each data row is a JSON array whose position j holds the value for fields[j]. Columns beyond
     * the field count are ignored, and JSON nulls leave that field absent from the point. For
     * example, with fields [number, number, text], the row [3, null, "a"] stores 3.0 and "a" and
     * nothing for the second field.
     */
    private static ChartDataPoint[] extractData(JSONObject json, ChartFieldConfig[] fields) throws JSONException {
        JSONArray dataArray = json.getJSONArray("data");
        int length = dataArray.length();
        ChartDataPoint[] points = new ChartDataPoint[length];

        for (int i = 0; i < length; i++) {
            points[i] = new ChartDataPoint();
            JSONArray datum = dataArray.getJSONArray(i);
            for (int j = 0; j < Math.min(datum.length(), fields.length); j++) {
                ChartFieldConfig field = fields[j];
                if (!datum.isNull(j)) {
                    if (field.isNumeric() || field.isDate()) {
                        // Numeric and date values are read as doubles and stored as BigDecimal.
                        // This is the form that getExtent and the highlight lookup read back.
                        points[i].add(fields[j], BigDecimal.valueOf(datum.getDouble(j)));
                    } else {
                        points[i].add(fields[j], datum.getString(j));
                    }
                }
            }
        }

        return points;
    }

    /**
     * Each key of the animations object names a target. Within its group, every
     * Animations.PROPERTY name present yields one AnimationInfo, and results that
     * AnimationInfo.init returns as null are dropped. A missing or empty animations object gives
     * an empty array, because names() is null when there are no keys.
     */
    private static AnimationInfo[] extractAnimations(JSONObject json) throws JSONException {
        final JSONObject animJSON = json.optJSONObject("animations");
        if (animJSON == null || animJSON.names() == null) {
            return new AnimationInfo[0];
        }

        final List<AnimationInfo> animations = new ArrayList<AnimationInfo>();
        for (int i = 0; i < animJSON.names().length(); i++) {
            String name = animJSON.names().getString(i);
            JSONObject animGroup = animJSON.getJSONObject(name);

            if (animGroup != null) {
                for (Animations.PROPERTY prop : Animations.PROPERTY.values()) {
                    if (animGroup.has(prop.toString())) {
                        AnimationInfo info = AnimationInfo.init(Animations.targetFrom(name), prop, animGroup.getJSONObject(prop.toString()));

                        if (info != null) animations.add(info);
                    }
                }
            }
        }

        AnimationInfo[] result = new AnimationInfo[animations.size()];
        animations.toArray(result);
        return result;
    }

    /**
     * Matches on key, not display name. It returns the first match, or null, which extractSeries
     * treats as an invalid or skipped reference.
     */
    private static ChartFieldConfig getFieldConfig(ChartFieldConfig[] fields, String key) {
        for (ChartFieldConfig f : fields) {
            if (f.getKey().equals(key)) {
                return f;
            }
        }
        return null;
    }

}
