/*
 * Checks how ChartView draws and handles touch by turning JSON chart specs into pixels under
 * Robolectric's native graphics. A spec is assembled by spec, bar and the FRUIT constants. chart
 * parses it and sizes the view to W by H, and draw renders it into a bitmap of the same size.
 * bounds and runs then find where pixels of an exact series color landed. Touch tests call
 * onTouchEvent directly and read back the touched datum index. Animation tests sleep between two
 * draws of the same view so the animation can run in between.
 */
package com.amazon.gloria.graphiq.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {
    /**
     * W and H size both the laid-out view and the bitmap, so the scans in bounds and runs cover
     * exactly the drawn area.
     */
    static final int W = 400, H = 300;
    /**
     * bounds and runs compare whole ARGB ints, so only fully opaque pixels of these colors count.
     * Antialiased edges and half-alpha muted bars are left out.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;

    /** A spec in single quotes; extra is spliced in before the closing brace. */
    static String spec(String fields, String series, String data, String extra) {
        // Every single quote becomes a double quote, including any inside data values, so a value
        // cannot hold an apostrophe. extra must begin with a comma to keep the JSON valid.
        // Example: spec("{'key':'x'}", "", "", ",'a':1") gives
        // {"fields":[{"key":"x"}],"series":[],"data":[],"a":1}.
        return ("{'fields':[" + fields + "],'series':[" + series + "],'data':[" + data + "]" + extra + "}")
                .replace('\'', '"');
    }

    /**
     * The text field f is the category axis, a and b are the plotted values, and id is the column
     * that bar uses as idField and that highlightIds match against.
     */
    static final String FRUIT = "{'key':'f','type':'text'},{'key':'a','type':'integer','name':'A'},"
            + "{'key':'b','type':'integer','name':'B'},{'key':'id','type':'integer'}";
    /**
     * Columns follow FRUIT's order f, a, b, id. Raw-data indices in the touch tests count these
     * rows from 0, with Pears at 0, not the id column.
     */
    static final String FRUIT_DATA = "['Pears',18,25,2],['Apples',30,42,1],['Plums',12,9,3]";

    static String bar(String value, String more) {
        // Every bar uses f as its primary field and id as its idField. more lands inside the
        // object and must start with a comma.
        return "{'type':'bar','primaryField':'f','valueField':'" + value + "','idField':'id'" + more + "}";
    }

    static ChartView chart(String json) throws Exception {
        ChartView view = new ChartView(RuntimeEnvironment.getApplication());
        view.setChart(new JSONObject(json));
        // The EXACTLY specs followed by layout give the view its full size before the first draw.
        // The size test shows that an unsized view draws no bars.
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        return view;
    }

    static Bitmap draw(ChartView view) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bounds of the pixels of exactly this color, empty when there are none. */
    static Rect bounds(Bitmap bitmap, int color) {
        // An empty Rect adopts the first rect passed to union, so the result starts at the first
        // matching pixel. Each call scans all 120,000 pixels.
        Rect r = new Rect();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    r.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return r;
    }

    /** How many separate runs of exactly this color the column at x holds. */
    static int runs(Bitmap bitmap, int color, int x) {
        int runs = 0;
        for (int y = 0; y < H; y++) {
            // A run is counted at each matching pixel whose neighbour above does not match, or at
            // row 0. Example: a column reading green, green, clear, green counts 2.
            runs += bitmap.getPixel(x, y) == color && (y == 0 || bitmap.getPixel(x, y - 1) != color) ? 1 : 0;
        }
        return runs;
    }

    static boolean touch(ChartView view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The returned boolean is the view's own
        // answer on whether it consumed the event.
        return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Job 7: one spec with bars, a line, an area and axes with ticks, drawn into pixels. */
    @Test
    public void drawsBarsLinesAreasAndAxes() throws Exception {
        String series = "{'type':'area','primaryField':'f','valueField':'b','color':'#0000FF'},"
                + bar("a", ",'color':'#FF0000'") + ","
                + "{'type':'line','primaryField':'f','valueField':'b','color':'#00FF00'}";
        String data = "['Apples',30,42,1],['Pears',18,25,2],['Plums',12,9,3]";
        // hideLegend keeps legend icons in the series colors out of the picture.
        Bitmap bitmap = draw(chart(spec(FRUIT, series, data, ",'hideLegend':true")));

        assertFalse(bounds(bitmap, RED).isEmpty());
        assertFalse(bounds(bitmap, GREEN).isEmpty());
        assertFalse(bounds(bitmap, BLUE).isEmpty());
        // Tick labels of the value axis lie left of the chart, category labels below it.
        Rect labels = new Rect();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Any non-transparent pixel in the left 30 columns or the bottom 40 rows counts,
                // so axis lines and series pixels in those strips count too, not only text.
                if (Color.alpha(bitmap.getPixel(x, y)) > 0 && (x < 30 || y > H - 40)) {
                    labels.union(x, y);
                }
            }
        }
        // The height needs value labels spread down the left strip, and the width needs category
        // labels spread across the bottom.
        assertTrue(labels.height() > 100 && labels.width() > 200);
    }

    /** Job 8: a touch picks the bar under it or the nearest line point, by index in the raw data. */
    @Test
    public void touchFindsNearestDatum() throws Exception {
        ChartView bars = chart(spec(FRUIT, bar("a", ",'color':'#FF0000'"), FRUIT_DATA, ""));
        Rect red = bounds(draw(bars), RED);
        // Bars are sorted by value, so the leftmost one is Apples, row 1 of the data.
        touch(bars, MotionEvent.ACTION_DOWN, red.left + 2, red.bottom - 2);
        assertEquals(1, bars.getTouchedDatumIndexInRawData());
        // With a descending by value (30, 18, 12), the rightmost bar is Plums, row 2.
        touch(bars, MotionEvent.ACTION_MOVE, red.right - 2, red.bottom - 2);
        assertEquals(2, bars.getTouchedDatumIndexInRawData());
        // Row 5 is above even the tallest bar, so the touch misses and no datum is set.
        touch(bars, MotionEvent.ACTION_MOVE, red.left + 2, 5);
        assertEquals(-1, bars.getTouchedDatumIndexInRawData());
        // ACTION_UP clears the datum even over a bar.
        touch(bars, MotionEvent.ACTION_UP, red.left + 2, red.bottom - 2);
        assertEquals(-1, bars.getTouchedDatumIndexInRawData());

        String numbers = "{'key':'x','type':'decimal'},{'key':'y','type':'decimal'}";
        ChartView line = chart(spec(numbers, "{'type':'line','primaryField':'x','valueField':'y'}",
                "[3,5],[1,9],[2,7]", ""));
        // Sorted by x the points are (1,9) row 1, (2,7) row 2 and (3,5) row 0. The top left lies
        // near (1,9) and the lower right near (3,5).
        touch(line, MotionEvent.ACTION_DOWN, 60, 40);
        assertEquals(1, line.getTouchedDatumIndexInRawData());
        touch(line, MotionEvent.ACTION_MOVE, W - 10, H - 60);
        assertEquals(0, line.getTouchedDatumIndexInRawData());
        // A blocked touch clears the datum, as while ProtoChart classifies a gesture.
        line.setTouchBlocked(true);
        // The blocked move still reports itself consumed.
        assertTrue(touch(line, MotionEvent.ACTION_MOVE, 60, 40));
        assertEquals(-1, line.getTouchedDatumIndexInRawData());
    }

    /** Grouped bars stand side by side, stacked ones on each other, rotated ones lie flat with their value label. */
    @Test
    public void barTypesAndRotation() throws Exception {
        String series = bar("a", ",'color':'#FF0000','displayField':'a'") + "," + bar("b", ",'color':'#0000FF'");
        String data = "['Apples',30,20,1]";
        Rect a = null, b = null;
        // Each pass draws the same one-row data (a=30, b=20) with a different layout, and a and b
        // are replaced every pass.
        for (String extra : new String[]{"", ",'axes':{'barType':'stacked'}", ",'rotate':true"}) {
            Bitmap bitmap = draw(chart(spec(FRUIT, series, data, ",'hideLegend':true" + extra)));
            a = bounds(bitmap, RED);
            b = bounds(bitmap, BLUE);
            if (extra.isEmpty()) {
                // Grouped: red sits left of blue on a shared baseline (to within 1 px) and rises
                // higher, since 30 > 20.
                assertTrue(a.left < b.left && a.right < b.right);
                assertEquals(a.bottom, b.bottom, 1);
                assertTrue(a.top < b.top);
            } else if (extra.contains("stacked")) {
                // Stacked: both bars share a left edge and blue sits on top of red, so red's top
                // meets blue's bottom.
                assertEquals(a.left, b.left);
                assertEquals(a.top, b.bottom, 1);
            } else {
                // Rotated: the bars grow sideways from a common left baseline.
                assertTrue(a.width() > a.height());
                assertEquals(a.left, b.left, 1);
                // The value label "30" is drawn right of the red bar's tip.
                int labelPixels = 0;
                // Scans the row through red's vertical center, starting 5 px past its tip, for any
                // visible pixel.
                for (int x = a.right + 5; x < W; x++) {
                    labelPixels += Color.alpha(bitmap.getPixel(x, a.centerY())) > 0 ? 1 : 0;
                }
                assertTrue(labelPixels > 0);
            }
        }
    }

    /** A chart drawn before its view has a size draws no bars; a new size or a new chart lays them out again; a week of daily bars fits too. */
    @Test
    public void barsFollowNewSizeAndChart() throws Exception {
        String fruit = spec(FRUIT, bar("a", ",'color':'#FF0000'"), FRUIT_DATA, "");
        ChartView view = new ChartView(RuntimeEnvironment.getApplication());
        view.setChart(new JSONObject(fruit));
        // Without measure or layout the view has no size, so nothing red is drawn even though the
        // bitmap is full size.
        assertTrue(bounds(draw(view), RED).isEmpty());
        // Laying out at double size and then back at W by H must leave the same bars as a fresh
        // chart, so bars are laid out again on every size change.
        view.layout(0, 0, 2 * W, 2 * H);
        draw(view);
        view.layout(0, 0, W, H);
        assertEquals(bounds(draw(chart(fruit)), RED), bounds(draw(view), RED));

        String week = spec(FRUIT, bar("a", ",'color':'#FF0000'"), "['Mo',1,0,1],['Tu',2,0,2],['We',3,0,3],"
                + "['Th',4,0,4],['Fr',5,0,5],['Sa',6,0,6],['Su',7,0,7]", "");
        // setChart on an already sized view must lay out the new seven bars without another layout
        // call.
        view.setChart(new JSONObject(week));
        assertEquals(bounds(draw(chart(week)), RED), bounds(draw(view), RED));
    }

    /** Lines join their points in the order of the primary axis; a gradient fills under the line as it grows. */
    @Test
    public void linesFollowPrimaryAxisAndFillBelow() throws Exception {
        String lines = "{'type':'line','primaryField':'f','valueField':'a','color':'#FF0000','width':3},"
                + "{'type':'line','primaryField':'f','valueField':'b','color':'#00FF00','width':3}";
        // Series a puts Apples, Pears, Plums on the axis; b alone would sort them Plums, Apples, Pears.
        Bitmap bitmap = draw(chart(spec(FRUIT, lines, "['Pears',18,9,2],['Apples',30,25,1],['Plums',12,42,3]",
                ",'hideLegend':true")));
        for (int x = 0; x < W; x++) {
            assertTrue(runs(bitmap, GREEN, x) <= 1);
        }

        // The gradient fill is counted only if drawn in exact opaque green.
        String filled = "{'type':'line','primaryField':'f','valueField':'a','color':'#00FF00','width':3,"
                + "'gradient':{'start':1,'end':1}}";
        String animations = ",'animate':true,'animations':{'line':{'size':{'delay':0,'duration':300,"
                + "'easing-type':'linear'}}}";
        ChartView view = chart(spec(FRUIT, filled, FRUIT_DATA, animations));
        draw(view);
        // 400 ms passes the 300 ms duration with no delay, so the next draw should show the
        // finished line.
        Thread.sleep(400);
        bitmap = draw(view);
        Rect fill = bounds(bitmap, GREEN);
        // Once finished, the green bounds match an unanimated chart.
        assertEquals(bounds(draw(chart(spec(FRUIT, filled, FRUIT_DATA, ""))), GREEN), fill);
        // Each column holds the line and the area under it down to the baseline, in one run.
        for (int x = fill.left + 2; x < fill.right - 2; x++) {
            assertEquals(1, runs(bitmap, GREEN, x));
        }
    }

    /** Two series get legend icons in their colors; highlightIds keep one bar and mute the rest. */
    @Test
    public void legendsAndHighlights() throws Exception {
        String series = bar("a", ",'color':'#FF0000'") + "," + bar("b", ",'color':'#0000FF'");
        Bitmap bitmap = draw(chart(spec(FRUIT, series, FRUIT_DATA, "")));
        // With two series the legend shows, and its icons put red and blue pixels in the top 30
        // rows.
        assertTrue(bounds(bitmap, RED).top < 30);
        assertTrue(bounds(bitmap, BLUE).top < 30);
        Bitmap single = draw(chart(spec(FRUIT, bar("b", ",'color':'#0000FF'"), FRUIT_DATA, "")));
        // A single series draws no legend, so blue starts below row 30.
        assertTrue(bounds(single, BLUE).top > 30);

        // The highlighted id 3 is Plums.
        Bitmap highlighted = draw(chart(spec(FRUIT, bar("a", ",'color':'#FF0000'"), FRUIT_DATA,
                ",'highlightIds':[3]")));
        Rect red = bounds(highlighted, RED);
        // Only Plums, the rightmost bar, keeps its full color; the others are drawn at half alpha.
        assertTrue(red.left > W / 2);
        // The muted bars read back with exactly alpha 127 in the bitmap, and they lie left of the
        // full-color one.
        assertTrue(bounds(highlighted, Color.argb(127, 255, 0, 0)).left < red.left);

        // A line without the highlighted datum is muted, so its own color disappears.
        String lines = "{'type':'line','primaryField':'f','valueField':'a','idField':'id','color':'#FF0000'},"
                + "{'type':'line','primaryField':'f','valueField':'b','idField':'id','color':'#00FF00'}";
        // Apples has no b, so the green line has no datum with id 1.
        String data = "['Pears',18,25,2],['Apples',30,null,1],['Plums',12,9,3]";
        assertFalse(bounds(draw(chart(spec(FRUIT, lines, data, ",'hideLegend':true"))), GREEN).isEmpty());
        // Highlighting id 1 mutes the green line, so no exact green remains.
        assertTrue(bounds(draw(chart(spec(FRUIT, lines, data, ",'hideLegend':true,'highlightIds':[1]"))), GREEN)
                .isEmpty());
    }

    /** With animation on, frames grow the bars until the animation has loaded; touch waits for it. */
    @Test
    public void animationAdvancesToLoaded() throws Exception {
        String animations = ",'animate':true,'animations':{'bar':{'size':{'delay':0,'duration':1000,"
                + "'easing-type':'linear'}}}";
        // ChartOptions.init parses a spec without a view. With animate on, the animation starts
        // out not loaded.
        assertFalse(ChartOptions.init(new JSONObject(spec(FRUIT, bar("a", ""), FRUIT_DATA, animations))).getAnimation().isLoaded());
        // An empty animations object still parses, giving the one series.
        assertEquals(1, ChartOptions.init(new JSONObject(spec(FRUIT, bar("a", ""), FRUIT_DATA, ",'animations':{}"))).getSeries().length);
        ChartView view = chart(spec(FRUIT, bar("a", ",'color':'#FF0000'"), FRUIT_DATA, animations));
        // The first draw comes early in a linear 1000 ms growth.
        int first = bounds(draw(view), RED).height();
        // Touch is refused until the animation has loaded.
        assertFalse(view.supportsTouch());
        // 1100 ms passes the 1000 ms duration.
        Thread.sleep(1100);
        int last = bounds(draw(view), RED).height();
        assertTrue(view.supportsTouch());
        // The loaded frame matches a chart drawn without animation.
        assertTrue(first < last / 2);
        ChartView still = chart(spec(FRUIT, bar("a", ",'color':'#FF0000'"), FRUIT_DATA, ""));
        assertEquals(bounds(draw(still), RED).height(), last);
    }
}
