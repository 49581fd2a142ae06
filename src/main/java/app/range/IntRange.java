/*
 * A closed range of ints with step 1, built on IntProgression. Membership is tested against
 * getFirst and getLast. A range whose first value exceeds its last is empty, and all empty ranges
 * compare equal and hash to -1 whatever their bounds.
 */
package app.range;

import app.internal.ConstructorMarker;

public final class IntRange extends IntProgression {
    public static final Companion COMPANION = new Companion(null);

    /**
     * Start 1 and end 0 make this range empty by the isEmpty rule.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public boolean contains(int value) {
        // Both ends are inclusive: 1..3 contains 1, 2 and 3. An empty range contains nothing,
        // since no value is both at least first and at most last.
        if (this.getFirst() <= value && value <= this.getLast()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }


    @Override
    public boolean equals(Object other) {
        if ((other instanceof IntRange)) {
            // Empty ranges are equal whatever their bounds, so 5..2 equals 1..0; non-empty ranges
            // need both ends equal.
            if (isEmpty() && ((IntRange)other).isEmpty()) {
                return true;
            } else return getFirst() == ((IntRange)other).getFirst() && getLast() == ((IntRange)other).getLast();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (isEmpty()) return -1;
        // Example: 2..5 hashes to 31*2+5 = 67; overflow wraps as int arithmetic does.
        return 31 * getFirst() + getLast();
    }

    @Override
    public String toString() {
        // Prints the raw bounds even for an empty range, e.g. "1..0".
        return "" + getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        // The marker parameter only distinguishes this constructor from the private one.
        public Companion(ConstructorMarker marker) {
            this();
        }
    }
}
