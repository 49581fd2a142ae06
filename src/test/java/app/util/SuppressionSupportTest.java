/*
 * Checks that SuppressionSupport and its subclass SuppressionImpl both attach a suppressed
 * exception through addSuppressed. It also checks what each one refuses, and that the default
 * implementation is a FallbackImplementation.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.util.jdk19.SuppressionImpl;

public class SuppressionSupportTest {
    @Test
    public void bothWaysAddASuppressedException() {
        // Both objects get the same check: afterwards, the cause's getSuppressed() must hold
        // exactly the other exception.
        for (SuppressionSupport support : new SuppressionSupport[]{new SuppressionSupport(), new SuppressionImpl()}) {
            Exception cause = new Exception("cause");
            Exception other = new Exception("other");
            support.addSuppressed(cause, other);
            assertArrayEquals(new Throwable[]{other}, cause.getSuppressed());
        }
        assertTrue(new SuppressionSupport().defaultImplementation() instanceof FallbackImplementation);
    }

    /**
     * Null is refused with a NullPointerException, and self-suppression with an
     * IllegalArgumentException; Throwable.addSuppressed throws the same two exceptions.
     */
    @Test(expected = NullPointerException.class)
    public void aNullExceptionIsRefused() {
        new SuppressionSupport().addSuppressed(new Exception(), null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anExceptionCannotSuppressItself() {
        Exception self = new Exception();
        new SuppressionImpl().addSuppressed(self, self);
    }
}
