/*
 * Holds fixed packed ARGB color ints for chart axes, ticks, grid lines, labels and the highlight
 * shadow, each read through get().
 */
package com.amazon.gloria.graphiq.widget.chart.themes;

import android.graphics.Color;

public enum ColorCodes {
    /**
     * The first argb argument is alpha: 51 of 255 gives 20% opacity over the light gray most
     * entries share.
     */
    AXIS(Color.argb(51, 240, 241, 239)),
    TICK(Color.argb(51, 240, 241, 239)),
    LABEL_TICK_NUMERIC(Color.argb(128, 240, 241, 239)),
    LABEL_TICK_DISCRETE(Color.rgb(240, 241, 239)),
    GRID_LINES(Color.argb(26, 240, 241, 239)),
    LABEL_LEGEND(Color.argb(255, 240, 241, 239)),
    LABEL_CROSS_HAIR(Color.argb(51, 240, 241, 239)),
    SERIES_LINE_LABEL(Color.argb(99, 250, 250, 250)),
    SERIES_HIGHLIGHT_SHADOW(Color.argb(128, 0, 0, 0));

    private final int color;
    ColorCodes(int color) {
        this.color = color;
    }
    public int get() {
        return color;
    }
}
