/*
 * Maps an item's elapsed fraction of its duration to a progress value.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

public interface EasingFunction {
    public float progress(float time);
}
