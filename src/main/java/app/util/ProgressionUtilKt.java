/*
 * Computes the last value that an integer progression from start toward end actually reaches,
 * using a modulo that is never negative so negative operands also work, and throws on a zero step.
 * For example, finalElement(0, 10, 3) gives 10 − mod(1 − 0, 3) = 9.
 */
package app.util;

public final class ProgressionUtilKt {

    public final static int finalElement(int start, int end, int step) {
        int last;
        if (step > 0) {
            last = start < end ? end - differenceModulo(end, start, step) : end;
        } else {
            if (step < 0) {
                last = start <= end ? end : end + differenceModulo(start, end, -step);
            } else {
                throw new IllegalArgumentException("Step is zero.");
            }
        }

        return last;
    }

    private final static int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static final int mod(int a, int b) {
        int mod = a % b;
        if (mod >= 0) {
            return mod;
        } else {
            return mod + b;
        }
    }
}
