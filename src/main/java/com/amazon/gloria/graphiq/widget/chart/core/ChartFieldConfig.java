/*
 * Describes one data field: its key, its type, and the name that ChartDataPoint uses to store its
 * values. It also carries display settings: prefix, suffix, SI and comma flags, date format, time
 * zone, text size and tick padding. getDisplayString reads a point's value through this config and
 * wraps it in the prefix and suffix.
 */
package com.amazon.gloria.graphiq.widget.chart.core;

import java.util.TimeZone;

public class ChartFieldConfig {
    public enum Type { TEXT, INTEGER, DECIMAL, DATE }

    private String mKey;
    private Type mType;
    private String mName;
    private String mDateFormat;
    private boolean mUseSI = true;
    private boolean mAddCommas = false;
    private String mPrefix = "";
    private String mSuffix = "";
    private int mTextSize = 32;
    private int mTickTextPadding = 20;


    /**
     * Set to the JVM default zone when the config is built. It is changed only through
     * setTimeZone.
     */
    private TimeZone mTimeZone;

    public ChartFieldConfig(String key, Type type, String name) {
        this.mKey = key;
        this.mType = type;
        this.mName = name;
        this.mTimeZone = TimeZone.getDefault();
    }

    public ChartFieldConfig(String key, Type type) {
        // The key doubles as the name, so points store values under the key.
        this(key, type, key);
    }

    /** Handy method to construct String value from prefix/data/suffix.
     */
    public static String format(String baseValue, String prefix, String suffix){
        // Plain concatenation: format("5", "$", "k") gives "$5k".
        return prefix + baseValue + suffix;
    }

    /**
     * Returns null when the point has no value for this field. Numbers use toPlainString, so 1E+3
     * shows as "1000". The SI, comma and date settings are not applied here.
     */
    public String getDisplayString(ChartDataPoint datum){
        String result = null;
        if(datum.hasValue(this)){
            String base;

            if(isString()){
                base = (String)datum.getValue(this);
            }else{
                base = datum.getNumericValue(this).toPlainString();
            }
            result = format(base, mPrefix, mSuffix);
        }

        return result;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * Points store values under the name current at add time, so after a rename, values added
     * earlier are no longer found through this config.
     */
    public void setName(String name) {
        this.mName = name;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Changing the type changes isNumeric, which decides which add overload accepts values for
     * this field.
     */
    public void setType(Type type) {
        this.mType = type;
    }

    public boolean isNumeric() {
        // DATE counts as numeric, so date values are stored as BigDecimal, not String.
        return isDecimal() || isInteger() || isDate();
    }

    public boolean isInteger() {
        return mType == Type.INTEGER;
    }

    public boolean isDecimal() {
        return mType == Type.DECIMAL;
    }

    public boolean isDate() {
        return mType == Type.DATE;
    }

    public boolean isString(){ return !isNumeric();}

    public String getPrefix() { return mPrefix; }

    public void setPrefix(String prefix){
        this.mPrefix = prefix;
    }

    /**
     * Sets the font size for the text
     * @param fontSize the size of the font
     */
    public void setTextSize(int fontSize){
        mTextSize = fontSize;
    }
    /**
     * Sets the padding for the tick labels.
     */
    public void setTickTextPadding(int padding){
        mTickTextPadding = padding;
    }


    public String getSuffix() {
        return mSuffix;
    }


    public String getDateFormat(){
        return mDateFormat;
    }

    public void setDateFormat(String format){
        mDateFormat = format;
    }

    public void setSuffix(String suffix){
        mSuffix = suffix;
    }

    public boolean useSI(){
        return mUseSI;
    }

    public void setUseSI(boolean use){
        mUseSI = use;
    }

    public boolean addCommas(){
        return mAddCommas;
    }

    public void setAddCommas(boolean add){
        mAddCommas = add;
    }

    public TimeZone getTimeZone(){return mTimeZone;}

    public int getTextSize() {return mTextSize;}

    public int getTickTextPadding(){return mTickTextPadding;}

    public void setTimeZone(TimeZone tz){
        mTimeZone = tz;
    }
}
