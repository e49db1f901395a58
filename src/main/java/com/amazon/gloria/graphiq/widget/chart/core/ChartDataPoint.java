/*
 * Holds one chart datum as a map from field name to value. Values go in through add overloads that
 * check the field's numeric flag and come out through the same field config. Lookups use the
 * config's name, not its key.
 */
package com.amazon.gloria.graphiq.widget.chart.core;

import java.math.BigDecimal;
import java.util.HashMap;

public class ChartDataPoint {
    private HashMap<String, Object> mData = new HashMap<String, Object>();


    public boolean hasValue(ChartFieldConfig f) {
        // A null value stored by add counts as absent, as a missing name does.
        return (mData.get(f.getName()) != null);
    }

    public Object getValue(ChartFieldConfig f) {
        return mData.get(f.getName());
    }

    public BigDecimal getNumericValue(ChartFieldConfig f) {
        if (f.getType() == ChartFieldConfig.Type.TEXT) {
            throw new Error("Cannot get numeric value of text field");
        }

        // Numeric fields can only be filled through the BigDecimal add, so this cast matches what
        // the field's add stored.
        return (BigDecimal) getValue(f);
    }

    public ChartDataPoint add(ChartFieldConfig field, int value) {
        // The int is widened to BigDecimal, and this point is returned so adds can be chained.
        return add(field, BigDecimal.valueOf(value));
    }
    public ChartDataPoint add(ChartFieldConfig field, BigDecimal value) {
        if (!field.isNumeric()) {
            throw new Error("Cannot add BigDecimal value to non-numeric field");
        }
        mData.put(field.getName(), value);
        return this;
    }

    public ChartDataPoint add(ChartFieldConfig field, String value) {
        if (field.isNumeric()) {
            throw new Error("Cannot add String value to numeric field");
        }
        mData.put(field.getName(), value);
        return this;
    }

}
