/*
 * Drives the week screen of time items through a signed-in NavRootActivity and checks the action
 * bar title and subtitle, the day strip, the grouped rows, and how taps, flings, swipes, long
 * presses and the last-sync label change them. Each test starts from signedIn(), which opens on
 * the week two Mondays back, as the first test's subtitle check shows. Screens are read back as
 * the ordered list of visible texts that screen() collects. The private helpers tap and fling
 * build touch sequences on the header's current child and then run the main looper, so the
 * fragment's reaction is on screen before the next assertion.
 */
package app.timesheet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.pelreren.timesheets.AppTestBase;
import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.TimeItem;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import db.Database;

public class TimeItemsFragmentTest extends AppTestBase {

    /**
     * Builds the expected subtitle: "w/c " followed by the Monday that AppTestBase.monday gives,
     * formatted as "dd MMM yyyy". Locale.UK fixes the month abbreviation, so the text does not
     * depend on the JVM's default locale.
     */
    private static String weekOf(int weeksBefore) {
        return "w/c " + new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(monday(weeksBefore));
    }

    @Test
    public void weekShowsHoursTotalsAndRowsInGroups() {
        NavRootActivity activity = signedIn();
        assertEquals("14.00/1.00 hrs", activity.getSupportActionBar().getTitle());
        assertEquals(weekOf(2), activity.getSupportActionBar().getSubtitle());
        // Joining with "|" turns the ordered texts into one string, so a single contains check can
        // require each day label to sit directly beside its hours, in order. The joined string is
        // also the assertion message, so a failure prints the whole screen.
        String screen = String.join("|", screen(activity));
        assertTrue(screen, screen.contains("Mo|9.00|Tu|6.00|We|0.00"));
        assertTrue(screen, screen(activity).containsAll(java.util.Arrays.asList("Time Items", "Harbour Bridge",
                "D1 - Design", "Engineering", "7.50/1.00 hrs", "Overhead Items", "Training", "Overheads", "0.50 hrs")));
        // The icon is looked up inside each row found by its text: the time-item row shows it,
        // while the overhead row has it GONE.
        assertEquals(View.VISIBLE, row(activity, "Harbour Bridge").findViewById(R.id.time_item_icon).getVisibility());
        assertEquals(View.GONE, row(activity, "Training").findViewById(R.id.time_item_icon).getVisibility());

        // Clicking a group header collapses its rows so viewWithText no longer finds them; a
        // second click expands the group again.
        clickRow(activity, "Time Items");
        assertNull(viewWithText(activity.getWindow().getDecorView(), "Harbour Bridge"));
        clickRow(activity, "Time Items");
        assertTrue(screen(activity).contains("Harbour Bridge"));

        // The first period has five days: its Saturday is outside.
        tap(activity.findViewById(R.id.timesheet_week_header), 5);
        // Tapping the child at index 5 of the day strip is refused with this message, and the week
        // stays as it was.
        waitForText(activity, "A timesheet has already been submitted for this day");
        // The child at index 1 is accepted, and the rows listed for that day include one not
        // checked earlier in this test.
        tap(activity.findViewById(R.id.timesheet_week_header), 1);
        assertTrue(screen(activity).contains("Northwind Trading"));
    }

    /**
     * Previous week from the first open period is refused with a message. Next week and a left
     * fling each move one week forward. Next past the current week is refused and leaves the
     * subtitle unchanged, and a right fling moves back one week.
     */
    @Test
    public void nextAndPreviousWeeksStayInsideThePeriods() {
        NavRootActivity activity = signedIn();
        shadowOf(activity).clickMenuItem(R.id.time_items_previous_week);
        waitForText(activity, "Already showing first open period.");
        shadowOf(activity).clickMenuItem(R.id.time_items_next_week);
        assertEquals(weekOf(1), activity.getSupportActionBar().getSubtitle());
        // A fling toward the left acts like next week, so the subtitle moves from weekOf(1) to
        // weekOf(0).
        fling(activity.findViewById(R.id.timesheet_week_header), -1);
        assertEquals(weekOf(0), activity.getSupportActionBar().getSubtitle());
        shadowOf(activity).clickMenuItem(R.id.time_items_next_week);
        waitForText(activity, "Can't view future weeks");
        assertEquals(weekOf(0), activity.getSupportActionBar().getSubtitle());
        fling(activity.findViewById(R.id.timesheet_week_header), 1);
        assertEquals(weekOf(1), activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aFirstOpenDayAfterTheLastPeriodStartShowsTheLastPeriod() throws Exception {
        // Moves the first open period in the served data before sign-in. The week shown first is
        // then the current one, weekOf(0), rather than the weekOf(2) seen with the unchanged data.
        serveDataWith("firstOpenTimesheetPeriod=\"30 Nov 2026\"", "firstOpenTimesheetPeriod=\"16 Dec 2026\"");
        NavRootActivity activity = signedIn();
        assertEquals(weekOf(0), activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void swipeDeletesAndUndoRestores() {
        NavRootActivity activity = signedIn();
        // The swiped row is only flagged as deleted in the database, not removed. The title total
        // drops from 14.00 to 13.50, the 0.50 hours shown in the overhead group.
        swipeLeft(activity.findViewById(R.id.timesheet_time_item_entries), row(activity, "Training"));
        waitForText(activity, "Item deleted");
        assertNull(viewWithText(activity.getWindow().getDecorView(), "Training"));
        assertTrue(Database.findById(TimeItem.class, "T2").isDeleted());
        assertEquals("13.50/1.00 hrs", activity.getSupportActionBar().getTitle());

        // The UNDO action clears the deleted flag and puts the row back on screen.
        viewWithText(activity.getWindow().getDecorView(), "UNDO").performClick();
        idle();
        assertTrue(screen(activity).contains("Training"));
        assertFalse(Database.findById(TimeItem.class, "T2").isDeleted());
    }

    @Test
    public void longPressCopiesToWeekdaysAndToAChosenDay() {
        NavRootActivity activity = signedIn();
        // A long press opens a list dialog, and item 0 copies the row to weekdays. Tuesday rises
        // from 6.00 to 14.50 and Wednesday from 0.00 to 8.50, so each target day gains 8.50.
        // Monday stays at 9.00, and Saturday and Sunday stay empty.
        row(activity, "Harbour Bridge").performLongClick();
        idle();
        pickDialogItem(0);
        String screen = String.join("|", screen(activity));
        assertTrue(screen, screen.contains("Mo|9.00|Tu|14.50|We|8.50|Th|8.50|Fr|8.50|Sa||Su|"));

        row(activity, "Training").performLongClick();
        idle();
        // Item 1 leads to a second list for choosing one day. Wednesday then goes from 8.50 to
        // 9.00, gaining the copied row's 0.50.
        pickDialogItem(1);
        pickDialogItem(2); // Sunday, Tuesday, Wednesday...
        screen = String.join("|", screen(activity));
        assertTrue(screen, screen.contains("We|9.00|"));
    }

    @Test
    public void tappingLastSyncSendsPendingItemsAndShowsErrors() throws Exception {
        NavRootActivity activity = signedIn();
        TextView label = activity.findViewById(R.id.timesheet_last_sync_time);
        // The label is gray while nothing is waiting to be sent. Copying an item creates unsent
        // work, and the label turns orange.
        assertEquals(activity.getResources().getColor(R.color.no_sync_gray), label.getCurrentTextColor());
        row(activity, "Training").performLongClick();
        idle();
        pickDialogItem(1);
        pickDialogItem(2);
        assertEquals(activity.getResources().getColor(R.color.sync_orange), label.getCurrentTextColor());

        // Clicking the label asks for confirmation first. After the sync, the count of timeItem
        // elements is taken from split pieces minus one: an account string holding four "<timeItem
        // " occurrences splits into five pieces.
        label.performClick();
        confirmDialog();
        waitForText(activity, "Sync complete!");
        assertEquals(4, server.account().split("<timeItem ").length - 1);
        assertEquals(activity.getResources().getColor(R.color.no_sync_gray), label.getCurrentTextColor());

        // Points a stored item at a category the server does not know and marks it dirty, so the
        // next sync sends it and gets an error back. The wait checks that the latest dialog has a
        // message view before casting it and reading its text.
        TimeItem broken = Database.findById(TimeItem.class, "T3");
        broken.setCategoryId("ZZ");
        broken.setDirty(true);
        Database.save(broken);
        label.performClick();
        confirmDialog();
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString().contains("Unknown category 'ZZ'"));

        // With the server stopped, the sync cannot connect and reports the failure on screen.
        server.stop();
        label.performClick();
        confirmDialog();
        waitForText(activity, "Unable to sync");
    }

    /**
     * Sends a down and an up, 10 ms apart, at the centre of the day-th child of the ViewSwitcher's
     * current view, using that view's own coordinates. For example, a cell with left 200 and width
     * 40 is touched at x 220. The events go to the current child rather than to the switcher.
     */
    private static void tap(View header, int day) {
        View current = ((android.widget.ViewSwitcher) header).getCurrentView();
        View cell = ((android.view.ViewGroup) current).getChildAt(day);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        current.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A fast horizontal fling; direction -1 is toward the left. */
    private static void fling(View header, int direction) {
        // Starts at the centre of the current child and makes five moves of 30 px, 10 ms apart,
        // then lifts 150 px from the start at 60 ms. Direction 1 moves right and -1 moves left.
        View current = ((android.widget.ViewSwitcher) header).getCurrentView();
        float y = current.getHeight() / 2f;
        float from = current.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            current.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, from + direction * i * 30, y, 0));
        }
        current.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, from + direction * 150, y, 0));
        // Runs the posted work the gesture caused, so the subtitle has changed before the caller
        // reads it.
        idle();
    }
}
