/*
 * Robolectric tests of the time item details screen, each starting from a signed-in launcher and
 * opening an item by clicking the row that shows its text. They check when the toolbar's save item
 * is enabled, what a save writes to the local Database, and that the launcher's list shows the
 * change after resumeLauncher(). The open helper clicks a row and takes the details activity it
 * started. The save helper finds the save menu item in the toolbar, and the type helper sets a
 * field's text.
 */
package com.pelreren.timesheets.timeitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.pelreren.timesheets.AppTestBase;
import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.TimeItem;

import org.junit.Test;

import db.Database;

public class TimeItemDetailsActivityTest extends AppTestBase {

    private TimeItemDetailsActivity open(NavRootActivity activity, String row) {
        clickRow(activity, row);
        return next(activity, TimeItemDetailsActivity.class);
    }

    private static MenuItem save(TimeItemDetailsActivity details) {
        return ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tid_save);
    }

    private static void type(TimeItemDetailsActivity details, int id, String text) {
        ((EditText) details.findViewById(id)).setText(text);
    }

    @Test
    public void editsHoursAndNotesRoundedToTheMinimumUnit() {
        NavRootActivity activity = signedIn();
        TimeItemDetailsActivity details = open(activity, "Harbour Bridge");
        assertEquals("7.50", ((EditText) details.findViewById(R.id.tid_time_on_basic)).getText().toString());
        // Zero basic and zero overtime leave nothing to save, so save is disabled. 20 + 4.5 = 24.5
        // hours is refused too, while 20 + 4 = 24 is accepted.
        type(details, R.id.tid_time_on_basic, "0");
        type(details, R.id.tid_time_on_overtime, "0");
        assertFalse(save(details).isEnabled());
        type(details, R.id.tid_time_on_basic, "20");
        type(details, R.id.tid_time_on_overtime, "4.5");
        assertFalse(save(details).isEnabled());
        type(details, R.id.tid_time_on_overtime, "4");
        assertTrue(save(details).isEnabled());
        // 7.3 hours is stored as 7.25, a multiple of 0.25, the unit the test name says entries are
        // rounded to.
        type(details, R.id.tid_time_on_basic, "7.3");
        type(details, R.id.tid_notes_basic, "Revised drawings");
        shadowOf(details).clickMenuItem(R.id.tid_save);
        assertTrue(details.isFinishing());

        TimeItem saved = Database.findById(TimeItem.class, "T1");
        assertEquals(7.25f, saved.getTimeOnBasicRate(), 0);
        assertEquals(4f, saved.getTimeOnOvertime(), 0);
        assertEquals("Revised drawings", saved.getNotesOnBasicRate());
        assertTrue(saved.isDirty());
        // After resuming, the launcher row shows basic/overtime as 7.25/4.00.
        resumeLauncher();
        assertTrue(screen(activity).contains("7.25/4.00 hrs"));
    }

    @Test
    public void aMandatoryNoteIsNeededToSave() throws Exception {
        // The served data is rewritten so that the account makes time item notes mandatory. The
        // Tuesday Northwind Trading item then can't be saved until a basic-rate note is typed.
        serveDataWith("isTimeItemNoteMandatory=\"false\"", "isTimeItemNoteMandatory=\"true\"");
        NavRootActivity activity = signedIn();
        tapTuesday(activity);
        TimeItemDetailsActivity details = open(activity, "Northwind Trading");
        assertFalse(save(details).isEnabled());
        type(details, R.id.tid_notes_basic, "Quarterly review");
        assertTrue(save(details).isEnabled());
    }

    @Test
    public void anItemWhoseCategoryIsGoneShowsAnErrorAndCannotBeSaved() {
        NavRootActivity activity = signedIn();
        TimeItem item = Database.findById(TimeItem.class, "T2");
        // ZZ names no category of the account, so the item's row reads Error, and its details show
        // the error with saving disabled.
        item.setCategoryId("ZZ");
        Database.save(item);
        // Ungrouped, as the settings screen sets it: a row without a category shows in no group.
        app.settings.SettingsHelper.setGroupedTimeItems(false);
        resumeLauncher();
        TimeItemDetailsActivity details = open(activity, "Error");
        assertTrue(screen(details).contains("ERROR - no category"));
        assertFalse(save(details).isEnabled());
    }

    private static void tapTuesday(NavRootActivity activity) {
        app.timesheet.ui.TimeItemsFragment fragment = (app.timesheet.ui.TimeItemsFragment) activity.getCurrentFragment();
        // selectDay(1) picks the second day of the week, and idle() runs the main looper so the
        // list is redrawn before a row is clicked.
        fragment.selectDay(1);
        idle();
    }
}
