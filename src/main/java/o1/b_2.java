package o1;

/**
 * The default implementation SuppressionSupport creates.
 */
public class b_2 extends c_2 {
}
