/*
 * Converts Double values to and from XML text for Simple XML, parsing with Double.parseDouble and
 * writing with four decimal places.
 */
package app.transform;

import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

public class DoubleTransform implements Transform<Double> {
    @Override
    public Double read(String value) {
        return Double.parseDouble(value);
    }

    @Override
    public String write(Double value) {
        // Locale.US forces a dot as the decimal separator, which parseDouble can read back; e.g.
        // 2.5 is written "2.5000" and 1.23456 rounds to "1.2346".
        return String.format(Locale.US, "%1$.4f", value);
    }
}
