package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import collections.ListUtils;
import internal.NullChecks;

class SequenceCollectionsKt extends SequenceListHelpers {

    /**
     * Returns a [MutableList] filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        // toCollection returns the same ArrayList it was given, so this cast holds.
        return (List<T>) toCollection(sequence, new ArrayList<T>());
    }

    /**
     * Returns a read-only [List] of all elements in this sequence.
     */
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        return ListUtils.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Appends all elements to the given [destination] collection.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        NullChecks.checkNotNullParameter(destination, "destination");
        // Elements are added in iteration order. A single-use sequence is consumed here, and any
        // later call on it throws.
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            destination.add(iterator.next());
        }
        return destination;
    }
}
