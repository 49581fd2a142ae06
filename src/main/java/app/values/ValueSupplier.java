/*
 * Joins ValueReader and ValueHolder for one value type V and adds get, which returns a V.
 */
package app.values;

import app.function.ValueHolder;

public interface ValueSupplier<V> extends ValueReader<V>, ValueHolder<V> {
    V get();
}
