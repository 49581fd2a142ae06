/*
 * Holds one integer resource identifier as a static constant, assigned once when the class is
 * initialized.
 */
package app.ids;

public final class ResourceIdHolder {

    public static final int resourceId;

    static {
        resourceId = 2131821640;
    }
}
