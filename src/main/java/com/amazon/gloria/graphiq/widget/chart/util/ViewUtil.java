package com.amazon.gloria.graphiq.widget.chart.util;

import android.view.View;

public class ViewUtil {

    /**
     * x and y are in the view's own coordinates, as MotionEvent.getX/getY give them, so the view
     * spans 0 to its width and 0 to its height.
     */
    public static boolean isOutsideOfView(View view, float x, float y) {
        // The upper bounds are exclusive: in a 100 px wide view, x = 100 is outside and x = 99.9
        // is inside.
        return x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight();
    }
}
