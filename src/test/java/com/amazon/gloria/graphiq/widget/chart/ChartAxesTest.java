/*
 * Tests ChartAxes' value and primary domains and their mapping to pixels, along with the numeric
 * and date tick formatters and series colors. Charts are built from JSON specs made by
 * ChartViewTest.spec. Native graphics mode lets axes draw real pixels into a bitmap. options()
 * builds ChartOptions from the three shared fields plus the series and extra JSON given, and
 * axes() fits them to a 400 by 300 layout. That fit must come before any pixel query.
 */
package com.amazon.gloria.graphiq.widget.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.formatters.DateFormatter;
import com.amazon.gloria.graphiq.widget.chart.formatters.NumericFormatter;
import com.amazon.gloria.graphiq.widget.chart.formatters.TickFormattingOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;
import com.amazon.gloria.graphiq.widget.chart.series.Series;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartAxesTest {
    /**
     * x is the decimal primary field, and a and b are integer value fields; in DATA the largest a
     * is 47, and a + b per row is 42, 72 and 50.
     */
    static final String FIELDS = "{'key':'x','type':'decimal'},{'key':'a','type':'integer'},"
            + "{'key':'b','type':'integer'}";
    static final String DATA = "[1,12,30],[2,47,25],[3,20,30]";

    static ChartOptions options(String series, String extra) throws Exception {
        return ChartOptions.init(new JSONObject(ChartViewTest.spec(FIELDS, series, DATA, extra)));
    }

    static ChartAxes axes(ChartOptions options) {
        ChartAxes axes = new ChartAxes(options);
        // modifyLayout sets the pixel extents, so pixel conversions are valid only after it.
        axes.modifyLayout(new ChartLayout(400, 300));
        return axes;
    }

    static BigDecimal n(int value) {
        return BigDecimal.valueOf(value);
    }

    /** The value domain starts at zero unless told otherwise, reaches the outer tick, and stacks. */
    @Test
    public void valueAxisDomainAndPixels() throws Exception {
        String line = "{'type':'line','primaryField':'x','valueField':'a'}";
        ChartOptions options = options(line, "");
        ChartAxes axes = axes(options);
        BigDecimal[] domain = axes.getDomainForValueAxis();
        assertEquals(0, domain[0].signum());
        // With the default zero start, the upper end must cover the largest value, 47, and stay at
        // or below 100.
        assertTrue(domain[1].compareTo(n(47)) >= 0 && domain[1].compareTo(n(100)) <= 0);
        ChartFieldConfig a = options.getSeries()[0].getValueField();
        Integer[] values = axes.getValueAxisPixelExtent();
        assertEquals(values[0], axes.toPixelCoordinate(BigDecimal.ZERO, a));
        assertEquals(values[1], axes.toPixelCoordinate(domain[1], a));
        // Screen y grows downward, so the lower end of the value axis has the larger pixel
        // coordinate.
        assertTrue(values[0] > values[1]);
        // The primary axis runs left to right.
        ChartFieldConfig x = options.getPrimaryField();
        assertTrue(axes.toPixelCoordinate(x, options.getData()[0]) < axes.toPixelCoordinate(x, options.getData()[2]));

        ChartAxes above = axes(options(line, ",'zeroBased':false"));
        BigDecimal min = above.getDomainForValueAxis()[0];
        // Without the zero start, the lower end is positive and no greater than the smallest a
        // value, 12.
        assertTrue(min.signum() > 0 && min.compareTo(n(12)) <= 0);
        // Zero lies below that domain, so it maps to the axis's lower end, where bars start.
        assertEquals(above.getValueAxisPixelExtent()[0], above.toPixelCoordinate(BigDecimal.ZERO, a));

        // Rotated, values grow to the right.
        values = axes(options(line, ",'rotate':true")).getValueAxisPixelExtent();
        assertTrue(values[0] < values[1]);

        String bars = "{'type':'bar','primaryField':'x','valueField':'a'},"
                + "{'type':'bar','primaryField':'x','valueField':'b'}";
        // Side-by-side bars keep the upper end below 72, while stacked bars must reach the largest
        // row sum, 47 + 25 = 72.
        assertTrue(axes(options(bars, "")).getDomainForValueAxis()[1].compareTo(n(72)) < 0);
        BigDecimal stacked = axes(options(bars, ",'axes':{'barType':'stacked'}")).getDomainForValueAxis()[1];
        assertTrue(stacked.compareTo(n(72)) >= 0);
    }

    /** Text categories take the largest value first, and more than five still get a place each. */
    @Test
    public void primaryAxisOfManyCategories() throws Exception {
        ChartOptions options = ChartOptions.init(new JSONObject(ChartViewTest.spec(
                "{'key':'d','type':'text'},{'key':'n','type':'integer'}",
                "{'type':'line','primaryField':'d','valueField':'n'}",
                "['a',1],['b',2],['c',3],['d',4],['e',5],['f',6],['g',7]", "")));
        ChartAxes axes = axes(options);
        ChartFieldConfig d = options.getPrimaryField();
        // With seven text categories, row 6 lies left of row 5 and row 1 left of row 0, so each
        // row still gets its own place.
        assertTrue(axes.toPixelCoordinate(d, options.getData()[6]) < axes.toPixelCoordinate(d, options.getData()[5]));
        assertTrue(axes.toPixelCoordinate(d, options.getData()[1]) < axes.toPixelCoordinate(d, options.getData()[0]));
    }

    /**
     * Numeric labels use SI units, commas or a precision; dates pick an interval whose labels fit; a
     * label that would trail past the axis's end is drawn right-aligned to its tick.
     */
    @Test
    public void numericAndDateTicks() throws Exception {
        // Examples: 1500 in SI units gives "1.5K", precision 0 with commas gives "1,234,567", and
        // precision 2 gives "12.50".
        assertEquals("1.5K", NumericFormatter.tickFormat(n(1500), true));
        assertEquals("1,234,567", NumericFormatter.tickFormat(n(1234567), 0, false, true));
        assertEquals("12.50", NumericFormatter.tickFormat(new BigDecimal("12.5"), 2, false, false));

        Paint paint = new Paint();
        paint.setTextSize(18);
        ChartFieldConfig field = new ChartFieldConfig("v", ChartFieldConfig.Type.INTEGER);
        // Over 400px, numeric ticks for 0 to 47 start at zero and end at or above 47.
        BigDecimal[] ticks = NumericFormatter.getTicks(n(0), n(47), new TickFormattingOptions(400, false, paint, field));
        assertEquals(0, ticks[0].signum());
        assertTrue(ticks[ticks.length - 1].compareTo(n(47)) >= 0);

        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every calendar field, so each set() below yields local midnight unless an
        // hour is given.
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, 1);
        long start = calendar.getTimeInMillis();
        calendar.set(2024, Calendar.JULY, 1);
        Long[] dates = DateFormatter.getTicks(start, calendar.getTimeInMillis(), true,
                new TickFormattingOptions(1000, false, paint, field));
        // A six-month span over 1000px gives seven ticks; the first is labeled with its year and
        // the second with its month.
        assertEquals(7, dates.length);
        assertEquals("2024", DateFormatter.getTickLabel(dates[0]));
        assertEquals("Feb", DateFormatter.getTickLabel(dates[1]));
        calendar.set(2024, Calendar.MARCH, 5, 15, 0);
        // A midnight 64 days after the start is labeled with month and day, and a time with an
        // hour is labeled with the hour.
        assertEquals("Mar 05", DateFormatter.getTickLabel(start + 64L * 24 * 3600 * 1000));
        assertEquals("3 PM", DateFormatter.getTickLabel(calendar.getTimeInMillis()));
        Locale locale = Locale.getDefault();
        try {
            // With a locale that uses another numbering system, the year label uses that locale's
            // digits; finally restores the default locale so later tests are not affected.
            Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
            calendar.clear();
            calendar.set(2023, Calendar.JANUARY, 1);
            assertEquals("\u0662\u0660\u0662\u0663", DateFormatter.getTickLabel(calendar.getTimeInMillis()));
        } finally {
            Locale.setDefault(locale);
        }

        ChartAxes axes = axes(options("{'type':'line','primaryField':'x','valueField':'a'}", ""));
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Draws onto a transparent bitmap; every pixel below the value axis's lower end and more
        // than 1px past the primary axis's end must stay transparent.
        axes.draw(new Canvas(bitmap), null);
        int end = axes.getPrimaryAxisPixelExtent()[1];
        for (int y = axes.getValueAxisPixelExtent()[0] + 1; y < 300; y++) {
            for (int x = end + 2; x < 400; x++) {
                assertEquals(0, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
    }

    /** Series without their own color take the theme's palette; an own color wins over it. */
    @Test
    public void themeAndOwnColors() throws Exception {
        String series = "{'type':'line','primaryField':'x','valueField':'a'},"
                + "{'type':'line','primaryField':'x','valueField':'b','color':'#FF0000'}";
        Series[] plain = options(series, "").getSeries();
        // A series without its own color takes the first default palette color; an explicit color
        // is also used as that series' highlight color.
        assertEquals(Color.parseColor("#19CAFF"), plain[0].getColor());
        assertEquals(Color.RED, plain[1].getColor());
        assertEquals(Color.RED, plain[1].getHighlightColor());

        // An unparsable color falls back to the named series theme, and the highlight theme sets
        // the highlight colors.
        Series[] themed = options(series.replace("#FF0000", "nothex"),
                ",'seriesTheme':'alexa-light-categorical','seriesHighlightTheme':'alexa-dark-ordinal'").getSeries();
        assertArrayEquals(new int[]{Color.parseColor("#0070BA"), Color.parseColor("#719C28")},
                new int[]{themed[0].getColor(), themed[1].getColor()});
        assertEquals(Color.parseColor("#04A7D2"), themed[1].getHighlightColor());
    }
}
