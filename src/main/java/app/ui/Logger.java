/*
 * Static helpers: debug and warning logging under one fixed tag that accepts null messages, a
 * calendar-day comparison of two millisecond timestamps, and a case-insensitive substring test.
 * LOCALE is a shared UK locale constant.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class Logger {
    public static final Locale LOCALE;

    static {
        LOCALE = Locale.UK;
    }

    /**
     * Compares year, month and day of month in the default time zone, stopping at the first
     * difference. For example, 23:59 on one date and 00:01 on the next differ on DAY_OF_MONTH and
     * give false.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar time1 = Calendar.getInstance();
        time1.setTimeInMillis(date1);
        Calendar time2 = Calendar.getInstance();
        time2.setTimeInMillis(date2);
        int[] fields = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        int length = fields.length;

        for (int i = 0; i < length; ++i) {
            int field = fields[i];
            if (time1.get(field) != time2.get(field)) {
                return false;
            }
        }

        return true;
    }

    public static void debug(Object message) {
        if (message != null) {
            Log.d("UnionSquare", message.toString());
        } else {
            Log.d("UnionSquare", "Null log message.");
        }
    }

    /**
     * Passes e to Log.d so its stack trace is logged with the message.
     */
    public static void debug(Object message, Throwable e) {
        if (message != null) {
            Log.d("UnionSquare", message.toString(), e);
        } else {
            Log.d("UnionSquare", "Null log message with exception.", e);
        }
    }

    /**
     * True when value2 occurs anywhere in value1, ignoring case, or when both are null or empty;
     * if exactly one is empty the result is false. For example, ("Timesheet", "SHEET") gives true
     * and ("sheet", "Timesheet") gives false.
     */
    public static boolean matchesIgnoreCase(String value1, String value2) {
        boolean result;
        if (!TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
            if (value1.toLowerCase().contains(value2.toLowerCase()) || value1.toLowerCase().equals(value2.toLowerCase())) {
                result = true;
                return result;
            }
        } else if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            result = true;
            return result;
        }

        result = false;
        return result;
    }

    public static void warn(Object message) {
        if (message != null) {
            Log.w("UnionSquare", message.toString());
        } else {
            Log.w("UnionSquare", "Null warning message. Useful...");
        }
    }

    public static void warn(Object message, Exception e) {
        if (message != null) {
            Log.w("UnionSquare", message.toString(), e);
        } else {
            Log.w("UnionSquare", "Null warning message. Useful...");
        }
    }
}
