/*
 * Stores children in an array that starts with four slots, with childCount tracking how many are
 * in use. onResolve is an empty hook for subclasses.
 */
package layout;

/**
 * A widget holding its children in an array; slots may be null.
 */
public class WidgetBase extends Widget {
    protected Widget[] children = new Widget[4];
    protected int childCount = 0;

    /**
     * Called once the root this widget belongs to has been resolved.
     */
    public void onResolve(Root root) {
    }
}
