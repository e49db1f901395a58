/*
 * Drives the library end to end in a Robolectric test with native graphics. It installs the chart
 * plug-in, scans and builds views from a JSON template and its data, lays out and scrolls the
 * list, then changes a rating and touches and draws the chart. Each step prints what the factory
 * reports, so the output shows scans, binds and events in the order they happen.
 */
package com.amazon.gloria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.gloria.graphiq.widget.chart.ChartView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's start: builds the example template with its data, lays the list out and scrolls
 * it, sends a rating change and a chart touch, and draws the chart into target/example-chart.png.
 * Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloriaExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ViewFactory factory = new ViewFactory(context, null);
        // The chart plug-in is installed from a package signed as this app, here the app itself.
        RemoteLoaderTest.sign(context, context.getPackageName(), "c0ffee");
        // Installing comes before createView so the chart type is known when the list is built.
        new RemoteLoader(context, factory).install(new RemoteResource.Builder("com.amazon.gloria.graphiq").build());

        JSONObject template = new JSONObject(read("example/template.json"));
        JSONObject data = new JSONObject(read("example/data.json"));
        // Scanning before creating lists every url the views will ask for, printed through both
        // listener forms.
        factory.scan(template, data, new ViewFactory.ScanListenerExtra() {
            @Override
            public void onScan(String key, String url) {
                System.out.println("scan " + key + " " + url);
            }

            @Override
            public void onScan(String key, String url, JSONObject extra) {
                System.out.println("scan " + key + " " + url + " " + extra);
            }
        });
        // The template's root must be a RecyclerView or the cast throws.
        RecyclerView list = (RecyclerView) factory.createView(template, data, new Listener());
        // The list lays out its children when it gets a size; scrolling it sends ScrollChanged.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // findViewByPosition below returns null for any position not laid out within this 800 by
        // 300 area after the 20 pixel scroll.
        list.layout(0, 0, 800, 300);
        list.scrollBy(0, 20);
        print(list, "");

        ((RatingBar) list.getLayoutManager().findViewByPosition(2)).setRating(5);

        // The casts assume the data puts a rating bar at position 2 and a chart at position 3.
        ChartView chart = (ChartView) list.getLayoutManager().findViewByPosition(3);
        // A slow press on Thursday's first bar: Touch events, and the chart highlights the datum.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 130, 0));
        // Event times are set apart by the same 150 ms that the thread sleeps.
        Thread.sleep(150);
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 101, 130, 0));
        System.out.println("touched datum " + chart.getTouchedDatumIndexInRawData() + " of " + chart.getRawData());
        // The bitmap matches the chart's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // The chart is drawn over a filled background, so any area it leaves unpainted shows this
        // colour instead of transparency.
        bitmap.eraseColor(Color.rgb(32, 32, 40));
        // Drawn before ACTION_UP so the image still shows the touched datum highlighted.
        chart.draw(new Canvas(bitmap));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 101, 130, 0));

        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/example-chart.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/example-chart.png");
    }

    /**
     * Prints each bind and event; handleEvent returns true for every event.
     */
    private static class Listener implements ViewFactory.EventListener, ViewFactory.ListenerExtra {
        @Override
        public void onBind(View view, String key, Object value) {
            System.out.println("onBind " + ViewFactory.findNameOfView(view) + " " + key + "=" + value);
        }

        @Override
        public void onBind(View view, String key, String url, String transform) {
            System.out.println("onBind " + ViewFactory.findNameOfView(view) + " " + key + "=" + url + " transform=" + transform);
        }

        @Override
        public boolean handleEvent(ViewEvent event) {
            System.out.println("event " + event.getEventName() + " from " + event.getViewName()
                    + " data=" + event.getData() + " extra=" + event.getExtra());
            return true;
        }
    }

    /**
     * Prints the view tree depth first, two spaces per level, with each view's name, position and
     * size after layout.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        String rating = view instanceof RatingBar ? " rating=" + ((RatingBar) view).getRating() : "";
        System.out.println(indent + view.getClass().getSimpleName() + " name=" + ViewFactory.findNameOfView(view) + text + rating
                + " at " + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String read(String resource) throws Exception {
        try (InputStream in = GloriaExample.class.getClassLoader().getResourceAsStream(resource)) {
            // getResourceAsStream returns null for a missing resource, which fails here with a
            // NullPointerException; the bytes are read as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
