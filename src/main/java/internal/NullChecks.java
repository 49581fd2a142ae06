/*
 * Static guards that throw NullPointerException with a message naming the null parameter or
 * expression; for any non-null value they return and do nothing.
 */
package internal;

public final class NullChecks {
    /**
     * Private, so the class is never instantiated.
     */
    private NullChecks() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    /**
     * Throws NullPointerException naming the value, such as a platform call's result, when it is
     * null.
     */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
