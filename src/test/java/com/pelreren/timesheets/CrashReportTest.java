/*
 * Puts a test default uncaught-exception handler in place, lets the application install its crash
 * handling over it, and crashes a thread. It then checks that the report is posted to the server's
 * /error path, that a row is stored in the Error table, and that the earlier handler runs once.
 * The previous handler records the Error row count at the moment it is called, which proves the
 * row was stored first.
 */
package com.pelreren.timesheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

public class CrashReportTest extends AppTestBase {

    @Test
    public void aCrashIsStoredAndPostedThenThePreviousHandlerRuns() throws Exception {
        // Points crash reports at the current server before the application's onCreate runs.
        System.setProperty("crashreport.url", site + "/error");
        AtomicInteger previous = new AtomicInteger();
        // The previous handler may end the process, so the row must be stored before it runs.
        AtomicInteger storedBeforePrevious = new AtomicInteger();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            storedBeforePrevious.set(db.Database.findAll(com.pelreren.timesheets.models.ErrorEntity.class).size());
            previous.incrementAndGet();
        });
        // The app's start, over a handler that was there before it.
        clearStatic(app.timesheet.CrashReporter.class, "handler");
        // Both statics are cleared, so onCreate installs new crash handling over the lambda above
        // instead of keeping whatever an earlier test left.
        clearStatic(crashreport.CrashReporter.class, "instance");
        RuntimeEnvironment.getApplication().onCreate();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("Broken on purpose");
        });
        crashing.start();
        crashing.join();
        // The report and the handler call arrive on other threads, so the test polls until both
        // are seen.
        waitUntil(() -> server.crashReports.size() == 1 && previous.get() == 1);

        JSONObject report = new JSONObject(server.crashReports.get(0));
        assertTrue(report.getString("Stacktrace").contains("Broken on purpose"));
        assertTrue(report.getString("Device ID").length() > 0);
        assertEquals("com.pelreren.timesheets", report.getString("App Id"));

        // Opens the app's database file directly with flags 0, which is read-write, so the stored
        // row can be checked with plain SQL.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("union_square.db").getPath(), null, 0);
        waitUntil(() -> count(database) == 1);
        try (Cursor row = database.rawQuery("SELECT Message, StackTrace FROM Error", null)) {
            row.moveToFirst();
            assertEquals("Broken on purpose", row.getString(0));
            assertTrue(row.getString(1).contains("IllegalStateException"));
        }
        assertEquals(1, previous.get());
        assertEquals(1, storedBeforePrevious.get());
    }

    /**
     * Counts the rows in the Error table. The cursor is closed by try-with-resources even when the
     * count is read.
     */
    private static int count(SQLiteDatabase database) {
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Error", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
