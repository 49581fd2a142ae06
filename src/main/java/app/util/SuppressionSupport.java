/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, so the call still links on runtimes that lack it. ThrowableMethods scans Throwable's
 * public methods once, when the class initializes, for an addSuppressed that takes a single
 * Throwable and for the first method named getSuppressed, leaving null where none is found.
 * Subclasses such as SuppressionImpl replace the reflective path with a direct call.
 */
package app.util;

import java.lang.reflect.Method;
import java.util.Objects;

import collections.ArrayUtils;
import internal.NullChecks;

public class SuppressionSupport {

    public void addSuppressed(Throwable e, Throwable exception) {
        Method method;
        try {
            NullChecks.checkNotNullParameter(e, "cause");
            NullChecks.checkNotNullParameter(exception, "exception");
            method = ThrowableMethods.addSuppressedMethod;
            // A null method means the runtime has no addSuppressed, and the suppressed throwable
            // is dropped.
            if (method != null) {
                method.invoke(e, exception);
            }
        } catch (Throwable t) {
            // Null-check failures and reflective errors, including InvocationTargetException from
            // invoke, are rethrown as they are, without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * Returns a new FallbackImplementation on every call.
     */
    public DefaultImplementation defaultImplementation() {
        return new FallbackImplementation();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Throwable's suppression methods looked up by reflection; null where the runtime lacks them.
    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            NullChecks.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            final int length = throwableMethods.length;
            // Set only when a name match also takes exactly one Throwable parameter; singleOrNull
            // gives null for zero or several parameters, so those overloads are skipped.
            boolean matches = false;
            int i = 0;
            Method found;
            while (true) {
                if (i >= length) {
                    found = null;
                    break;
                } else {
                    found = throwableMethods[i];
                    if (Objects.equals(found.getName(), "addSuppressed")) {
                        Class<?>[] parameterTypes = found.getParameterTypes();
                        NullChecks.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                        if (Objects.equals(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
                            matches = true;
                        }
                    }

                    if (matches) {
                        break;
                    } else {
                        ++i;
                    }
                }
            }

            addSuppressedMethod = found;
            int j = 0;
            Method m;
            while (true) {
                if (j >= length) {
                    m = null;
                    break;
                } else {
                    m = throwableMethods[j];
                    // Takes the first method with this name, without checking its parameters.
                    if (Objects.equals(m.getName(), "getSuppressed")) {
                        break;
                    } else {
                        ++j;
                    }
                }
            }
            getSuppressedMethod = m;
        }
    }
}
