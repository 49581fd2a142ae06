/*
 * Steps through int values from first toward last by a fixed step, which may be positive or
 * negative. The constructor decides whether there is any element at all. nextInt then returns
 * values until it returns one equal to last, after which hasNext is false.
 */
package app.range;

import app.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean nextPending;
    private int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // A positive step needs first <= last and a negative step needs first >= last; e.g. first
        // 5, last 1, step -2 yields 5, 3, 1.
        boolean hasNext = step > 0 ? (first <= last) : (first >= last);
        this.nextPending = hasNext;
        this.nextValue = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.nextPending;
    }

    @Override
    public int nextInt() {
        int value = this.nextValue;
        // Returning last ends the iteration, and another call then throws NoSuchElementException.
        // When there was no element from the start, nextValue is last and pending is false, so the
        // first call throws.
        if (value == this.last) {
            if (!this.nextPending) {
                throw new NoSuchElementException();
            }
            this.nextPending = false;
        } else {
            this.nextValue = value + this.step;
        }
        return value;
    }
}
