/*
 * Holds three integer resource identifiers as static constants, assigned once in the static
 * initializer when the class is first used.
 */
package app.resids;

public final class ResourceIdTriple {
    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId = 2130903083;
        secondResourceId = 2130903580;
        thirdResourceId = 2130903797;
    }
}
