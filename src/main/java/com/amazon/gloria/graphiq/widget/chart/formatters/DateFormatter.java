package com.amazon.gloria.graphiq.widget.chart.formatters;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// Chooses the tick marks of a date axis and formats their labels.

public class DateFormatter {
    // Date format defaults
    private static final String YEAR_PATTERN = "y";
    private static final String MONTH_PATTERN = "MMM";
    private static final String DAY_PATTERN = "MMM dd";
    private static final String HOUR_PATTERN = "h a";
    private static final String MINUTE_PATTERN = "h:mm a";

    // Cache of formatted tick labels
    private static final HashMap<String, String> sLabelCache = new HashMap<String, String>();
    // Maximum number of ticks generated after the start tick
    private static final long MAX_TICK_COUNT = 20;
    // Cache of ticks. Hash key is formed from: start_end_density followed by the tick options cache key
    private static final HashMap<String, Long[]> sTickCache = new HashMap<String, Long[]>();
    private static final long MILLIS_PER_SECOND = TimeUnit.SECONDS.toMillis(1);
    private static final long MILLIS_PER_MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long MILLIS_PER_HOUR   = TimeUnit.HOURS.toMillis(1);
    private static final long MILLIS_PER_DAY    = TimeUnit.DAYS.toMillis(1);
    /**
     * These are approximate 30-day and 365-day lengths, used only for the step back in
     * getIntervalStartTime.
     */
    private static final long MILLIS_PER_MONTH  = TimeUnit.DAYS.toMillis(30);
    private static final long MILLIS_PER_YEAR   = TimeUnit.DAYS.toMillis(365);
    // Truncation patterns by Calendar field, used by getIntervalStartTime
    private static final HashMap<Integer, String> sFormats = new HashMap<Integer, String>() {{
        put(Calendar.YEAR, 				"yyyy");
        put(Calendar.MONTH, 			"yyyy-MM");
        put(Calendar.DATE,  			"yyyy-MM-dd");
        put(Calendar.HOUR, 			"yyyy-MM-dd HH");
        put(Calendar.MINUTE, 			"yyyy-MM-dd HH:mm");
        put(Calendar.SECOND, 			"yyyy-MM-dd HH:mm:ss");
    }};

    // Candidate tick intervals, from the coarsest to the finest
    public enum Interval {
        YEAR(			        Calendar.YEAR,        1,  MILLIS_PER_YEAR),
        QUARTER_YEAR(	Calendar.MONTH,       3,  MILLIS_PER_MONTH),
        MONTH(			        Calendar.MONTH,       1,  MILLIS_PER_MONTH),
        WEEK(			        Calendar.DATE,		7,  MILLIS_PER_DAY),
        TWO_DAYS(		    Calendar.DATE,		2,  MILLIS_PER_DAY),
        DAY(			        Calendar.DATE,	    	1,  MILLIS_PER_DAY),
        HALF_DAY(		Calendar.HOUR,	   12, MILLIS_PER_HOUR),
        QUARTER_DAY(	Calendar.HOUR,	    	6,  MILLIS_PER_HOUR),
        EIGHTH_DAY(		Calendar.HOUR,       	3,  MILLIS_PER_HOUR),
        HOUR(			        Calendar.HOUR, 	    	1,  MILLIS_PER_HOUR),
        HALF_HOUR(		Calendar.MINUTE,   30,  MILLIS_PER_MINUTE),
        QUARTER_HOUR(	Calendar.MINUTE, 	15, MILLIS_PER_MINUTE),
        FIVE_MINUTES(	Calendar.MINUTE, 	    5,  MILLIS_PER_MINUTE),
        MINUTE(			        Calendar.MINUTE,	    1,  MILLIS_PER_MINUTE),
        SECOND(			        Calendar.SECOND,	  1,  MILLIS_PER_SECOND);

        // Calendar field that is incremented from one tick to the next
        public final int type;
        // Amount added to the calendar field per tick, the only value that is mutable
        public int scale;
        // Length of one interval in milliseconds
        public final long span;
        Interval( int type, int scale, long quantum) {
            this.type = type;
            // The span is fixed here; QUARTER_YEAR is 3 × 30 days = 90 days. Later changes to
            // scale do not update it.
            this.span = scale * quantum;
            this.scale = scale;
        }

    }

    public enum TICK_STATUS {
        TICKS_OK,
        NOT_ENOUGH_SPACE,
        TOO_FEW_TICKS,
        PARSE_ERROR
    }

    // Picks the interval whose tick labels fit on the axis and returns its ticks.
    // Results are cached per range, density and tick options.

    public static Long[] getTicks(long min, long max, boolean increaseTickDensity, TickFormattingOptions tickOptions) {
        // The leading "" forces string concatenation of the longs. The options key is appended
        // with no separator.
        String key =  "" + min + "_" + max + "_" + (increaseTickDensity ? "1" : "0") + tickOptions.cacheKey();
        Long[] ticks = null;

        if(sTickCache.containsKey(key)) {
            ticks = sTickCache.get(key);
        }
        else {
            // Find the smallest time interval that fits into the date range
            Interval interval = Interval.YEAR;
            boolean hasStatusBeenSetToOKBeforeWhileLooping = false;
            TICK_STATUS tickStatus;
            // First, check with the most coarse interval, YEAR to see if it even fits on the scale
            if(checkTickFit(Interval.YEAR, min, max, tickOptions, increaseTickDensity) == TICK_STATUS.NOT_ENOUGH_SPACE) {
                int scale = 1;
                // The loop ends when getNextMultiple returns -1, which happens once the multiple
                // reaches ten digits.
                for(;scale>0; scale = getNextMultiple(scale)) {
                    tickStatus = checkTickFit(Interval.YEAR, min, max, tickOptions, increaseTickDensity, scale);
                    if(tickStatus == TICK_STATUS.TOO_FEW_TICKS || tickStatus == TICK_STATUS.TICKS_OK) {
                        break;
                    }
                }
                // This writes to the shared YEAR constant, so the multiple stays on YEAR after
                // this call. It is reset only when a later fit check or start-time lookup passes
                // another scale for YEAR.
                interval.scale = scale;
            }
            else {
                // interval == Interval.YEAR or Interval.MONTH or ... The finest interval
                // that will allow the ruler labels to get to the chart
                for (Interval i : Interval.values()) {
                    // For YEAR this call sets YEAR's scale back to 1, as the default scale is
                    // passed.
                    tickStatus = checkTickFit(i, min, max, tickOptions, increaseTickDensity);
                    // Intervals whose start time could not be parsed are skipped
                    if (tickStatus != TICK_STATUS.PARSE_ERROR) {
                        if (tickStatus == TICK_STATUS.TICKS_OK) {
                            hasStatusBeenSetToOKBeforeWhileLooping = true;
                            interval = i;
                        } else {
                            // Stop at the first interval whose labels overlap, or at too few ticks after a fitting interval
                            if (hasStatusBeenSetToOKBeforeWhileLooping || tickStatus != TICK_STATUS.TOO_FEW_TICKS) {
                                break;
                            }
                            interval = i;
                        }
                    }
                }
            }

            // Given an "optimal" interval size, this calculates the start of the first date
            long start = getIntervalStartTime(min, interval, interval.scale);
            ticks = getTicksFromInterval(min, max, start, interval, increaseTickDensity);
            sTickCache.put(key, ticks);
        }

        // A cached array is returned as is, so callers with the same key share one instance.
        return ticks;
    }

    /**
     * Create a proper SimpleDateFormat given the time stamp.<BR/>
     * The pattern is generated according to the following rules: <BR/>
     * <UL>
     * <LI> If date is Jan. 1 at midnight (YYYY-01-01 00:00:00), year is shown
     * <LI> Else if date is the 1st day of a month at midnight (YYYY-MM-01 00:00:00), month is shown
     * <LI> Else if date is midnight (YYYY-MM-DD 00:00:00), month and day are shown
     * <LI> Else if date is the start of an hour (YYYY-MM-DD 12:00:00), hour is shown
     * <LI> Else hour and minute are shown
     * </UL>
     */
    private static SimpleDateFormat getSimpleDateFormat(long minor, TimeZone timeZone, Locale locale) {
        // The 24-hour pattern makes " 00:00:00" match only midnight, not noon. US digits keep the
        // suffixes below matchable in a locale with digits of its own.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        sdf.setTimeZone(timeZone);

        String timeStr = sdf.format(new Date(minor));
        String datePattern = getDatePattern(timeStr);

        // return a new SimpleDateFormat with the appropriate date pattern
        SimpleDateFormat returnSdf = new SimpleDateFormat(datePattern, locale);

        returnSdf.setTimeZone(timeZone);

        return returnSdf;
    }

    private static String getDatePattern(String date){
        String datePattern;

        // The most specific suffix must be tested first, because a Jan 1 midnight string also ends
        // with "-01 00:00:00".
        if (date.endsWith("-01-01 00:00:00")) {
            datePattern = YEAR_PATTERN;
        } else if (date.endsWith("-01 00:00:00")) {
            datePattern = MONTH_PATTERN;
        } else if (date.endsWith(" 00:00:00")) {
            datePattern = DAY_PATTERN;
        } else if (date.endsWith(":00:00")) {
            datePattern = HOUR_PATTERN;
        } else {
            datePattern = MINUTE_PATTERN;
        }

        return datePattern;
    }

    public static String getTickLabel(long minor) {
        return getTickLabel(minor, TimeZone.getDefault());
    }

    public static String getTickLabel(long minor, TimeZone timeZone) {
        String labelKey = timeZone.getDisplayName() + "_" + minor;
        String result;

        // An empty cached label is treated as absent and formatted again.
        if(!TextUtils.isEmpty(sLabelCache.get(labelKey))) {
            result = sLabelCache.get(labelKey);
        } else {
            SimpleDateFormat sdf = getSimpleDateFormat(minor, timeZone, Locale.getDefault());

            result = sdf.format(new Date(minor));

            sLabelCache.put(labelKey, result);
        }

        return result;
    }

    // Given a timestamp and interval, this function returns the time of the first tick.
    // YEAR truncates to a multiple of the scale in years and WEEK to the start of the week.
    // Other intervals truncate the timestamp, step back one span and truncate again.
    // Returns -1 if the timestamp could not be truncated.
    public static long getIntervalStartTime(long minorMin, Interval interval, int multMin) {
        long newMin;
        if(Interval.YEAR == interval) {
            // Every fit check rewrites YEAR's scale, and getTicksFromInterval steps by that stored
            // value. A plain checkTickFit call therefore puts YEAR back to 1.
            interval.scale = multMin;
            newMin = findBeginningOfYearQuantum(minorMin, interval.scale);
        } else if(Interval.WEEK == interval) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeInMillis(minorMin);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            // This moves back to the locale's first weekday of the current week. Where weeks start
            // on Sunday, a Wednesday becomes the preceding Sunday at midnight.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            newMin = calendar.getTime().getTime();
        }else {
            String format = sFormats.get(interval.type);
            DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            try {
                // The timestamp is truncated, stepped back one approximate span, then truncated
                // again, so the first tick comes before min. For HOUR, 10:37 becomes 10:00, then
                // 9:00. For MONTH, the 1st of a month minus 30 days can fall two months back,
                // which truncates to that month's 1st.
                newMin = truncateTimestamp(truncateTimestamp(minorMin, dateFormat) - interval.span, dateFormat);
            } catch (ParseException e) {
                newMin = -1;
                Log.e("Graphiq", "DateFormatter could not find an acceptable start timestamp");
            }

        }

        return newMin;
    }

    private static long truncateTimestamp(long timestamp, DateFormat dateFormat) throws ParseException {
        return dateFormat.parse(dateFormat.format(new Date(timestamp))).getTime();
    }


    /**
     * This is the only place either cache shrinks; otherwise each new key adds an entry.
     */
    public static void clear( ) {
        sLabelCache.clear();
        sTickCache.clear();
    }

    private static long findBeginningOfYearQuantum(long minor, int multMin) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(minor);
        int year = calendar.get(Calendar.YEAR);
        // The year is rounded down to a multiple of the scale; year 1234 with multiple 5 gives
        // 1230. The result is Jan 1 at midnight in the default time zone.
        calendar = new GregorianCalendar(year - (year % multMin), 0, 1);
        return calendar.getTimeInMillis();
    }

    // Steps through 1, 2, 5, 10, 20, 50, ...; returns -1 once the multiple has 10 or more digits
    private static int getNextMultiple(int oldMult) {
        int exponent = (int) Math.floor(Math.log10(oldMult));
        // Stopping here keeps the next multiple within int range; 5 times ten to the ninth would
        // overflow.
        if (exponent >= 9) {
            return -1;
        }
        // This is the leading digit; 20 gives 2, which becomes 5, so the next multiple is 50.
        int firstDig = (int) (oldMult / Math.pow(10, exponent));

        switch (firstDig) {
            case 1:
                firstDig = 2;
                break;
            case 2:
                firstDig = 5;
                break;
            case 5:
                firstDig = 1;
                exponent++;
                break;
            default:
                break;
        }

        return (int) (firstDig * Math.pow(10, exponent));
    }

    public static Long[] getTicksFromInterval(long min, long max,
                                         long startTime, Interval interval, boolean increaseTickDensity) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        List<Long> returnValues = new ArrayList<Long>();
        // With increased density, only ticks inside [min, max] are kept, so the start tick counts
        // only when it equals min.
        if(!increaseTickDensity || startTime == min) {
            returnValues.add(startTime);
        }
        // This loop increments the tick by the interval. The date field to increment
        // is by interval.type and the amount of the increment is by interval.scale
        for(int i=0; i< MAX_TICK_COUNT; i++) {
            // The calendar is lenient, so overflow rolls into the next unit; month 11 plus 3 moves
            // into the following year.
            calendar.set(interval.type, calendar.get(interval.type) + interval.scale );
            long nextTime  = calendar.getTimeInMillis();
            // Without density, all 20 ticks are added even past max. With density, ticks before
            // min are skipped without stopping the loop.
            if(!increaseTickDensity || (min <= nextTime && nextTime <= max )) {
                returnValues.add(nextTime);
            }else if( nextTime > max){
                break;
            }

        }

        return returnValues.toArray(new Long[0]);
    }

    public static TICK_STATUS checkTickFit(Interval interval, long min, long max,
                                           TickFormattingOptions tickOptions, boolean tickDensity) {
        return checkTickFit(interval, min, max, tickOptions, tickDensity, 1);
    }

    // Returns TICKS_OK when NO tick labels overlap in the chart
    public static TICK_STATUS checkTickFit(Interval interval, long min, long max,
                                           TickFormattingOptions tickOptions, boolean tickDensity, int scale) {
        long newMin = getIntervalStartTime(min, interval, scale);
        if(newMin == -1) {
            return TICK_STATUS.PARSE_ERROR;
        }
        Long[] ticks = getTicksFromInterval(min, max, newMin, interval, tickDensity);

        // With fewer than two ticks there is no spacing to measure.
        if( ticks.length > 1 ) {
            // Check tick spacing
            Pair<Integer, Integer> lastLabelPosition = null;
            for(Long tick : ticks) {
                float fPosition = (tick - min) / (float) (max-min);
                float xPosition = (tickOptions.getAxisPixelLength() * fPosition);
                int width = (int) tickOptions.getLabelPaint().measureText(getTickLabel(tick));

                int startPixelLabel = (int)xPosition - width / 2;
                int endPixelLabel = (int) xPosition + width / 2;

                // A label that would run past the axis end is right-aligned to its tick instead of
                // centred.
                if(endPixelLabel > tickOptions.getAxisPixelLength()) {
                    startPixelLabel = (int)xPosition - width;
                    endPixelLabel = (int)xPosition;
                }

                // Labels overlap when this start, less the padding, falls before the previous
                // label's end.
                if(lastLabelPosition != null && (startPixelLabel - tickOptions.getLabelPadding()) < lastLabelPosition.second) {
                    return TICK_STATUS.NOT_ENOUGH_SPACE;
                }

                lastLabelPosition = Pair.create(startPixelLabel, endPixelLabel);
            }
        } else {
            return TICK_STATUS.TOO_FEW_TICKS;
        }

        return TICK_STATUS.TICKS_OK;
    }
}
