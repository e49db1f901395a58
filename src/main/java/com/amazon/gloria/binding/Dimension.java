/*
 * Holds a number together with its unit. parseDimension reads a trailing run of letters as the
 * unit suffix, and toFloat and toPixelSize turn the result into pixels through
 * TypedValue.applyDimension and the given DisplayMetrics.
 */
package com.amazon.gloria.binding;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A size with its unit, one of the TypedValue.COMPLEX_UNIT_* types (103 stands for "auto").
 */
public class Dimension {
    /**
     * Unit suffix to unit type.
     */
    public static final Map<String, Integer> sDimensionConstants = new HashMap<>();

    static {
        sDimensionConstants.put("px", TypedValue.COMPLEX_UNIT_PX);
        // "dp" and "dip" are two names for the same unit.
        sDimensionConstants.put("dp", TypedValue.COMPLEX_UNIT_DIP);
        sDimensionConstants.put("dip", TypedValue.COMPLEX_UNIT_DIP);
        sDimensionConstants.put("sp", TypedValue.COMPLEX_UNIT_SP);
        sDimensionConstants.put("pt", TypedValue.COMPLEX_UNIT_PT);
        sDimensionConstants.put("in", TypedValue.COMPLEX_UNIT_IN);
        sDimensionConstants.put("mm", TypedValue.COMPLEX_UNIT_MM);
    }

    public final float value;
    public final int unitType;

    public Dimension(float value, int unitType) {
        this.value = value;
        this.unitType = unitType;
    }

    /**
     * Text without a unit is taken as pixels.
     */
    public static Dimension parseDimension(String s) {
        return parseDimension(s, TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * Parses a number with an optional unit suffix, e.g. "12dp"; text without a unit gets
     * fallbackUnit.
     *
     * @throws NumberFormatException when the number or the unit is not understood
     */
    public static Dimension parseDimension(String s, int fallbackUnit) {
        s = s.trim();
        int end = s.length();
        // Every trailing letter counts as the unit. For example, "12.5dp" gives end 4, value 12.5
        // and unit "dp". "1e5" ends in a digit, so it parses as 100000 in the fallback unit.
        while (end > 0 && Character.isLetter(s.charAt(end - 1))) {
            end--;
        }
        // Text that is only letters, such as "dp", leaves an empty number, which makes parseFloat
        // throw NumberFormatException.
        float value = Float.parseFloat(s.substring(0, end));
        if (end == s.length()) {
            return new Dimension(value, fallbackUnit);
        }
        Integer unitType = sDimensionConstants.get(s.substring(end));
        if (unitType == null) {
            throw new NumberFormatException("Unknown dimension unit in \"" + s + "\"");
        }
        return new Dimension(value, unitType);
    }

    /**
     * @return the size in pixels
     */
    public float toFloat(DisplayMetrics metrics) {
        return TypedValue.applyDimension(unitType, value, metrics);
    }

    /**
     * Rounds to whole pixels; a non-zero size gives at least one pixel.
     */
    public int toPixelSize(DisplayMetrics metrics) {
        float f = toFloat(metrics);
        // Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
        int size = (int) (f >= 0 ? f + 0.5f : f - 0.5f);
        // A size that rounds to 0 is kept only when the value itself is 0. For example, 0.2 at a
        // scale of 1 gives 0.2 pixels, which rounds to 0, so the method returns 1 instead, or -1
        // for a negative value.
        if (size != 0 || value == 0) {
            return size;
        }
        return value > 0 ? 1 : -1;
    }
}
