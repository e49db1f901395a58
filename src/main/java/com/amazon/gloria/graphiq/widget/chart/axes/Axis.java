/*
 * Defines the two chart axes, X and Y, as a nested enum.
 */
package com.amazon.gloria.graphiq.widget.chart.axes;

public class Axis {


    public static enum TYPE {
        X,
        Y
    }
}
