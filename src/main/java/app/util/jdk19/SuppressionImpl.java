/*
 * Replaces the reflective path with a direct call to Throwable.addSuppressed, after the same null
 * checks on both arguments.
 */
package app.util.jdk19;

import app.util.SuppressionSupport;
import internal.NullChecks;

public class SuppressionImpl extends SuppressionSupport {
    @Override
    public void addSuppressed(Throwable e, Throwable exception) {
        NullChecks.checkNotNullParameter(e, "cause");
        NullChecks.checkNotNullParameter(exception, "exception");
        e.addSuppressed(exception);
    }
}
