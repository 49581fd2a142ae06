package n1;

import internal.NullChecks;

/**
 * Null checks and null-safe equality.
 */
public final class i_2 {
    private i_2() {
    }

    /** Throws when the named parameter is null. */
    public static void e(Object value, String paramName) {
        NullChecks.checkNotNullParameter(value, paramName);
    }

    /** Throws when the named value, such as a platform call's result, is null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** Equal when both are null or first.equals(second). */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
