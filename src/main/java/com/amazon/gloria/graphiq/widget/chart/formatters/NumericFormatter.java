package com.amazon.gloria.graphiq.widget.chart.formatters;

import android.util.Pair;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

public class NumericFormatter {

    private enum TICK_STATUS {
        TICKS_OK, // All ticks fit fine

        NOT_ENOUGH_SPACE, // There are too many ticks and the labels will overlap

        TOO_FEW_TICKS, // Not enough ticks with this interval to support the axis properly
    }

    private static final HashMap<String, BigDecimal[]> sTickCache = new HashMap<String, BigDecimal[]>();
    private static final HashMap<String, String> sLabelCache = new HashMap<String, String>();

    private static final String NUMERIC_FORMAT = "###0";

    private static int[] sIntervals = {1, 2, 5};
    private static int[] sSuffixExponents = {12, 9, 6, 3};

    private static int ROUNDING_ACCURACY = 20;

    private static SparseArray<String> sSuffixes = new SparseArray<String>();

    static {
        sSuffixes.put(0, "");
        sSuffixes.put(3, "K");
        sSuffixes.put(6, "M");
        sSuffixes.put(9, "B");
        sSuffixes.put(12, "T");
    }

    public static BigDecimal[] getTicks(BigDecimal start, BigDecimal end, TickFormattingOptions tickOptions) {
        // Keys use doubleValue, so values that round to the same double share an entry.
        String key = start.doubleValue() + "_" + end.doubleValue() + "_" + tickOptions.cacheKey();

        BigDecimal[] ticks;

        // A zero-width range yields the single start value and is not cached.
        if (start.compareTo(end) == 0) {
            ticks = new BigDecimal[]{start};
        } else {
            if (sTickCache.containsKey(key)) {
                ticks = sTickCache.get(key);
            } else {
                BigDecimal interval = getInterval(start, end, tickOptions);
                ticks = getTicksForInterval(start, end, interval);

                sTickCache.put(key, ticks);
            }
        }

        return ticks;
    }

    public static String tickFormat(BigDecimal value, boolean useSI) {
        return tickFormat(value, 0, useSI, false);
    }

    public static String tickFormat(BigDecimal value, int precision, boolean useSI, boolean usesCommas) {

        String title;
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            title = "0";
        } else {
            // Build the key used to cache this label
            String key = value.doubleValue() + "-" + precision + "-" + useSI + "-" + usesCommas;

            if (useSI) {
                title = tickFormatWithSI(value, key);
            }
            else {
                title = tickFormatRaw(value, precision, key, usesCommas);
            }
       }

        return title;
    }


    public static void clear() {
        sLabelCache.clear();
        sTickCache.clear();
    }

    /**
     * Candidates span one order of magnitude either side of the range. For example, a duration of
     * 340 gives exponent 2 and tries 50, 100, 200, 500, 1000. The smallest candidate that does not
     * overlap wins, and TOO_FEW_TICKS is accepted. The result is null if every candidate overlaps.
     */
    public static BigDecimal getInterval(BigDecimal start, BigDecimal end, TickFormattingOptions tickOptions) {
        BigDecimal duration = end.subtract(start);
        double rawExponent = Math.log10(duration.doubleValue());

        int exponent = (int) Math.floor(rawExponent);

        // First interval value should go lower than our lowest acceptable value (one order of magnitude down)
        BigDecimal[] tickIntervals = new BigDecimal[sIntervals.length + 2];
        tickIntervals[0] = BigDecimal.valueOf(sIntervals[sIntervals.length - 1] * Math.pow(10, exponent - 1));

        // Last interval value should go larger than our highest acceptable value (one order of magnitude up)
        tickIntervals[tickIntervals.length - 1] = BigDecimal.valueOf(sIntervals[0] * Math.pow(10, exponent + 1));

        for (int i = 0; i < sIntervals.length; i++) {
            tickIntervals[i + 1] = BigDecimal.valueOf(sIntervals[i] * Math.pow(10, exponent));
        }

        BigDecimal bestInterval = null;
        for (BigDecimal interval: tickIntervals) {
            TICK_STATUS status = NumericFormatter.checkTickFit(start, end, interval, tickOptions);
            if (status != TICK_STATUS.NOT_ENOUGH_SPACE) {
                bestInterval = interval;
                break;
            }
        }


        return bestInterval;
    }

    private static TICK_STATUS checkTickFit(BigDecimal start, BigDecimal end, BigDecimal interval, TickFormattingOptions tickOptions) {
        BigDecimal[] ticks = getTicksForInterval(start, end, interval);
        if (ticks.length <= 1) {
            return TICK_STATUS.TOO_FEW_TICKS;
        }

        // Make sure we have evenly spaced out ticks that have room to breathe
        Pair<Integer, Integer> rightMostOccupiedRange = null;
        for (BigDecimal tick: ticks) {
            float percentage = tick.subtract(start).divide(end.subtract(start), ROUNDING_ACCURACY, RoundingMode.HALF_DOWN).floatValue();

            // Calculate where this tick would be in the graph
            int pixel = (int)(tickOptions.getAxisPixelLength() * percentage);

            // Calculate how long the label (text) would take to measure on the page
            String label = tickOptions.getPrefix() + NumericFormatter.tickFormat(tick, tickOptions.getPrecision(), tickOptions.usesSI(), tickOptions.usesCommas()) + tickOptions.getSuffix();
            int labelWidth = (int) tickOptions.getLabelPaint().measureText(label);
            int labelHeight = (int) (tickOptions.getLabelPaint().descent() - tickOptions.getLabelPaint().ascent());

            int labelStart = 0;
            int labelEnd = 0;

            // On a vertical axis labels are stacked, so their text height rather than width
            // decides overlap, and no edge shift is applied.
            if (tickOptions.isVerticalAxis()) {
                // Try to line up the center of the word(s) in the label directly beside its respective tick line
                labelStart = pixel - (labelHeight / 2);
                labelEnd = pixel + (labelHeight / 2);
            }
            else {
                // Try to line up the center of the word(s) in the label directly below its respective tick line
                labelStart = pixel - (labelWidth / 2);
                labelEnd = pixel + (labelWidth / 2);

                // Make sure the label does not trail past the edge of the axis.
                if (labelEnd > tickOptions.getAxisPixelLength()) {
                    labelStart = pixel - labelWidth;
                    labelEnd   = pixel;
                }
            }

            // Check to see if there was something to the left of us, and if their label will overlap with ours.
            if (rightMostOccupiedRange != null && (labelStart - tickOptions.getLabelPadding()) < rightMostOccupiedRange.second) {
                return TICK_STATUS.NOT_ENOUGH_SPACE;
            }

            rightMostOccupiedRange = Pair.create(labelStart, labelEnd);

        }

        return TICK_STATUS.TICKS_OK;
    }

    /**
     * Counts ticks so the last one reaches or passes end. For example, startTick 30, end 95 and
     * interval 10 give 6 + 2 = 8 ticks (30 to 100). If end is 90 the last tick lands on it
     * exactly, so one is dropped, leaving 7.
     */
    private static int getNumTicks(BigDecimal startTick, BigDecimal end, BigDecimal interval) {
        int numTicks = end.subtract(startTick).divide(interval, ROUNDING_ACCURACY, RoundingMode.DOWN).intValue() + 2;


        if (end.compareTo(startTick.add(interval.multiply(BigDecimal.valueOf(numTicks - 2)))) == 0) {
            numTicks -= 1;
        }

        return numTicks;
    }

    private static BigDecimal[] getTicksForInterval(BigDecimal start, BigDecimal end, BigDecimal interval) {
        BigDecimal[] ticks;

        // If the interval is 0 then we should just return an array with the start value
        if (interval == null || interval.compareTo(BigDecimal.ZERO) == 0) {
            ticks = new BigDecimal[]{start};
        } else {

            // Floors start/interval to get the largest multiple of interval at or below start. For
            // example, start 37 and interval 10 give 30, and start -37 gives -40.
            double baseMultiplier = Math.floor(start.divide(interval, ROUNDING_ACCURACY, BigDecimal.ROUND_UP).doubleValue());
            BigDecimal startTick = BigDecimal.valueOf(baseMultiplier).multiply(interval);


            int numTicks = getNumTicks(startTick, end, interval);

            ticks = new BigDecimal[numTicks];

            for (int i = 0; i < numTicks; i++) {
                ticks[i] = startTick.add(interval.multiply(BigDecimal.valueOf(i)));
            }
        }

        return ticks;
    }

    private static String tickFormatRaw(BigDecimal value, int precision, String key, boolean addCommas) {
        String label;
        if (sLabelCache.containsKey(key)) {
            label = sLabelCache.get(key);
        }
        else {
            StringBuilder format = new StringBuilder(NUMERIC_FORMAT);
            if (addCommas) {
                // Turns "###0" into "#,##0", grouping digits in threes.
                format.insert(1, ",");
            }
            if (precision > 0) {
                StringBuilder decimalPlaces = new StringBuilder(".");
                for (int i = 0; i < precision; i++) {
                    decimalPlaces.append("0");
                }

                format.append(decimalPlaces);

            }

            DecimalFormat df = new DecimalFormat(format.toString());

            // Formats the double value, so digits beyond double precision are lost.
            String prettyNumber = df.format(value.doubleValue());

            sLabelCache.put(key, prettyNumber);
        }
        label = sLabelCache.get(key);

        return label;
    }

    private static String tickFormatWithSI(BigDecimal value, String key) {

        String label;
        if (sLabelCache.containsKey(key)) {
            label = sLabelCache.get(key);
        } else {

            BigDecimal posValue = value.abs();

            // Any value with a fractional part skips the suffixes and prints its full double form.
            if (posValue.doubleValue() - posValue.longValue() > 0) {
                // This is a fraction and the SI labels are intended for ints.
                sLabelCache.put(key, Double.toString(value.doubleValue()));
            } else {

                double exponentBase10 = Math.log10(posValue.doubleValue());
                int suffixExponent = getSuffixExponent((int) exponentBase10);

                String suffix = getSuffix(suffixExponent);

                // Divide by the value's own magnitude if it is below 1, and by the power of the suffix otherwise.
                double divisor = (exponentBase10 < 0)? Math.pow(10, exponentBase10) : Math.pow(10, suffixExponent);


                // Splits the integer around the suffix power. For example, 1050 with K gives 1 and
                // 50, and the sign stays only on the leading part, so -1500 becomes "-1.5K".
                long mostSignificantDigit = (long) (value.longValue() / divisor);

                long leastSignificantDigits = (long) (posValue.longValue() % divisor);

                if (leastSignificantDigits == 0) {
                    sLabelCache.put(key, "" + mostSignificantDigit + suffix);
                } else {
                    // Keep the zeros between the decimal point and the first non-zero digit of the fraction.
                    StringBuilder leadingZeroes = new StringBuilder();
                    // Pads the remainder to suffixExponent digits. For example, 50 under K needs
                    // one zero, giving ".05".
                    for (int i = (int) Math.log10(leastSignificantDigits) + 1; i < suffixExponent; i++) {
                        leadingZeroes.append("0");
                    }

                    // Make the least significant digit string as small as possible.
                    int numZeroes = (int) Math.log10(leastSignificantDigits);
                    int multiple;
                    // Strips trailing zeros from the remainder, highest power first. For example,
                    // 500 becomes 5, so 1500 prints "1.5K".
                    for (int i = numZeroes; i > 0; i--) {
                        multiple = (int) Math.pow(10, i);
                        if (leastSignificantDigits % multiple == 0) {
                            leastSignificantDigits /= multiple;
                        }
                    }

                    sLabelCache.put(key, "" + mostSignificantDigit + "." + leadingZeroes + leastSignificantDigits + suffix);
                }
            }
            label = sLabelCache.get(key);
        }

        return label;

    }

    /**
     * Returns the largest of 12, 9, 6, 3 not above orderOfMagnitude, else 0. An exponent it
     * already returned maps to itself, which getSuffix relies on.
     */
    private static int getSuffixExponent(int orderOfMagnitude) {

        for (int suffixExponent: sSuffixExponents) {
            if (orderOfMagnitude >= suffixExponent) {
                return suffixExponent;
            }
        }

        return 0;
    }

    private static String getSuffix(int orderOfMagnitude) {
        return sSuffixes.get(getSuffixExponent(orderOfMagnitude));
    }


}
