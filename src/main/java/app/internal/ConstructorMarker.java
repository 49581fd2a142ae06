package app.internal;

/**
 * Never instantiated; only marks a constructor signature apart from another.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
