package app.util;

import java.lang.reflect.Method;

import d1.b_2;
import n1.i_2;

/**
 * Adds a suppressed exception through a reflected Throwable.addSuppressed; the jdk19 subclass
 * calls it directly instead.
 */
public class SuppressionSupport {

    public void addSuppressed(Throwable e, Throwable exception) {
        Method method;
        try {
            i_2.e(e, "cause");
            i_2.e(exception, "exception");
            method = ThrowableMethods.addSuppressedMethod;
            // When the runtime has no matching method, the call does nothing and the exception is
            // dropped.
            if (method != null) {
                method.invoke(e, exception);
            }
        } catch (Throwable t) {
            // Anything thrown here leaves unchanged and undeclared, including the checked
            // reflection exceptions.
            throw rethrow(t);
        }
    }

    public o1.c_2 defaultImplementation() {
        return new o1.b_2();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it never fails. The declared return type only lets
        // callers write throw rethrow(t).
        throw (T) thrown;
    }

    // Throwable's suppression methods looked up by reflection; null where the runtime lacks them.
    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static {
            // getMethods lists only public methods, inherited ones included, in no set order.
            Method[] throwableMethods = Throwable.class.getMethods();
            i_2.d(throwableMethods, "throwableMethods");
            final int length = throwableMethods.length;
            // matches is never reset, but the loop leaves as soon as it turns true.
            boolean matches = false;
            int i = 0;
            Method found;
            while (true) {
                if (i >= length) {
                    found = null;
                    break;
                } else {
                    found = throwableMethods[i];
                    if (i_2.a(found.getName(), "addSuppressed")) {
                        Class<?>[] parameterTypes = found.getParameterTypes();
                        i_2.d(parameterTypes, "it.parameterTypes");
                        if (i_2.a(b_2.i(parameterTypes), Throwable.class)) {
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
            int length3 = throwableMethods.length;
            int j = 0;
            Method m;
            // Unlike the addSuppressed lookup above, this takes the first method with the name,
            // whatever its parameters.
            while (true) {
                if (j >= length3) {
                    m = null;
                    break;
                } else {
                    m = throwableMethods[j];
                    if (i_2.a(m.getName(), "getSuppressed")) {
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
