package app.util;

/**
 * The type of the default implementation SuppressionSupport hands out.
 */
public abstract class DefaultImplementation {
}
