package com.amazon.gloria.graphiq.widget.chart.scales;

/**
 * Scale used for mapping rigid intervals
 * between domain values to a defined range.
 */
public class ScaleDiscrete<T extends Comparable<T>> extends Scale<T> {

    /** Used for alignment of elements */
    private boolean withPadding = true;

    /**
     * Padding applied to both ends of the range,
     * indexed by the number of domain values minus one.
     */
    private int[] paddingOptions = new int[] { -1, 60, 40, 20, 0 };

    public ScaleDiscrete(T[] domain, Integer[] range) {
        super(domain, range);
    }

    public void setWithPadding(boolean withPadding) {
        this.withPadding = withPadding;
    }

    /**
     * The array is indexed by domain length minus one; longer domains use its last entry.
     */
    public void setPaddingOptions(int[] paddingOptions) {
        this.paddingOptions = paddingOptions;
    }

    @Override
    public Integer get(T domainValue) {
        T[] domain = domain();
        Integer[] range = range();

        // A domain longer than the table takes its last entry, an empty one its first.
        int padding = paddingOptions[Math.max(0, Math.min(domain.length, paddingOptions.length) - 1)];
        /* gets width of bar */
        int min = range[1] + padding;
        // For example, range {0, 300} with three values pads by 40, which gives max -40, min 340,
        // a slice of 126 and positions 23, 149 and 275.
        int max = range[0] - padding;
        int numSegments = Math.max(1, domain.length);
        int slice = (min - max) / numSegments;

        for (int index = 0; index < domain.length; index++) {
            /* normal pixel positioning */
            if (domain[index].compareTo(domainValue) == 0) {
                /* print the left/right sides incremented by the slice size */
                Integer left = (index - 1 + (withPadding ? 1 : 0)) * slice + max,
                        right = (index + (withPadding ? 1 : 0)) * slice + max;
                // With withPadding off, every position moves back one slice, so the first value
                // lands half a slice before max.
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
