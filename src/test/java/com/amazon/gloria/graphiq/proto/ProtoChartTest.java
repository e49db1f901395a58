/*
 * Builds a ChartView through the factory after installing the chart package, then checks the
 * chart's data binding and its fallback for unparsable chart data. It also checks how touch
 * sequences become Touch and StopTouch events. create() signs the package and installs it on every
 * call, so the factory knows the ChartView type. Touches go through dispatchTouchEvent at a fixed
 * height, and the chart's selected data position is read back through ChartViewWrapper.
 */
package com.amazon.gloria.graphiq.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.gloria.RemoteLoader;
import com.amazon.gloria.RemoteLoaderTest;
import com.amazon.gloria.RemoteResource;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.graphiq.widget.chart.ChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProtoChartTest {
    /**
     * The chart comes from the data, and onTouch names the script expression reported with touch
     * events.
     */
    private static final String TEMPLATE = "{type:'ChartView', chart:'@{chart}', onTouch:'touched(chart)'}";
    /**
     * Four rows whose text field 'day' is the primary field, with an integer value field 'n' and
     * an integer id field.
     */
    private static final String DATA = "{chart:{fields:[{key:'day', type:'text'}, {key:'n', type:'integer'},"
            + " {key:'id', type:'integer'}], series:[{type:'bar', primaryField:'day', valueField:'n', idField:'id'}],"
            + " data:[['Mon',12,1],['Tue',18,2],['Wed',9,3],['Thu',21,4]]}}";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ViewFactory mFactory = new ViewFactory(mContext, null);
    private final List<String> mEvents = new ArrayList<>();

    private View create(String template, String data, ViewFactory.Listener listener) throws Exception {
        RemoteLoaderTest.sign(mContext, "com.amazon.gloria.graphiq", "c0ffee");
        new RemoteLoader(mContext, mFactory).install(new RemoteResource.Builder("com.amazon.gloria.graphiq").build());
        return mFactory.createView(new JSONObject(template), new JSONObject(data), listener);
    }

    @Test
    public void bindsChartAndTouchIntent() throws Exception {
        List<String> calls = new ArrayList<>();
        ChartView chart = (ChartView) create(TEMPLATE, DATA, (view, key, value) -> calls.add(key + "=" + value));
        // The plain listener receives a single bind for onTouch, with the value "touched
        // touched(chart)".
        assertEquals("[onTouch=touched touched(chart)]", calls.toString());
        // getData returns the rows as JSON text, identical to the data array in the spec.
        assertEquals(new JSONObject(DATA).getJSONObject("chart").getJSONArray("data").toString(),
                ProtoChart.ChartViewWrapper.getData(chart));

        // A chart value that is not a JSON object leaves the data empty and logs a parse failure
        // under the chart's log tag.
        ChartView bad = (ChartView) create(TEMPLATE, "{chart:'not json'}", null);
        assertEquals("[]", ProtoChart.ChartViewWrapper.getData(bad));
        assertTrue(ShadowLog.getLogsForTag("Graphiq").toString().contains("ProtoChart could not parse json object"));
        // Without a chart the view takes no touch.
        new FrameLayout(mContext).addView(bad);
        // With no chart data, the view does not handle the touch, so dispatch returns false.
        assertFalse(bad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 85, 350, 0)));
    }

    @Test
    public void classifiesSlowPressFastSwipeAndLeavingTheView() throws Exception {
        ChartView chart = (ChartView) create(TEMPLATE, DATA, new ViewFactory.EventListener() {
            @Override
            public void onBind(View view, String key, Object value) {
            }

            @Override
            public boolean handleEvent(ViewEvent event) {
                mEvents.add(event.getEventName() + " " + event.getData());
                return true;
            }
        });
        // The chart is given a parent and an 800 by 480 layout so touches land on a laid-out view.
        new FrameLayout(mContext).addView(chart);
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 480);

        // A press held for 150ms and then moved by 1px counts as slow and selects row 3; x = 85
        // near the left edge hits the last row because text categories are placed from the last
        // row on the left.
        touch(chart, MotionEvent.ACTION_DOWN, 85);
        Thread.sleep(150);
        touch(chart, MotionEvent.ACTION_MOVE, 86);
        assertEquals(3, ProtoChart.ChartViewWrapper.getPositionInData(chart));
        // Releasing clears the selection to -1, and the listener has seen Touch followed by
        // StopTouch.
        touch(chart, MotionEvent.ACTION_UP, 86);
        assertEquals(-1, ProtoChart.ChartViewWrapper.getPositionInData(chart));
        assertEquals("[Touch touched touched(chart), StopTouch touched touched(chart)]", mEvents.toString());

        mEvents.clear();
        // A move straight after the press, far across the view, is a swipe and selects nothing;
        // the move to x = -5 leaves the view, and each of these ends the touch with StopTouch.
        touch(chart, MotionEvent.ACTION_DOWN, 85);
        touch(chart, MotionEvent.ACTION_MOVE, 600);
        assertEquals(-1, ProtoChart.ChartViewWrapper.getPositionInData(chart));
        touch(chart, MotionEvent.ACTION_MOVE, -5);
        assertEquals("[StopTouch touched touched(chart), StopTouch touched touched(chart)]", mEvents.toString());
    }

    /**
     * Sends one touch event at the given x, at a fixed y of 350 and time 0.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 350, 0));
    }
}
