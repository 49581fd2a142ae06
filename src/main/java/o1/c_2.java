package o1;

/**
 * The type of the default implementation SuppressionSupport hands out.
 */
public abstract class c_2 {
}
