/*
 * Wraps a sequence so that it can be iterated only once. The source is held in an atomic reference
 * that the first iterator() call swaps to null, so any later call finds null and throws
 * IllegalStateException.
 */
package sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import internal.NullChecks;

/**
 * Sequence wrapper which can only be consumed once.
 */
public final class SingleUseSequence<T> implements Sequence<T> {

    private final AtomicReference<Sequence<T>> sourceRef;

    public SingleUseSequence(Sequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "sequence");
        sourceRef = new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // Because getAndSet is atomic, two threads racing here get a single iterator between them,
        // and the other one throws.
        Sequence<T> source = sourceRef.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        } else {
            return source.iterator();
        }
    }
}
