/*
 * Shared Robolectric base for the app tests. Before each test it clears static state left over
 * from earlier tests and starts a TimesheetServer on loopback, then offers helpers that launch
 * NavRootActivity, sign in, and read or drive the view tree. Calls run in a fixed order:
 * startServer sets site, submitSignIn types it into the form, and signedIn chains launch,
 * submitSignIn and a wait for the time-items fragment. The reading helpers see only VISIBLE views.
 * The waiting helpers pump the main looper, because network callbacks arrive there. After each
 * test, whichever server is current is stopped, including one swapped in by serveDataWith.
 */
package com.pelreren.timesheets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelreren.timesheets.models.Tokens;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.SettingStore;
import app.timesheet.ExpenseManager;
import app.timesheet.SessionManager;
import app.timesheet.ui.TimeItemsFragment;
import stubs.TimesheetServer;

/**
 * Starts the server's stand-in on a free loopback port and the app as Android starts it, with the
 * statics Robolectric keeps between tests cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * Always the server currently running. serveDataWith replaces it, so stopServer and the tests
     * read this field rather than keeping their own copy.
     */
    protected TimesheetServer server;
    protected String site;

    /**
     * Robolectric keeps statics between tests in one JVM. Without clearing them, a signed-in user,
     * cached settings or a manager instance from an earlier test would carry over.
     */
    @Before
    public void startServer() throws Exception {
        clearStatic(androidx.core.content.FileProvider.class, "sCache");
        clearStatic(SessionManager.class, "currentUser");
        clearStatic(SettingStore.class, "cache");
        clearStatic(ExpenseManager.class, "instance");
        Tokens.currentToken = null;
        server = new TimesheetServer(new File("stubs/timesheet-data.xml"));
        // start(0) returns the port that goes into site; the same file is served by every test
        // unless serveDataWith swaps it.
        site = "http://127.0.0.1:" + server.start(0);
    }

    /** Serves the data file with one piece of it replaced, before the app signs in. */
    protected void serveDataWith(String from, String to) throws Exception {
        // The first server is stopped before one is built on the changed copy. Only one runs at a
        // time, and the @After step stops the replacement.
        server.stop();
        String data = new String(java.nio.file.Files.readAllBytes(new File("stubs/timesheet-data.xml").toPath()), "UTF-8");
        // Requires the text being replaced to be present. String.replace would otherwise serve the
        // data unchanged without any error.
        assertTrue(data.contains(from));
        // The changed copy goes to a temporary file that is deleted when the JVM exits.
        File changed = File.createTempFile("timesheet-data", ".xml");
        changed.deleteOnExit();
        java.nio.file.Files.write(changed.toPath(), data.replace(from, to).getBytes("UTF-8"));
        server = new TimesheetServer(changed);
        site = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Empties a Map field in place, so code holding the same map sees it empty; any other field is
     * set to null. The field must be static, since get and set are passed null as the instance.
     * For example, SessionManager's currentUser becomes null, while SettingStore's cache map is
     * emptied.
     */
    protected static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (Map.class.isAssignableFrom(field.getType())) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /**
     * Set by launch and kept so resumeLauncher can pause and resume that same activity.
     */
    protected org.robolectric.android.controller.ActivityController<NavRootActivity> controller;

    protected NavRootActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real start would.
        controller = Robolectric.buildActivity(NavRootActivity.class).setup();
        return controller.get();
    }

    /** Back on the launcher after another screen: it resumes. */
    protected void resumeLauncher() {
        // Requires an earlier launch(); it pauses and then resumes the launched activity, so its
        // resume code runs again.
        controller.pause().resume();
        idle();
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue. The class-name check
        // makes a wrong screen fail here rather than at a later cast.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Types into the sign-in form and taps the button. */
    protected void submitSignIn(NavRootActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.sign_in_site)).setText(site);
        ((EditText) activity.findViewById(R.id.sign_in_username)).setText(username);
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
        // Sign-in completes asynchronously, so callers must wait for its result after this click.
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /** Launches the app and signs in as the data file's user; returns on the week of time items. */
    protected NavRootActivity signedIn() {
        // The wait covers the network round trip. The idle that follows lets the fragment's own
        // posted work finish before the caller reads the screen.
        NavRootActivity activity = launch();
        submitSignIn(activity, "alex", "secret");
        waitUntil(() -> activity.getCurrentFragment() instanceof TimeItemsFragment);
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only what is already queued on the main looper; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Retrofit posts its callbacks there. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 seconds, idling the looper on each pass, and fails with
        // "timed out" after that. A condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes an assertion failure, so the test stops instead of
                // carrying on polling.
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView under view. */
    protected static List<String> texts(View view) {
        // Walks depth-first in child order, so the list follows the layout order. A view that is
        // not VISIBLE hides its whole subtree.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> screen(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits for the text anywhere on the activity's screen. */
    protected static void waitForText(android.app.Activity activity, String text) {
        waitUntil(() -> screen(activity).contains(text));
    }

    /** The Monday weeks before this week's, at midnight: the stand-in moves its dates to this week. */
    protected static java.util.Date monday(int weeksBefore) {
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday lands on or
        // before today. On a Sunday it gives the Monday six days earlier. Weeks are then
        // subtracted, so monday(2) is two weeks before that.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        calendar.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.add(java.util.Calendar.WEEK_OF_YEAR, -weeksBefore);
        return calendar.getTime();
    }

    /** The first shown view whose text is text. */
    protected static View viewWithText(View root, String text) {
        // Returns the first match depth-first and skips hidden subtrees. A collapsed or GONE row
        // is therefore not found, which lets tests use assertNull to show it has gone.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the list row (a RecyclerView child) that shows text. */
    protected static View row(android.app.Activity activity, String text) {
        // Climbs from the matching text to the direct child of a RecyclerView. The text must be
        // shown inside a RecyclerView; if it is not found, view is null and the loop throws.
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Clicks the row found by row() and then runs the main looper, so the click's effect is on
     * screen when this returns.
     */
    protected static void clickRow(android.app.Activity activity, String text) {
        row(activity, text).performClick();
        idle();
    }

    /** Picks an item of the list dialog shown last. */
    protected static void pickDialogItem(int position) {
        // The latest dialog must be an androidx AlertDialog with a list. The shadow's
        // performItemClick fires that list's item listener for the given position.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        idle();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        // The latest dialog must be an androidx AlertDialog that has a positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags the row to the left across the list, as a finger would. */
    protected static void swipeLeft(androidx.recyclerview.widget.RecyclerView list, View row) {
        // Presses 10 px inside the right edge at the row's vertical middle, moves left in ten
        // steps of a tenth of the row width, and lifts at x 0. For a 360 px row, x goes from 350
        // to -10.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        // Advancing the looper clock by two seconds lets delayed work posted by the swipe run
        // before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
