/*
 * Icon button that can replace its label with a spinning icon and later put the label back, while
 * tracking whether it is currently spinning.
 */
package com.pelreren.timesheets.views;

import android.content.Context;
import android.util.AttributeSet;

public class SpinnerButton extends com.joanzapata.iconify.widget.IconButton {
    private String savedText;
    private boolean spinning;

    // control whether the text is saved or restored on spinner hide
    public void setSpinnerState(boolean spin, boolean saveText,
                                boolean restoreText) {
        // Spinning takes priority over the other two flags. The current label is stored in
        // savedText before it is replaced with the icon markup.
        if (spin) {
            spinning = true;
            savedText = getText().toString();
            setText("{fa-spinner spin 24dp}");
        } else if (saveText && !restoreText) {
            spinning = false;
            savedText = getText().toString();
            setText(savedText);
        } else if (restoreText) {
            spinning = false;
            setText(savedText);
        } else {
            spinning = false;
        }
    }


    public boolean getSpinning() {
        return spinning;
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
