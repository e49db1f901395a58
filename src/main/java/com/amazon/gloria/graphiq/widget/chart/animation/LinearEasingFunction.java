/*
 * Easing that returns the elapsed fraction unchanged, giving constant speed.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

public class LinearEasingFunction implements EasingFunction {
    public float progress(float time) {
        return time;
    }
}
