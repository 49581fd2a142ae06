/*
 * Converts Date values to and from text for the Simple XML framework, using one pattern of
 * two-digit day, abbreviated month and four-digit year for both read and write.
 */
package app.transform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

public class DateTransform implements Transform<Date> {

    /**
     * Locale.US keeps month abbreviations such as "Mar" in English whatever the device locale, so
     * written text parses the same on any device.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    @Override
    public Date read(String value) throws Exception {
        return format.parse(value);
    }

    @Override
    public String write(Date value) {
        return format.format(value);
    }
}
