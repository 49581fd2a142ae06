/*
 * Tests of SequencesKt and SequenceCollectionsKt. A sequence over an iterator may be iterated only
 * once, toList gives the shared empty list for no elements, and constrainOnce refuses null.
 */
package sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SequencesTest {
    @Test
    public void aSequenceOfAnIteratorIsReadOnceOnly() {
        Sequence<String> sequence = SequencesKt.asSequence(Arrays.asList("a", "b", "c").iterator());
        // toList uses the single pass the iterator allows, so asking for another iterator throws.
        assertEquals(Arrays.asList("a", "b", "c"), SequenceCollectionsKt.toList(sequence));
        try {
            sequence.iterator();
            throw new AssertionError("a second iteration must throw");
        } catch (IllegalStateException expected) {
            assertEquals("This sequence can be consumed only once.", expected.getMessage());
        }
        // constrainOnce returns a sequence that is already once-only as it is, without wrapping it
        // again.
        assertSame(sequence, SequencesKt.constrainOnce(sequence));
    }

    @Test
    public void shortListsAreTheSharedReadOnlyOnes() {
        List<Object> empty = SequenceCollectionsKt.toList(SequencesKt.asSequence(Collections.emptyIterator()));
        // No elements give the very Collections.emptyList() instance, compared by identity.
        assertSame(Collections.emptyList(), empty);
        assertEquals(Collections.singletonList(1), SequenceCollectionsKt.toList(SequencesKt.asSequence(Collections.singleton(1).iterator())));
    }

    @Test(expected = NullPointerException.class)
    public void aNullSequenceIsRefused() {
        SequencesKt.constrainOnce(null);
    }
}
