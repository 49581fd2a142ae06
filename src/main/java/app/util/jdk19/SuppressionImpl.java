package app.util.jdk19;

import app.util.SuppressionSupport;
import n1.i_2;

/**
 * Calls Throwable.addSuppressed directly; it throws when an exception is added to itself.
 */
public class SuppressionImpl extends SuppressionSupport {
    @Override
    public void addSuppressed(Throwable e, Throwable exception) {
        i_2.e(e, "cause");
        i_2.e(exception, "exception");
        e.addSuppressed(exception);
    }
}
