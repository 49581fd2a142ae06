package app.ui;

import android.text.method.DigitsKeyListener;

import java.util.Locale;

/**
 * Accepts digits and one decimal separator of the default locale, the one parseHours reads.
 */
public class DecimalKeyListener extends DigitsKeyListener {
    public DecimalKeyListener() {
        super(Locale.getDefault(), false, true);
    }
}
