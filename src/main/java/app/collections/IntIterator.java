package app.collections;

import java.util.Iterator;

/**
 * An iterator over ints that boxes only when read through next().
 */
public abstract class IntIterator implements Iterator<Integer> {
    @Override
    public final Integer next() {
        return nextInt();
    }

    public abstract int nextInt();
}
