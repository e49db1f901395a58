package com.amazon.gloria.graphiq.widget.chart.layouts;

import android.graphics.Rect;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Manages calculation of rectangular spaces within the view, organizing
 * them into stacked containers.  Each container lies on one of four sides
 * of the view: left, top, right, bottom.  Spaces on a side are stacked
 * from the view's edge inward in the order they are added, so the last
 * added space lies closest to the center.
 *
 * The center rectangle fits into the area left over by the spaces
 * on all four sides.
 */
public class SpaceManager {

    public static final int HIGHLIGHT_PADDING = 7;

    /**
     * X and Y padding applied to spaces stored
     * in SpaceManager.
     */
    public static int PADDING = 12;

    /**
     * Represents a container of spaces added to an rectangle,
     * each space may have a different dimension from another space.
     */
    public enum Side {
        left,
        top,
        right,
        bottom
    }

    /** The dimensions of all the spaces centralized into a container */
    private HashMap<Side, ArrayList<Integer>> mSpaces;
    /** Keeps track of where the keyed space is by side:index */
    private HashMap<String, Pair<Side, Integer>> mKeys;

    /**
     * Sides that should have center padding
     * @see {@link ChartLayout}
     */
    private HashSet<Side> mCenterPaddings;

    /** Canvas dimension */
    private int mWidth, mHeight;

    /**
     * Creates a manager that encapsulates all the spaces within an rectangle.
     * @param width
     * @param height
     */
    public SpaceManager(int width, int height) {
        mSpaces = new HashMap<Side, ArrayList<Integer>>();
        mKeys = new HashMap<String, Pair<Side, Integer>>();
        mCenterPaddings = new HashSet<Side>();
        mWidth = width;
        mHeight = height;
        for (Side side : Side.values()) {
            mSpaces.put(side, new ArrayList<Integer>());
        }
    }

    /**
     * The key must have been added with put, or this throws NullPointerException. The stored value
     * includes PADDING, as in put.
     */
    public void set(String key, int dimension) {
        Pair<Side, Integer> info = mKeys.get(key);
        mSpaces.get(info.first).set(info.second, PADDING + dimension);
    }

    public void put(Side side, String key, int dimension) {
        ArrayList<Integer> dimensions = mSpaces.get(side);
        // Stored sizes include PADDING. get(Side, int) subtracts it again, which leaves a PADDING
        // gap on the inner side of each space.
        dimensions.add(PADDING + dimension);
        // Putting a key again points it at the new entry. The earlier size stays on its side and
        // still takes up room.
        mKeys.put(key, new Pair<Side, Integer>(side, dimensions.size() - 1));
    }


    /**
     * Adds padding to a center view by side.
     * @param side
     * @param toggle
     * @see {@link #getCenterRect()}
     */
    void setCenterPaddings(Side side, boolean toggle) {
        if (toggle) {
            mCenterPaddings.add(side);
        } else {
            mCenterPaddings.remove(side);
        }
    }

    public void top(String key, int height) {
        put(Side.top, key, height);
    }

    public void bottom(String key, int height) {
        put(Side.bottom, key, height);
    }

    public void left(String key, int width) {
        put(Side.left, key, width);
    }

    public void right(String key, int width) {
        put(Side.right, key, width);
    }

    public void remove(String key) {
        Pair<Side, Integer> info = mKeys.get(key);
        // Zero drops the padding too, so later spaces on this side shift outward by the whole
        // former size.
        mSpaces.get(info.first).set(info.second, 0);
    }

    public Rect get(String key) {
        Pair<Side, Integer> info = mKeys.get(key);
        // A new Rect is built on every call, so callers may change the result without affecting
        // the layout.
        return bound(get(info.first, info.second));
    }



    /**
     * Gets the center rectangle which has a dimension:
     *   width = view width - sum of spaces added on the right
     *                      - sum of spaces added on the left
     *   height = view height - sum of spaces added on the top
     *                        - sum of spaces added on the bottom
     * @return
     */
    public Rect getCenterRect() {
        Rect left = getLastSpace(Side.left);
        Rect top = getLastSpace(Side.top);
        Rect right = getLastSpace(Side.right);
        Rect bottom = getLastSpace(Side.bottom);
        // Each edge sits on the inner edge of the side's last space, so that space's PADDING gap
        // is dropped unless center padding is on for the side. HIGHLIGHT_PADDING is kept clear on
        // the right. With ChartLayout's defaults, top is 24 + 12 + 25 = 61, padded to 73.
        Rect center = new Rect(left.right, top.bottom, right.left - HIGHLIGHT_PADDING, bottom.top);

        /* adds center padding if enabled via setCenterPaddings */
        if (mCenterPaddings.contains(Side.top) && center.top > 0) {
            center.top += PADDING;
        }
        if (mCenterPaddings.contains(Side.bottom) && center.bottom > 0) {
            center.bottom -= PADDING * 2;
        }

        return bound(center);
    }




    /* HELPER FUNCTIONS */

    /**
     * Gets the space by index on a side,
     * stacked from the edge of the view inward.
     * @param side
     * @param index
     * @return
     */
    private Rect get(Side side, int index) {
        /* get dimension added to the side */
        ArrayList<Integer> spaces = mSpaces.get(side);
        int value = getInternalDimension(side, index);

        /* get offset to account for previously added spaces */
        int offset = 0;
        // The offset is the sum of all earlier entries on the side, padding included. For example,
        // top sizes 36 and 37 put the second space at 36..61.
        for (int i = 0; i < index; i++) {
            offset += spaces.get(i);
        }

        /* application of dimensions to view and handling different
         * constraints based on side */
        return side == Side.top ?
                new Rect(0, offset, mWidth, offset + value - PADDING) :
                    (side == Side.left ?
                            new Rect(offset, 0, offset + value - PADDING, mHeight) :
                                (side == Side.right ?
                                        new Rect(mWidth - offset - value + PADDING , 0, mWidth - offset, mHeight) :
                                        new Rect(0, mHeight - offset - value + PADDING, mWidth, mHeight - offset))
                    );
    }

    /**
     * Extracts the specified dimension.
     * @param side
     * @param index
     * @return
     */
    private int getInternalDimension(Side side, int index) {
        return mSpaces.get(side).get(index);
    }

    /**
     * Gets the rectangle of the last space
     * added to the side.
     * @param side
     * @return
     */
    private Rect getLastSpace(Side side) {
        ArrayList<Integer> spaces = mSpaces.get(side);
        // An empty side gives a zero-thickness rectangle on the view edge, so the center reaches
        // that edge.
        if (spaces.size() == 0) {
            switch(side) {
            case left:
                return new Rect(0, 0, 0, mHeight);
            case top:
                return new Rect(0, 0, mWidth, 0);
            case right:
                return new Rect(mWidth, 0, mWidth, mHeight);
            case bottom:
                return new Rect(0, mHeight, mWidth, mHeight);
            }
        }
        return bound(get(side, spaces.size() - 1));
    }

    /**
     * Apply bounds to rectangles to prevent them from going off-canvas.
     * @param r
     * @return
     */
    private Rect bound(Rect r) {
        // Each coordinate is clamped on its own, and left is never reordered against right.
        r.left = Math.min(Math.max(r.left, 0), mWidth);
        r.top = Math.min(Math.max(r.top, 0), mHeight);
        r.right = Math.min(Math.max(r.right, 0), mWidth);
        r.bottom = Math.min(Math.max(r.bottom, 0), mHeight);
        return r;
    }
}
