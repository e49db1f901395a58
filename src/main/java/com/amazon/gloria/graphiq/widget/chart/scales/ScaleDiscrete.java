package com.amazon.gloria.graphiq.widget.chart.scales;

/**
 * Scale used for mapping rigid intervals
 * between domain values to a defined range.
 */
public class ScaleDiscrete<T extends Comparable<T>> extends Scale<T> {

    /** Used for alignment of elements */
    private boolean mWithPadding = true;

    /**
     * Padding applied to both ends of the range,
     * indexed by the number of domain values minus one.
     */
    private int[] mPaddingOptions = new int[] { -1, 60, 40, 20, 0 };

    public ScaleDiscrete(T[] domain, Integer[] range) {
        super(domain, range);
    }

    public void setWithPadding(boolean withPadding) {
        mWithPadding = withPadding;
    }

    /**
     * The array is indexed by domain length minus one; longer domains use its last entry.
     */
    public void setPaddingOptions(int[] paddingOptions) {
        mPaddingOptions = paddingOptions;
    }

    @Override
    public Integer get(T domainValue) {
        T[] domain = domain();
        Integer[] range = range();

        // A domain longer than the table takes its last entry, an empty one its first.
        int padding = mPaddingOptions[Math.max(0, Math.min(domain.length, mPaddingOptions.length) - 1)];
        /* both ends of the range, moved outward by the padding */
        int end = range[1] + padding;
        // For example, range {0, 300} with three values pads by 40, which gives start -40, end 340,
        // a slice of 126 and positions 23, 149 and 275.
        int start = range[0] - padding;
        int numSegments = Math.max(1, domain.length);
        int slice = (end - start) / numSegments;

        for (int index = 0; index < domain.length; index++) {
            /* normal pixel positioning */
            if (domain[index].compareTo(domainValue) == 0) {
                /* the left/right sides, stepped by the slice size */
                Integer left = (index - 1 + (mWithPadding ? 1 : 0)) * slice + start,
                        right = (index + (mWithPadding ? 1 : 0)) * slice + start;
                // With mWithPadding off, every position moves back one slice, so the first value
                // lands half a slice before start.
                return (left + right) / 2;
            }
        }

        // This is reached when domainValue is not in the domain. With duplicates, the first match
        // wins.
        return null;
    }

    @Override
    public String invert(Integer value) {
        return null;
    }
}
