package app.values;

/**
 * Marks a reader of a value of type V.
 */
public interface ValueReader<V> {
}
