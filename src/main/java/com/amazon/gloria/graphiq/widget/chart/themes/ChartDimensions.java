/*
 * Holds fixed integer sizes for chart layout: paddings, tick lengths, series icon and line widths,
 * corner radius and font sizes, each read through get().
 */
package com.amazon.gloria.graphiq.widget.chart.themes;

public enum ChartDimensions {
    PADDING_COMPONENT(16),
    PADDING_SERIES(20),
    PADDING_SERIES_ICON_LABEL(10),
    TICK_LENGTH(12),
    TICK_LABEL_PADDING(8),
    SERIES_ICON_WIDTH(16),
    SERIES_LINE_WIDTH(4),
    SERIES_CORNER_RADIUS(3),
    FONT_SIZE(18),
    /**
     * Same value as FONT_SIZE but a separate constant, so discrete tick labels can be resized
     * alone.
     */
    FONT_SIZE_DISCRETE_TICK_LABEL(18),
    FONT_SIZE_PRIMARY_DISCRETE_LABEL(32),
    FONT_SIZE_HIGHLIGHT(32),
    FONT_SIZE_CONTINUOUS_TICK_LABEL(24),
    FONT_SIZE_LEGEND(24);

    private final int dimension;

    ChartDimensions(int dimension) {
        this.dimension = dimension;
    }

    public int get() {
        return dimension;
    }
}
