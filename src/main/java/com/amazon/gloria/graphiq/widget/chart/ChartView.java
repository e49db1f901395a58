/*
 * setChart turns a JSON spec into options, axes and series groups keyed by series type, then lays
 * them out at the view's current size. Layout reserves legend space, lets the axes adjust it,
 * sizes the bar series and caches the result. Drawing paints the axes, then the series, then the
 * legends. Touch events look up the nearest data point across the groups and store it; that point
 * is passed to every draw and is also the one reported by getTouchedDatumIndexInRawData.
 * setTouchBlocked suspends point picking while an outside handler is still deciding on a gesture.
 */
package com.amazon.gloria.graphiq.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartOptions;
import com.amazon.gloria.graphiq.widget.chart.layouts.ChartLayout;
import com.amazon.gloria.graphiq.widget.chart.series.Series;
import com.amazon.gloria.graphiq.widget.chart.series.SeriesGroup;
import com.amazon.gloria.graphiq.widget.chart.themes.ChartDimensions;
import com.amazon.gloria.graphiq.widget.chart.themes.ThemeProvider;
import com.amazon.gloria.graphiq.widget.chart.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a chart from a JSON spec. Layout is computed when the size changes or a chart is set on
 * a view that has a size, and frames are redrawn until the load animation finishes.
 */
public class ChartView extends View  {

    public static String TAG = "Graphiq";

    private Context mContext;

    /**
     * Null until setChart runs; layout and drawing check for it through validate.
     */
    private ChartOptions mOptions;
    private ChartAxes mAxis;
    private ChartLayout mLayout;
    /**
     * One group per series type, built from the options.
     */
    private HashMap<Series.Type, SeriesGroup> mSeriesGroups;
    /**
     * Point under the finger, or null. It is compared by identity with the entries of
     * mOptions.getData().
     */
    private ChartDataPoint mTouchedDatum = null;
    /**
     * JSON text of the spec's data array, kept for scripts.
     */
    private String mRawData = "[]";

    /**
     * While true, touches are consumed but pick no point.
     */
    private boolean mTouchBlocked = false;

    public ChartView(Context context) {
        super(context);

        mContext = context;

        // software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setChart(JSONObject vizJSON) {
        // Options are built first because the axes and series groups read them. mRawData changes
        // only when the spec has a "data" key, and a value that is not an array gives "[]".
        mOptions = ChartOptions.init(vizJSON);
        mAxis = new ChartAxes(mOptions);
        mSeriesGroups = SeriesGroup.process(mContext, mOptions);

        mOptions.getAnimation().toggleAnimation(mOptions.shouldAnimate());
        setHighlight();

        if (vizJSON.has("data")) {
            JSONArray jsonData = vizJSON.optJSONArray("data");
            mRawData = jsonData != null ? jsonData.toString() : "[]";
        }

        // A view that already has its size, none included, gets no onSizeChanged, so the new chart
        // is laid out here.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Before setChart there is nothing to lay out; setChart calls back here once options
        // exist.
        if (mOptions == null) {
            return;
        }

        // Layout is recomputed when the view size differs from the stored size, or the options have
        // no layout yet, and the view size then replaces it.
        if (w != mOptions.getWidth() || h != mOptions.getHeight() || mOptions.getLayout() == null) {
            // Example: growing from 600x400 to 800x400 stores 800 and lays out again; an unchanged
            // size with a layout already set does nothing.
            mOptions.setWidth(w);
            mOptions.setHeight(h);

            computeLayout();
        }
    }

    private void computeLayout() {
        // Runs only when validate passes. The new layout is attached to the options before
        // measureLegends, which reads its legends rect. The axes then adjust a layout that already
        // holds the legend space, and the bar layout uses the result.
        if (validate()) {
            mLayout = new ChartLayout(mOptions.getWidth(), mOptions.getHeight());
            mOptions.setLayout(mLayout);

            int legendHeight = measureLegends();
            // A height of zero removes the legend space rather than keeping an empty strip.
            if (legendHeight <= 0) {
                mLayout.toggleOff(ChartLayout.Space.legends);
            } else {
                mLayout.set(ChartLayout.Space.legends, legendHeight);
            }

            mAxis.modifyLayout(mLayout);

            computeSeriesLayout();

            mLayout.cache();
        }
    }

    private void computeSeriesLayout() {
        // Only the bar group has a layout step here.
        SeriesGroup s = mSeriesGroups.get(Series.Type.BAR);
        if (s != null) s.computeLayout(mLayout, mAxis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(validate()) {
            // The first draw starts the load animation.
            mOptions.getAnimation().beginAnimationIfNotStarted();

            // Read before drawing, so redraws keep being requested until a frame begins with the
            // animation already loaded.
            boolean wasLoadedBeforeRenderBegan = mOptions.getAnimation().isLoaded();

            drawAxis(canvas);
            drawSeries(canvas);
            drawLegends(canvas);

            if (!wasLoadedBeforeRenderBegan) {
                invalidate();
            }
        }
    }

    public void setTouchBlocked(boolean blocked) {
        mTouchBlocked = blocked;
    }

    public boolean supportsTouch() {
        // Touch stays off until a chart is set and its animation has loaded.
        return mAxis != null && mAxis.supportsTouch() && mOptions.getAnimation().isLoaded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportsTouch()) {
            mTouchedDatum = null;

            return false;
        }

        // Blocked: any shown point is cleared, with a repaint only if one was shown, and the event
        // is consumed.
        if(mTouchBlocked) {
            if(mTouchedDatum != null){
                mTouchedDatum = null;
                invalidate();
            }

            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // Lifting the finger or leaving the view clears the point.
        if (event.getAction() == MotionEvent.ACTION_UP || ViewUtil.isOutsideOfView(this, x, y)) {
            mTouchedDatum = null;
            invalidate();
            return true;
        }

        ChartDataPoint newTouchedDatum = null;
        // Groups are tried in the HashMap's iteration order, and the first non-null nearest point
        // wins.
        for (Map.Entry<Series.Type, SeriesGroup> entry : mSeriesGroups.entrySet()) {
            SeriesGroup group = entry.getValue();
            if (newTouchedDatum == null) newTouchedDatum = group.nearestChartDataPoint(mAxis, new PointF(x, y));
        }

        // Repaints only when the picked point changes.
        if (mTouchedDatum != newTouchedDatum) {
            mTouchedDatum = newTouchedDatum;
            invalidate();
        }

        return true; // true means the event was handled
    }

    public String getRawData() {
        return mRawData;
    }

    public int getTouchedDatumIndexInRawData() {
        // Identity search of the chart data, giving -1 when no point is touched. Example: touching
        // the third data entry gives 2. mOptions is read directly, so a chart must be set first.
        int index = -1;
        ChartDataPoint[] data = mOptions.getData();
        for (int i = 0; i < data.length; ++i) {
            if (data[i] == mTouchedDatum) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void drawLegends(Canvas canvas) {
        if(mOptions.shouldHideLegend()) return;

        Series[] allSeries = mOptions.getSeries();

        // One series or none draws no legend here.
        if (allSeries.length <= 1) return;

        ThemeProvider theme = mOptions.getTheme();
        int iconWidth = ChartDimensions.SERIES_ICON_WIDTH.get();
        int iconTextPad = ChartDimensions.PADDING_SERIES_ICON_LABEL.get();
        int seriesPadding = ChartDimensions.PADDING_SERIES.get();

        Paint iconPaint = theme.getPaint(ThemeProvider.PAINT.SERIES_ICONS);
        Paint labelPaint = theme.getPaint(ThemeProvider.PAINT.SERIES_LABELS);

        Rect rect = mLayout.get(ChartLayout.Space.legends);
        // Items flow left to right across the legends rect; x is the drawing position and
        // widthPass is the width used in the current row.
        int x = rect.left, top = rect.top, width = rect.width();
        final int ROW_HEIGHT = ThemeProvider.LINE_HEIGHT;
        int textOffset = ROW_HEIGHT;  // Approximately the height of the text

        int widthPass = 0;
        int rowNumber = 0;

        for (Series s : allSeries) {
            String text = s.getValueField().getName();
            iconPaint.setColor(s.getColor());
            int textWidth = (int) labelPaint.measureText(text);
            // Item width is the icon, the icon gap, the label and the trailing padding, the same
            // sum getLabelWidth gives measureLegends.
            int w = iconWidth + iconTextPad + textWidth + seriesPadding;
            widthPass += w;

            // Wrap to a new row at the left edge. Rows are 2 * 24 = 48 px apart. Example: with
            // width=300 and items 120 px wide, the third item reaches 360 and starts row 1 at top+48.
            if (widthPass > width) {
                ++rowNumber;
                widthPass = w;
                x = rect.left;
            }

            int legendTop = top + 2 * rowNumber * ROW_HEIGHT;
            // The square icon is centered vertically within one line height.
            int legendIconTop = legendTop + (ROW_HEIGHT - iconWidth)/2;
            canvas.drawRect(x, legendIconTop, x + iconWidth, legendIconTop + iconWidth, iconPaint);

            x += iconWidth + iconTextPad;

            // The label baseline sits 4 px above the bottom of the row's first line height.
            canvas.drawText(text, x, legendTop + textOffset - 4, labelPaint);

            x += textWidth + seriesPadding;
        }
    }

    // 0 means no legends display to provide.
    private int measureLegends() {
        int height;
        Series[] allSeries = mOptions.getSeries();

        if (allSeries.length < 1 || mOptions.shouldHideLegend()) {
            height = 0;
        } else if (allSeries.length == 1) {
            // A single series reserves a fixed one and a half line heights.
            final float SINGLE_ROW_DEFAULT_MULTIPLIER = 1.5f;
            final int SINGLE_ROW_DEFAULT_HEIGHT = (int) (ThemeProvider.LINE_HEIGHT * SINGLE_ROW_DEFAULT_MULTIPLIER);  // One line of text
            height = SINGLE_ROW_DEFAULT_HEIGHT ;
        } else {
            ThemeProvider theme = mOptions.getTheme();
            Paint labelPaint = theme.getPaint(ThemeProvider.PAINT.SERIES_LABELS);

            Rect rect = mLayout.get(ChartLayout.Space.legends);
            int seriesSpacing = ChartDimensions.PADDING_COMPONENT.get();
            int textTotalWidth = 0;
            int rowNumber = 1;
            // Rows are counted greedily against the width of the layout's legends rect, with the
            // same item widths that drawLegends uses.
            double rowCapacity = rect.width();

            for (Series s : allSeries) {
                String text = s.getValueField().getName();
                int textWidth = getLabelWidth(text, labelPaint);
                textTotalWidth += textWidth;

                // An item that overflows starts the next row, which then holds only its width.
                if (textTotalWidth > rowCapacity) {
                    ++rowNumber;
                    textTotalWidth = textWidth;
                }
            }

            // Altogether the height is L*(2*rows - 1) + s*rows, for line height L and spacing s.
            // For example, with L = 24, s = 8 and 2 rows: 96 + 8 - 24 + 8 = 88.
            final int ROW_HEIGHT = ThemeProvider.LINE_HEIGHT;
            int rowHeight = ROW_HEIGHT * 2;  // Approximately the height of the text
            int totalRowHeight = rowHeight * rowNumber;

            // Subtract off one extra so the padding isn't counted at the end
            final int ADJUST_PADDING_MULTIPLE = 1;
            int totalPadding = seriesSpacing * (rowNumber - ADJUST_PADDING_MULTIPLE);

            // Subtract off some of the headroom created by the double row height
            height = totalRowHeight + totalPadding - ROW_HEIGHT;

            // Add back a small amount of padding
            height += seriesSpacing;
        }

        return height;
    }

    private int getLabelWidth(String text, Paint labelPaint) {
        int textWidth;

        final int iconWidth = ChartDimensions.SERIES_ICON_WIDTH.get();
        final int iconTextPad = ChartDimensions.PADDING_SERIES_ICON_LABEL.get();
        final int seriesPadding = ChartDimensions.PADDING_SERIES.get();

        // The extra space accounts for the icon and the paddings around the text
        textWidth = (int) (labelPaint.measureText(text) + iconWidth + iconTextPad + seriesPadding);

        return textWidth;
    }

    private void drawAxis(Canvas canvas) {
        // The touched point, possibly null, is passed to the axes and to each series group on
        // every frame.
        mAxis.draw(canvas, mTouchedDatum);
    }

    private void drawSeries(Canvas canvas) {
        for (SeriesGroup group : mSeriesGroups.values()) {
            group.draw(canvas, mAxis, mTouchedDatum);
        }
    }

    private void setHighlight() {
        if (mOptions.hasDataPointsToHighlight()) {
            // Only the first highlight point is used, and each group receives it.
            ChartDataPoint toHighlight = mOptions.getHighlightDataPoints()[0];
            for (SeriesGroup group : mSeriesGroups.values()) {
                group.setHighlight(toHighlight);
            }
        }
    }

    private boolean validate() {
        // A chart with no data, no series or no fields is neither laid out nor drawn.
        return mOptions != null &&
                mOptions.getData().length > 0 &&
                mOptions.getSeries().length > 0 &&
                mOptions.getFields().length > 0;
    }
}
