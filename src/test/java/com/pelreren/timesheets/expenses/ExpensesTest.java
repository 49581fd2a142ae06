/*
 * Tests the expenses list and the two activities it opens: CreateExpenseActivity, a wizard that
 * picks what an expense is against, and ExpenseDetailsActivity, which edits and saves one expense.
 * Activities started from another are built with next(), and results are handed back by hand. The
 * list activity is resumed with resumeLauncher so it shows changes made elsewhere. Tests cover
 * listing, swipe-delete with undo, adding and syncing, save validation and editing.
 */
package com.pelreren.timesheets.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelreren.timesheets.AppTestBase;
import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.expenses.create.CreateExpenseActivity;
import com.pelreren.timesheets.expenses.edit.ExpenseDetailsActivity;
import com.pelreren.timesheets.models.Expense;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import db.Database;

public class ExpensesTest extends AppTestBase {

    private NavRootActivity expenses() {
        NavRootActivity activity = signedIn();
        shadowOf(activity).clickMenuItem(R.id.nav_expenses);
        idle();
        return activity;
    }

    /**
     * The save action is on the details activity's own Toolbar menu, so its enabled state is read
     * from there.
     */
    private static MenuItem save(ExpenseDetailsActivity details) {
        return ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tid_save);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Enters a quantity, saves, and hands the result back to the wizard. */
    private void saveNew(CreateExpenseActivity create, String quantity) {
        Intent intent = shadowOf(create).peekNextStartedActivityForResult().intent;
        ExpenseDetailsActivity details = next(create, ExpenseDetailsActivity.class);
        type(details, R.id.expense_details_quantity, quantity);
        assertTrue(save(details).isEnabled());
        shadowOf(details).clickMenuItem(R.id.tid_save);
        assertTrue(details.isFinishing());
        shadowOf(create).receiveResult(intent, shadowOf(details).getResultCode(), null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void listShowsRowsAndSwipeDeletesWithUndo() {
        NavRootActivity activity = expenses();
        assertEquals("Expenses", activity.getSupportActionBar().getTitle());
        // The Monday two weeks back plus 86,400,000 ms, one day, gives that week's Tuesday,
        // formatted as the list shows it.
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(new java.util.Date(monday(2).getTime() + 86400000L));
        assertTrue(screen(activity).containsAll(Arrays.asList("Harbour Bridge", "Meals", date, "12.50 GBP")));
        swipeLeft(activity.findViewById(R.id.expenses_recycler_view), row(activity, "Harbour Bridge"));
        waitForText(activity, "Expense deleted");
        assertNull(viewWithText(activity.getWindow().getDecorView(), "12.50 GBP"));
        // Swiping only flags the expense as deleted in the database; UNDO then shows its amount
        // again.
        assertTrue(Database.findById(Expense.class, "E1").isDeleted());
        viewWithText(activity.getWindow().getDecorView(), "UNDO").performClick();
        idle();
        assertTrue(screen(activity).contains("12.50 GBP"));
    }

    @Test
    public void addsExpensesFromARecentEntityAndThroughMoreThenSyncsThem() throws Exception {
        NavRootActivity activity = expenses();
        activity.findViewById(R.id.expenses_add_expenses).performClick();
        CreateExpenseActivity create = next(activity, CreateExpenseActivity.class);
        assertTrue(screen(create).containsAll(Arrays.asList("Harbour Bridge", "Northwind Trading")));
        clickRow(create, "Harbour Bridge");
        clickRow(create, "D1 - Design");
        clickRow(create, "Meals");
        saveNew(create, "20");

        activity.findViewById(R.id.expenses_add_expenses).performClick();
        create = next(activity, CreateExpenseActivity.class);
        shadowOf(create).clickMenuItem(R.id.pti_more);
        idle();
        assertEquals("Against", create.getSupportActionBar().getTitle());
        clickRow(create, "Client");
        clickRow(create, "Northwind Trading");
        clickRow(create, "Mileage");
        saveNew(create, "42");

        // Resuming the list after the wizards have finished makes it show the two new expenses and
        // the orange label for unsent work.
        resumeLauncher();
        assertTrue(screen(activity).containsAll(Arrays.asList("20 GBP", "D1 - Design", "Northwind Trading", "42", "miles")));
        TextView label = activity.findViewById(R.id.expenses_last_sync);
        assertEquals(activity.getResources().getColor(R.color.sync_orange), label.getCurrentTextColor());
        label.performClick();
        confirmDialog();
        waitForText(activity, "Sync complete!");
        assertEquals(3, server.account().split("<expense ").length - 1);
        assertEquals(activity.getResources().getColor(R.color.no_sync_gray), label.getCurrentTextColor());
    }

    @Test
    public void saveNeedsAQuantityAndAMandatoryNote() throws Exception {
        // Sets the mandatory-note flag in the served data before sign-in, so the details screen
        // requires a note.
        serveDataWith("isExpenseNoteMandatory=\"false\"", "isExpenseNoteMandatory=\"true\"");
        NavRootActivity activity = expenses();
        clickRow(activity, "Harbour Bridge");
        ExpenseDetailsActivity details = next(activity, ExpenseDetailsActivity.class);
        // The loaded expense can be saved as it is. A quantity of 0 disables save, and a valid
        // quantity with an empty note keeps it disabled.
        assertTrue(save(details).isEnabled());
        type(details, R.id.expense_details_quantity, "0");
        assertFalse(save(details).isEnabled());
        type(details, R.id.expense_details_quantity, "5");
        type(details, R.id.expense_details_notes, "");
        assertFalse(save(details).isEnabled());
    }

    @Test
    public void editsARowsQuantityDateAndCurrency() {
        NavRootActivity activity = expenses();
        clickRow(activity, "Harbour Bridge");
        ExpenseDetailsActivity details = next(activity, ExpenseDetailsActivity.class);
        type(details, R.id.expense_details_quantity, "15.75");
        details.findViewById(R.id.expense_details_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Wednesday of the week two back is monday(2) plus two days. Calendar.MONTH is zero-based,
        // which is what updateDate expects.
        Calendar wednesday = Calendar.getInstance();
        wednesday.setTime(monday(2));
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        picker.updateDate(wednesday.get(Calendar.YEAR), wednesday.get(Calendar.MONTH), wednesday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) details.findViewById(R.id.expense_details_currency)).setSelection(1);
        idle();
        shadowOf(details).clickMenuItem(R.id.tid_save);
        assertTrue(details.isFinishing());

        resumeLauncher();
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(wednesday.getTime());
        assertTrue(screen(activity).containsAll(Arrays.asList("15.75 EUR", date)));
        // The edited expense is marked dirty, so the next sync sends it.
        assertTrue(Database.findById(Expense.class, "E1").isDirty());
    }
}
