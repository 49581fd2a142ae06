package sequences;

import java.util.Iterator;

import internal.NullChecks;

class SequencesKt extends SequenceHelpers {

    /** Creates a sequence that returns the elements of this iterator. */
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        NullChecks.checkNotNullParameter(iterator, "<this>");
        // An iterator can be walked only once. Wrapping makes a second iteration throw
        // IllegalStateException instead of handing back the same spent iterator.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    /** Returns this sequence if it is already a [SingleUseSequence], or otherwise creates a wrapper
     * around the original sequence that throws [IllegalStateException] when trying to iterate it more than once. */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already single-use is returned as it is, since another wrapper would
        // add nothing.
        if ( !(sequence instanceof SingleUseSequence<?>) ) {
            return new SingleUseSequence<T>(sequence);
        } else {
            return (Sequence<T>)sequence;
        }
    }
}
