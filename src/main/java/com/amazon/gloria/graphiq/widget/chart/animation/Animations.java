/*
 * Defines the vocabulary of chart animations: JSON field names, easing kinds, animated targets and
 * animated properties. Each is an enum whose toString gives its external string form. The xFrom
 * methods map such a string back to its constant, and associatedTargetsForSeriesType says which
 * targets belong to a series type. AnimationInfo reads JSON through the VAR names and builds cache
 * keys from the TARGET and PROPERTY strings.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

import com.amazon.gloria.graphiq.widget.chart.series.Series;

public class Animations {

    /**
     * Field names read from an animation's JSON object by AnimationInfo.init.
     */
    public enum VAR {
        DELAY {
            public String toString() {
                return "delay";
            }
        },
        STAGGER {
            public String toString() {
                return "stagger";
            }
        },
        DURATION {
            public String toString() {
                return "duration";
            }
        },
        INCREMENT {
            public String toString() {
                return "increment";
            }
        },
        EASING_TYPE {
            public String toString() {
                return "easing-type";
            }
        },
        EASING_VARS {
            public String toString() {
                return "easing-vars";
            }
        },
    };

    /**
     * Easing names accepted in the easing-type field.
     */
    public enum EASING {
        LINEAR {
            public final String toString() {
                return "linear";
            }
        },
        CUBIC_BEZIER {
            public final String toString() {
                return "cubic-bezier";
            }
        }
    }

    /**
     * These strings differ from the constant names, for example SERIES_BAR is "bar", so parsing
     * must go through targetFrom rather than valueOf.
     */
    public enum TARGET {
        SERIES_BAR {
            public String toString() {
                return "bar";
            }
        },
        SERIES_LINE {
            public String toString() {
                return "line";
            }
        },
        SERIES_AREA {
            public String toString() {
                return "area";
            }
        },
        SERIES_VALUELABELS {
            public String toString() {
                return "value-labels";
            }
        },
        AXES_TICKLINES {
            public String toString() {
                return "ticklines";
            }
        },
        AXES_GRIDLINES {
            public String toString() {
                return "gridlines";
            }
        },
        AXES_BASELINE {
            public String toString() {
                return "baseline";
            }
        },
        AXES_PRIMARY_LABELS {
            public String toString() {
                return "primary-labels";
            }
        }
    }

    /**
     * OPACITY is the only property that AnimationController.getPaint animates.
     */
    public enum PROPERTY {
        POSITION {
            public String toString() {
                return "position";
            }
        },
        SIZE {
            public String toString() {
                return "size";
            }
        },
        OPACITY {
            public String toString() {
                return "opacity";
            }
        }
    }

    /**
     * Linear search by the toString form; an unknown or null symbol yields null rather than an
     * exception, so callers must check the result.
     */
    public static final PROPERTY propertyFrom(String symbol) {
        PROPERTY property = null;

        for (PROPERTY value: PROPERTY.values()) {
            if (  value.toString().equals(symbol) ) {

                property = value;
                break;
            }
        }
        return property;
    }

    /**
     * Same lookup for targets: "bar" gives SERIES_BAR, while "SERIES_BAR" gives null.
     */
    public static final TARGET targetFrom(String symbol) {
        TARGET target = null;

        for (TARGET value: TARGET.values()) {
            if ( value.toString().equals(symbol) ) {

                target = value;
                break;
            }
        }
        return target;
    }

    public static final EASING easingFrom(String symbol) {
        EASING easing = null;

        for (EASING value: EASING.values()) {

            if ( value.toString().equals(symbol) ) {

                easing = value;
                break;
            }
        }
        return easing;
    }

    public static final VAR varFrom(String symbol) {
        VAR var = null;

        for (VAR value: VAR.values()) {
            if( value.toString().equals(symbol) ) {

                var = value;
                break;
            }
        }
        return var;
    }

    /**
     * Bar series also animate their value labels; series types other than BAR, LINE and AREA get
     * an empty array.
     */
    public static final TARGET[] associatedTargetsForSeriesType(Series.Type type) {
        TARGET[] targets;

        switch (type) {
            case BAR:
                targets = new TARGET[] {TARGET.SERIES_BAR, TARGET.SERIES_VALUELABELS};
                break;
            case LINE:
                targets = new TARGET[] {TARGET.SERIES_LINE};
                break;
            case AREA:
                targets = new TARGET[] {TARGET.SERIES_AREA};
                break;
            default:
                targets = new TARGET[]{};
        }

        return targets;
    }
}
