/*
 * Groups the app's reset actions: each static method clears one kind of stored data or setting by
 * handing off to Database, ExpenseManager, TimesheetUtils or SettingsHelper. None needs another to
 * run first; reinitDatabase simply runs initDatabase.
 */
package app.timesheet;

import android.content.Context;

import app.settings.SettingsHelper;
import com.pelreren.timesheets.UnionApplication;
import com.pelreren.timesheets.models.Expense;
import com.pelreren.timesheets.models.ExpenseHistoryRecord;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemHistoryRecord;
import db.Database;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataResetHelper {

    public static void clearCachedData() {
        // Invalid expenses go first, then time items are cleaned up; both are local-store steps
        // with no server call.
        ExpenseManager.deleteInvalidExpenses();
        TimesheetUtils.cleanupTimeItems();
    }

    public static void clearExpenseHistory() {
        Database.dropTable(ExpenseHistoryRecord.class);
    }

    public static void clearTimeItemHistory() {
        Database.dropTable(TimeItemHistoryRecord.class);
    }

    /**
     * Deletes the sqlite database, then re-opens it with the application context.
     */
    public static void initDatabase() {
        Context context = UnionApplication.getAppContext();
        // Deleting before init means the store is rebuilt empty rather than reopened with its old
        // rows.
        Database.deleteDatabase(context);
        // Locale.US keeps the stored date text in one fixed form and digit set whatever the device
        // locale is, and the same formatter is handed to Database for every later read and write.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Database.init(context, sdf);
    }

    /**
     * Deletes all data from the local sqlite store.
     */
    public static void reinitDatabase() {
        DataResetHelper.initDatabase();
    }

    public static void clearExpenses() {
        Database.dropTable(Expense.class);
    }

    public static void clearTimeItems() {
        Database.dropTable(TimeItem.class);
    }

    public static void clearDirtyExpenses() {
        ExpenseManager.deleteDirtyExpenses();
    }

    public static void clearDirtyTimeItems() {
        TimesheetUtils.deleteDirtyTimeItems();
    }

    public static void ungroupTimeItems() {
        SettingsHelper.setGroupedTimeItems(false);
    }

    public static void resetSettings() {
        SettingsHelper.resetSettings();
    }
}
