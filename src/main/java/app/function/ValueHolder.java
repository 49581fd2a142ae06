package app.function;

/**
 * Marks a holder of a value of type V.
 */
public interface ValueHolder<V> {
}
