package com.amazon.gloria.util;

import android.util.Log;

import java.util.Locale;

/**
 * Extend logging with logging of the called method
 */
public class GLog {
    private static final String TAG = "Gloria";

    /**
     * Log a warning
     *
     * @param object the invoking object
     * @param str    log printout
     */
    public static void w(Object object, String str) {
        String className = object == null ? "<null>" : object.toString();
        // Index 3 of the trace split on newline-tab is w's caller: 0 is the exception header, 1
        // getMethod, 2 w.
        String method = getMethod(3);
        Log.w(TAG, String.format(Locale.getDefault(), "[%s] %s %s", method, str, className));
    }

    /**
     * Log a warning
     *
     * @param object the invoking object
     * @param t      throwable to print
     */
    public static void w(Object object, Throwable t) {
        String className = object == null ? "<null>" : object.toString();
        // Index 3 comes from t's own trace, so this names a frame of t, not w's caller.
        String method = getMethod(t, 3);
        Log.w(TAG, String.format(Locale.getDefault(), "[%s] %s %s", method, t == null ? null : t.getMessage(), className));
    }

    private static String getMethod(Throwable t, int callStackPosition) {
        String cause = Log.getStackTraceString(t);
        // A shorter trace (empty for a null throwable or one caused by an UnknownHostException)
        // gives its last line instead.
        String[] causes = cause.split("\n\t");
        cause = causes[Math.min(callStackPosition, causes.length - 1)];
        return cause;
    }

    private static String getMethod(int callStackPosition) {
        String cause = Log.getStackTraceString(new Exception());
        cause = cause.split("\n\t")[callStackPosition];
        return cause;
    }
}
