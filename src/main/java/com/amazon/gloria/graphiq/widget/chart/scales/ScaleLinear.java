package com.amazon.gloria.graphiq.widget.chart.scales;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scales domain values to a new range value
 * via linear interpolation.
 */
public class ScaleLinear<T extends Comparable<T>>
        extends Scale<T> {

    /** cached pixel values */
    protected HashMap<String, Integer> mCache = new HashMap<String, Integer>();

    /** Cached rendered domain (included cache to prevent recalculation) */
    private BigDecimal[] mDomain;

    public ScaleLinear(T[] domain, Integer[] range) {
        super(domain, range);
    }

    /**
     * Converts a domain value to the range.
     * @param domainValue
     * @return
     */
    @Override
    public Integer get(T domainValue) {
        BigDecimal value = getValue(domainValue);
        // Keys come from BigDecimal.toString, so Integer 1 and Double 1.0 use separate entries
        // with the same result.
        String key = value.toString();
        Integer result = mCache.get(key);

        if (result == null) {

            /* regular linear calculation */
            Integer[] range = range();
            BigDecimal[] domain = getDomain();
            BigDecimal minRange = BigDecimal.valueOf(range[0]),
                    maxRange = BigDecimal.valueOf(range[1]),
                    domainMin = domain[0],
                    domainMax = domain[1];

            /*
             * rangeMin + (value - min) / (max - min) * (rangeMax - rangeMin)
             */
            BigDecimal dividend = value.subtract(domainMin),
                    divisor = domainMax.subtract(domainMin);
            if (divisor.compareTo(BigDecimal.ZERO) != 0) {
                // The ratio is kept to five places, then intValue truncates. For example, domain
                // {0, 3}, range {0, 100} and value 2 give 0.66667 and 66.
                BigDecimal ratio = dividend.divide(divisor, 5, BigDecimal.ROUND_HALF_DOWN);
                result = minRange.add(ratio.multiply(
                        maxRange.subtract(minRange))).intValue();
            } else {

                /* avoid dividing by zero */
                result = minRange.intValue();
            }

            mCache.put(key, result);
        }

        return result;
    }



    /**
     * Converts a pixel value to the domain.
     * @param value
     * @return
     */
    @Override
    public BigDecimal invert(Integer value) {
        Integer[] range = range();
        BigDecimal diff = BigDecimal.valueOf(value - range[0]),
                total = BigDecimal.valueOf(range[1] - range[0]);
        // This throws ArithmeticException when both range ends are equal. For example, pixel 33 on
        // range {0, 100} with domain {0, 3} gives 0.99000.
        BigDecimal percentage = diff.divide(total, 5, BigDecimal.ROUND_HALF_DOWN);
        BigDecimal[] domain = getDomain();
        BigDecimal domainMin = domain[0], domainMax = domain[1];
        return domainMin.add(domainMax.subtract(domainMin).multiply(percentage));
    }

    /**
     * Gets a {@link BigDecimal} however it can be represented inside the domain.
     * @param value
     * @return
     */
    private BigDecimal getValue(T value) {
        // Types other than Double, Long and Integer must already be BigDecimal, or the cast
        // throws.
        return value instanceof Double ? BigDecimal.valueOf((Double) value) :
            (value instanceof Long ? BigDecimal.valueOf((Long) value) :
                (value instanceof Integer ? BigDecimal.valueOf((Integer) value) :
                    (BigDecimal) value));
    }

    @Override
    public void clear() {
        // This class's mCache hides Scale.mCache, which stays null here, so super.clear() empties
        // nothing and this map is cleared next.
        super.clear();
        mCache.clear();
        mDomain = null;
    }

    /**
     * Gets a cached domain so we don't have to keep recalculating it.
     * @return
     */
    private BigDecimal[] getDomain() {
        // The extent is computed once and kept until clear(), so a new domain from setDomain takes
        // effect only after clear().
        if (mDomain == null) {
            ArrayList<T> domain = extent(domain());
            mDomain = new BigDecimal[] { getValue(domain.get(0)), getValue(domain.get(1)) };
        }
        return mDomain;
    }
}
