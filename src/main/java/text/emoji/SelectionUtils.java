/*
 * Puts a cursor or selection back into an Editable; if both offsets are negative, nothing is set.
 */
package text.emoji;

import android.text.Editable;
import android.text.Selection;

final class SelectionUtils {
    private SelectionUtils() {
    }

    /**
     * Puts back a selection read before the text changed; a negative end keeps only the start.
     */
    static void restoreSelection(Editable editable, int start, int end) {
        // Examples: (2, 6) selects 2 to 6, (3, -1) puts the cursor at 3, and (-1, 5) puts the
        // cursor at 5.
        if (start >= 0 && end >= 0) {
            Selection.setSelection(editable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(editable, start);
        } else if (end >= 0) {
            Selection.setSelection(editable, end);
        }
    }
}
