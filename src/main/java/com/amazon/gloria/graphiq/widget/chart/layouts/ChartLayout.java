package com.amazon.gloria.graphiq.widget.chart.layouts;

import android.graphics.Rect;

import com.amazon.gloria.graphiq.widget.chart.layouts.SpaceManager.Side;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Encapsulates the specific layout configuration
 * we have for GraphIQ.
 */
public class ChartLayout {

    /**
     * Designates a space for something relative
     * to its location on the chart.
     */
    public enum Space {
        /* top */
        legends,
        /* bottom */
        xAxisLabel,
        /* top */
        yAxisLabels,
        /* bottom */
        xTicks,
        /* left */
        yTicks,
        /* right */
        y2Ticks,
    }

    /**
     * Each side's array lists its spaces from the view edge inward, so array order is stacking
     * order.
     */
    private static HashMap<Side, Space[]> sLocations;
    private static HashMap<Space, Integer> sDefaultValues;
    private static HashSet<Side> sChartPaddings;


    // calculated rectangles on the view
    private HashMap<Space, Rect> mCache = new HashMap<Space, Rect>();

    static {
        sLocations = new HashMap<Side, Space[]>();
        sLocations.put(Side.left, new Space[] { Space.yTicks });
        // legends sit at the very top edge, with yAxisLabels below them, nearer the chart.
        sLocations.put(Side.top, new Space[] { Space.legends, Space.yAxisLabels });
        sLocations.put(Side.right, new Space[] { Space.y2Ticks });
        // xAxisLabel sits at the bottom edge, with xTicks above it, nearer the chart.
        sLocations.put(Side.bottom, new Space[] { Space.xAxisLabel, Space.xTicks });

        // Every Space needs an entry here, or unboxing null throws in the constructor and in
        // getDefault. Values exclude SpaceManager.PADDING, which put adds.
        sDefaultValues = new HashMap<Space, Integer>();
        sDefaultValues.put(Space.yTicks, 50);
        sDefaultValues.put(Space.legends, 24);
        sDefaultValues.put(Space.yAxisLabels, 25);
        sDefaultValues.put(Space.y2Ticks, 0);
        sDefaultValues.put(Space.xAxisLabel, 34);
        sDefaultValues.put(Space.xTicks, 49);

        sChartPaddings = new HashSet<Side>();
        sChartPaddings.add(Side.top);
    }

    private SpaceManager mSpaceManager;

    public ChartLayout(Rect rect) {
        // Only the size of rect is used, so all spaces are laid out from (0, 0) whatever its left
        // and top.
        mSpaceManager = new SpaceManager(rect.width(), rect.height());

        /*
         * Sets the default values that will be in the SpaceManager
         * for each corresponding side.
         */
        for (Side side : Side.values()) {
            for (Space space : sLocations.get(side)) {
                // Each space is keyed by its enum name, the key that get, set and toggleOff use
                // later.
                mSpaceManager.put(side, space.name(), sDefaultValues.get(space));
            }
        }

        /*
         * Enables extra padding between the spaces on these sides and
         * the center (chart) rectangle. For the top side, the center
         * rectangle's top moves down by SpaceManager.PADDING.
         */
        for (Side side : sChartPaddings) {
            mSpaceManager.setCenterPaddings(side, true);
        }
    }

    public ChartLayout(int width, int height) {
        this(new Rect(0, 0, width, height));
    }

    /**
     * Returns the rectangle matching a chart space.
     * @param space
     * @return
     */
    public Rect get(Space space) {
        Rect rect;
        if (space == Space.xAxisLabel) {
            // keep the label's vertical bounds but span the chart horizontally
            rect = mSpaceManager.get(space.name());
            Rect chartRect = getChartRect();
            rect.set(chartRect.left, rect.top,
                    chartRect.right, rect.bottom);
        } else {
            rect = mSpaceManager.get(space.name());
        }
        return rect;
    }

    /**
     * Changes the dimensions of a built-in space
     * @param space
     * @param dimension
     */
    public void set(Space space, int dimension) {
        // dimension excludes padding because SpaceManager adds PADDING. This also brings back a
        // space turned off with toggleOff.
        mSpaceManager.set(space.name(), dimension);
    }

    public Rect getChartRect() {
        return mSpaceManager.getCenterRect();
    }

    /**
     * Marks a space as being disabled.
     *
     * @param space
     */
    public void toggleOff(Space space) {
        // The stored size becomes zero, padding included, so the space no longer pushes the chart
        // rectangle inward. set restores it.
        mSpaceManager.remove(space.name());
    }

    /**
     * Gets the default value of a space.
     * @param space
     * @return
     */
    public static int getDefault(Space space) {
        return sDefaultValues.get(space);
    }

    /**
     * Calculates all the spaces and stores them
     * in a cache.
     */
    public void cache() {
        // Each get builds new rectangles, so the stored values reflect the dimensions at the time
        // of this call.
        for (Space space : Space.values()) {
            mCache.put(space, get(space));
        }
    }

    /**
     * Wipes any calculated spaces.
     */
    public void clear() {
        mCache.clear();
    }
}
