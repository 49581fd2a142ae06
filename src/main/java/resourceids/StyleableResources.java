/*
 * Integer constants referenced by name: two small enumerations starting at zero, one for an
 * off/on/auto state and one for small/large size, and several arrays of integer ids grouped under
 * attribute-set names. All values are fixed literals, so each name always maps to the same number
 * or array contents.
 */
package resourceids;

public final class StyleableResources
{
	public final static int stateOff=0;
	public final static int stateOn=1;
	public final static int stateAuto=2;
	public final static int sizeSmall=0;
	public final static int sizeLarge=1;
	public final static int[] popupAttrsShort={16842755,16842961};
	public final static int[] popupAttrs={16842755,16842960,16842961};
	public final static int[] themeAttrs={16843173,16843551,16844359,
			2130903083,2130903580};
	public final static int[] dividerAttrs={2130903486,2130903487,2130903488,
			2130903489,2130903490,2130903491,2130903492};
	public final static int[] textAppearanceAttrs={
			16843165,16843166,16843169,16843170,16843171,16843172,16843265,
			16843275,16844048,16844049,16844050,16844051};
	public final static int[] spinnerAttrs={16843173,16844052};
	public final static int[] listAttrs={16844082,16844083,16844095,16844143,
			16844144,2130903484,2130903493,2130903494,2130903495,2130904120};
}
