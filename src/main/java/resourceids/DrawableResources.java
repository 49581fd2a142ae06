/*
 * Fixed integer ids for three icon drawables, referenced by name.
 */
package resourceids;

public final class DrawableResources 
{
	public final static int iconHome=2131230918;
	public final static int iconSearch=2131231149;
	public final static int iconClose=2131231255;
}
