/*
 * Converts Float values to and from XML text for Simple XML, parsing with Float.parseFloat and
 * writing with four decimal places.
 */
package app.transform;

import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

public class FloatTransform implements Transform<Float> {
    @Override
    public Float read(String value) {
        return Float.parseFloat(value);
    }

    @Override
    public String write(Float value) {
        // Locale.US gives a dot separator that parseFloat accepts; e.g. 0.5f is written "0.5000".
        return String.format(Locale.US, "%1$.4f", value);
    }
}
