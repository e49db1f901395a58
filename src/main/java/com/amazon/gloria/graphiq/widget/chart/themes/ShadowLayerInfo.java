/*
 * Immutable holder for four shadow values. The constructor stores them as given and does not check
 * them.
 */
package com.amazon.gloria.graphiq.widget.chart.themes;

/**
 * The arguments of Paint.setShadowLayer. A zero radius means no shadow.
 */
public class ShadowLayerInfo {
    public final float radius;
    public final float dx;
    public final float dy;
    public final int color;

    public ShadowLayerInfo(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }
}
