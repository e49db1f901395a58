/*
 * Builds and binds the ChartView used for "ChartView" prototypes. init reads two template
 * properties, and inflate creates the view from a layout resource or directly. bind parses the
 * "chart" string into JSON for the view and wires the "onTouch" intent. With an event listener, a
 * per-view touch listener decides for each gesture whether the chart keeps it or hands it back to
 * the parent, and it sends Touch and StopTouch view events that carry the intent as data. The
 * script wrapper exposes the chart's raw data string and the index of the touched point.
 */
package com.amazon.gloria.graphiq.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.graphiq.R;
import com.amazon.gloria.graphiq.widget.chart.ChartView;
import com.amazon.gloria.graphiq.widget.chart.util.ViewUtil;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.proto.ProtoView;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoChart extends ProtoView {
    public static final Class<? extends View> VIEW_CLASS = ChartView.class;
    public static final String TYPE = "ChartView";
    /**
     * Chart spec held as a JSON string; bind parses it again on every call.
     */
    private StringProperty mChart;
    /**
     * Intent sent as the data of Touch and StopTouch events, or handed to a plain listener through
     * onBind.
     */
    private AndroidIntentProperty mOnTouch;
    private static final String PROPERTY_ON_TOUCH = "onTouch";
    private static final String TOUCH_EVENT = "Touch";
    private static final String STOP_TOUCH_EVENT = "StopTouch";

    /**
     * Decides once per gesture, after the finger starts moving: a slow drag is captured by the
     * chart, and a fast one is released to the parent view.
     */
    private static class ProtoChartOnTouchListener implements View.OnTouchListener {
        /**
         * Decision thresholds: more than 100 ms since the press, or a speed above 0.8 px per ms.
         */
        private static int TOUCH_PROCESSING_TIME = 100;
        private static float MAX_TOUCH_CAPTURE_SPEED = 0.8f;

        /**
         * Payload of every event sent; assign replaces it when the view is bound again.
         */
        private Object mData;
        private long mTouchStartTime = -1;

        private float mTouchStartX = -1, mTouchStartY = -1;
        private boolean mTouchCaptured = false;
        private boolean mTouchProcessed = false;

        /**
         * Keeps one listener per view, found through the view_event_handler_tag tag, so a rebind
         * only swaps its data.
         */
        public static void assign(ChartView chartView, Object data) {
            Object handler = chartView.getTag(R.id.view_event_handler_tag);
            if (handler instanceof ProtoChartOnTouchListener) {
                ((ProtoChartOnTouchListener)handler).mData = data;
            }
            else {
                ProtoChartOnTouchListener chartOnTouchListener = new ProtoChartOnTouchListener(data);
                chartView.setTag(R.id.view_event_handler_tag, chartOnTouchListener);
                chartView.setOnTouchListener(chartOnTouchListener);
            }
        }

        public ProtoChartOnTouchListener(Object data) {
            mData = data;
        }

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            ChartView chartView = (ChartView) view;

            // The gesture is claimed from the parent first; each path that gives it up releases
            // the claim again.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (!chartView.supportsTouch()) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

            // A point outside the view ends the touch with StopTouch and is not consumed.
            if (ViewUtil.isOutsideOfView(chartView, e.getX(), e.getY())) {
                chartView.getParent().requestDisallowInterceptTouchEvent(false);
                ViewEvent.obtain(chartView, STOP_TOUCH_EVENT).setData(mData).send();

                return false;
            }

            switch (e.getAction()) {
            // A new gesture resets the decision. The chart is blocked so that events forwarded to
            // it clear any highlight instead of picking a point.
            case MotionEvent.ACTION_DOWN:
                mTouchCaptured = false;
                mTouchProcessed = false;
                mTouchStartTime = System.currentTimeMillis();
                mTouchStartX = e.getX();
                mTouchStartY = e.getY();
                chartView.setTouchBlocked(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx =  e.getX() - mTouchStartX;
                float dy = e.getY() - mTouchStartY;

                // Speed is in pixels per millisecond. Example: 30 px in 20 ms gives 1.5, above
                // 0.8, so the gesture is released; 20 px in 120 ms gives about 0.17, late but
                // slow, so it is captured. At 0 ms a nonzero move gives Infinity, which counts as
                // fast, and no move gives NaN, which passes neither test.
                float deltaPosition = (float)Math.hypot(dx, dy);
                float deltaTime = System.currentTimeMillis() - mTouchStartTime;
                float touchSpeed = deltaPosition/deltaTime;

                // Runs only on the first move that is either fast or late; mTouchProcessed stops
                // it from running again.
                if (!mTouchProcessed && (touchSpeed > MAX_TOUCH_CAPTURE_SPEED || deltaTime > TOUCH_PROCESSING_TIME)) {
                    mTouchProcessed = true;

                    if(touchSpeed <= MAX_TOUCH_CAPTURE_SPEED) {
                        mTouchCaptured = true;
                        chartView.setTouchBlocked(false);
                    }
                    else {
                        //send ACTION_UP to allow others process the event.
                        chartView.getParent().requestDisallowInterceptTouchEvent(false);
                        // The same event object is rewritten to ACTION_UP. The chart is still
                        // blocked, so its onTouchEvent only clears the highlight.
                        e.setAction(MotionEvent.ACTION_UP);
                        chartView.onTouchEvent(e);
                        ViewEvent.obtain(chartView, STOP_TOUCH_EVENT).setData(mData).send();
                        return true;
                    }
                }

                // Captured: each move goes to the chart, which picks the nearest point, and is
                // followed by a Touch event.
                if (mTouchCaptured) {
                    chartView.onTouchEvent(e);
                    ViewEvent.obtain(chartView, TOUCH_EVENT).setData(mData).send();
                    return true;
                }
                else if (mTouchProcessed) {
                    // Released earlier: each later move repeats the release and sends StopTouch
                    // again.
                    chartView.getParent().requestDisallowInterceptTouchEvent(false);
                    ViewEvent.obtain(chartView, STOP_TOUCH_EVENT).setData(mData).send();
                    return true;
                }
                else {
                    // Still undecided, so the move is not consumed.
                    return false;
                }
            case MotionEvent.ACTION_UP:
                // Lifting the finger releases the parent, lets the chart clear its point and ends
                // the touch.
                chartView.getParent().requestDisallowInterceptTouchEvent(false);
                chartView.onTouchEvent(e);
                ViewEvent.obtain(chartView, STOP_TOUCH_EVENT).setData(mData).send();
                return true;
            }

            // Other actions, such as ACTION_CANCEL, reach this line and are not consumed.
            return false;
        }
    }

    public ProtoChart(
        JSONObject protoDefinition,
        Ids ids,
        IAttributes attributes
    ) {
        super(protoDefinition, ids, attributes);
    }

    @Override
    public void init(
            Context context,
            DisplayMetrics displayMetrics
    ) throws JSONException {
        // Properties are created from mTemplate once the base init has run.
        super.init(context, displayMetrics);

        mChart = StringProperty.create(mTemplate, "chart");

        mOnTouch = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_TOUCH);
    }

    @Override
    public View inflate(Context context) {
        View view;

        // A layout resource is inflated against a dummy parent without attaching, so its root
        // layout params are resolved; otherwise a plain ChartView is built.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);

            view = inflater.inflate(mLayoutResId, dummyParent, false);
        }
        else {
            view = new ChartView(context);
        }

        return view;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(view, data, listener);

        // Views of any other type get only the base binding.
        if (view instanceof ChartView) {
            ChartView chartView = (ChartView) view;

            if (ready(mChart, data)) {
                JSONObject vizJSON = null;
                try {
                    vizJSON = new JSONObject(mChart.get(data, mAttributes));
                } catch (JSONException e) {
                    // A spec that fails to parse is logged and ends the bind, so the onTouch
                    // binding below is skipped as well.
                    Log.e("Graphiq", "ProtoChart could not parse json object");

                    return;
                }
                chartView.setChart(vizJSON);
            }

            if (ready(mOnTouch, data)) {
                AndroidIntent onTouch = mOnTouch.get(data, mAttributes);

                // An event listener gets the built-in touch handling. Any other non-null listener
                // receives the key and intent through onBind, and a null listener leaves touch
                // unbound.
                if (listener instanceof ViewFactory.EventListener) {
                    ProtoChartOnTouchListener.assign(chartView, onTouch);
                }
                else if(listener != null) {
                    listener.onBind(view, mOnTouch.getKey(), onTouch);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Script.Wrapper
    ///////////////////////////////////////////////////////////////////
    @Script.Wrapper(ChartView.class)
    public static class ChartViewWrapper extends ProtoView.ViewWrapper {
        @SuppressWarnings("unused")
        @Script.GET("data")
        public static String getData(ChartView chartView) {
            // Script "data": the chart's data array as a JSON string, or "[]" if none was given.
            return chartView.getRawData();
        }
        @SuppressWarnings("unused")
        @Script.GET("position")
        public static int getPositionInData(ChartView chartView) {
            // Script "position": index of the touched point in the chart data, or -1.
            return chartView.getTouchedDatumIndexInRawData();
        }
    }
}
