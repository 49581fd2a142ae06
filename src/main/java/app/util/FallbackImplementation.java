package app.util;

/**
 * The default implementation SuppressionSupport creates.
 */
public class FallbackImplementation extends DefaultImplementation {
}
