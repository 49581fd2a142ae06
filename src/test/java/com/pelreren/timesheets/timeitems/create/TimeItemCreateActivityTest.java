/*
 * Robolectric tests of the wizard that adds a time item. The launcher's add button starts it, and
 * the user picks a class, an entity, a workstage and a category, or an overhead item on the second
 * tab. The wizard then starts the details screen for the hours. saveDetails saves that screen and
 * feeds its result back, after which the wizard finishes and the new item shows in the launcher's
 * week. The tests also cover the list of recent combinations, local and online search, and the
 * wizard's state kept while it is stopped.
 */
package com.pelreren.timesheets.timeitems.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SearchView;

import com.pelreren.timesheets.AppTestBase;
import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.timeitems.TimeItemDetailsActivity;

import org.junit.Test;

import java.util.Arrays;

public class TimeItemCreateActivityTest extends AppTestBase {

    /** Types hours in the details screen, saves, and hands the result back to the wizard. */
    private void saveDetails(TimeItemCreateActivity create, String hours) {
        // The started request is only peeked, so it stays queued for next(). Its intent is kept
        // because receiveResult must be handed the intent that started the details screen.
        Intent intent = shadowOf(create).peekNextStartedActivityForResult().intent;
        TimeItemDetailsActivity details = next(create, TimeItemDetailsActivity.class);
        ((EditText) details.findViewById(R.id.tid_time_on_basic)).setText(hours);
        shadowOf(details).clickMenuItem(R.id.tid_save);
        assertTrue(details.isFinishing());
        // A save answers the wizard with RESULT_FIRST_USER + 1, and passing that code back is what
        // makes the wizard finish.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(details).getResultCode());
        shadowOf(create).receiveResult(intent, Activity.RESULT_FIRST_USER + 1, null);
        assertTrue(create.isFinishing());
    }

    private TimeItemCreateActivity openCreate(NavRootActivity activity) {
        activity.findViewById(R.id.timesheet_add_new_item).performClick();
        return next(activity, TimeItemCreateActivity.class);
    }

    @Test
    public void moreClassEntityWorkstageCategoryAddsAnItemThatShowsInTheWeekAndInHistory() {
        NavRootActivity activity = signedIn();
        TimeItemCreateActivity create = openCreate(activity);
        shadowOf(create).clickMenuItem(R.id.pti_more);
        idle();
        assertEquals("Time Item Type", create.getSupportActionBar().getTitle());
        clickRow(create, "Project");
        clickRow(create, "Riverside Offices");
        // No local workstages: they are downloaded (none), and the list is empty, without the
        // project itself. The download's dialog blocks input until it ends; the other projects stay.
        android.app.Dialog download = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // waitUntil polls until the download's dialog closes, so the checks below see the list the
        // download left.
        waitUntil(() -> !download.isShowing());
        assertFalse(screen(create).contains("D1 - Design"));
        assertFalse(screen(create).contains("RO"));
        // Back returns from the empty workstage list to the project list, where Harbour Bridge is
        // still offered.
        create.onBackPressed();
        idle();
        clickRow(create, "Harbour Bridge");
        clickRow(create, "D1 - Design");
        // The category step shows the chosen project and workstage with Engineering among the
        // categories, and Account Management is not offered for this workstage.
        assertTrue(screen(create).containsAll(Arrays.asList("Harbour Bridge", "D1 - Design", "Engineering")));
        assertFalse(screen(create).contains("Account Management"));
        clickRow(create, "Engineering");
        saveDetails(create, "2.5");

        resumeLauncher();
        // Row texts are joined with | so the check pairs the Monday label with its total, which
        // the new 2.5 hours bring to 11.50.
        assertTrue(String.join("|", screen(activity)).contains("Mo|11.50|"));

        create = openCreate(activity);
        // Reopening the wizard lists the combination just used, and the query canal filters that
        // entry out.
        assertTrue(screen(create).containsAll(Arrays.asList("Harbour Bridge", "D1 - Design", "Engineering")));
        ((SearchView) create.findViewById(R.id.pti_search_bar)).setQuery("canal", false);
        idle();
        assertFalse(screen(create).contains("Harbour Bridge"));
    }

    @Test
    public void onlineSearchFindsAnEntityAndDownloadsItsWorkstages() {
        NavRootActivity activity = signedIn();
        TimeItemCreateActivity create = openCreate(activity);
        shadowOf(create).clickMenuItem(R.id.pti_more);
        idle();
        clickRow(create, "Project");
        SearchView search = create.findViewById(R.id.entity_selector_search_bar);
        search.setQuery("ca", false);
        create.findViewById(R.id.entity_selector_search_toggle).performClick();
        idle();
        // The online search needs at least three characters, so ca only brings up a message
        // dialog, whose texts are read from its window.
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Search string must be at least 3 characters long."));
        search.setQuery("canal", false);
        create.findViewById(R.id.entity_selector_search_toggle).performClick();
        // canal matches both Canal Lock Repairs and Canal Warehouse, and waitForText waits out the
        // request.
        waitForText(create, "Canal Lock Repairs");
        clickRow(create, "Canal Warehouse");
        waitForText(create, "S1 - Survey");
        // Picking Canal Warehouse downloads its workstages, such as S1 - Survey, and the list
        // holds no row for the project itself (CW).
        assertFalse(screen(create).contains("CW"));
        clickRow(create, "S1 - Survey");
        clickRow(create, "Engineering");
        saveDetails(create, "1");
        resumeLauncher();
        assertTrue(screen(activity).contains("Canal Warehouse"));

        // The picked result joins the offline list, and the other projects stay in it.
        create = openCreate(activity);
        shadowOf(create).clickMenuItem(R.id.pti_more);
        idle();
        clickRow(create, "Project");
        assertTrue(screen(create).containsAll(Arrays.asList("Canal Warehouse", "Harbour Bridge")));
    }

    @Test
    public void aStepTakenAfterTheWizardSavedItsStateShowsWhenItResumes() {
        NavRootActivity activity = signedIn();
        activity.findViewById(R.id.timesheet_add_new_item).performClick();
        org.robolectric.android.controller.ActivityController<TimeItemCreateActivity> wizard =
                org.robolectric.Robolectric.buildActivity(TimeItemCreateActivity.class,
                        shadowOf(activity).getNextStartedActivity()).setup();
        // The wizard is stopped and its state saved before the class is chosen, so onClassSelected
        // runs after the save. Restarting and resuming must still show that class's entities, such
        // as Harbour Bridge.
        wizard.pause().stop().saveInstanceState(new android.os.Bundle());
        wizard.get().onClassSelected(app.timesheet.EntityService.getEntityClasses().get(0));
        wizard.restart().resume();
        idle();
        assertTrue(screen(wizard.get()).contains("Harbour Bridge"));
    }

    @Test
    public void overheadTabAddsAnOverheadItemAndSearchFiltersBothTabs() {
        NavRootActivity activity = signedIn();
        TimeItemCreateActivity create = openCreate(activity);
        create.findViewById(R.id.view_tabs_chooser_tab_2).performClick();
        idle();
        // The second tab lists overhead items, and its search bar filters this tab as well: hol
        // keeps Holiday and drops Training.
        assertTrue(screen(create).containsAll(Arrays.asList("Training", "Holiday")));
        SearchView search = create.findViewById(R.id.pti_search_bar);
        search.setQuery("hol", false);
        idle();
        assertFalse(screen(create).contains("Training"));
        clickRow(create, "Holiday");
        saveDetails(create, "8");
        resumeLauncher();
        assertTrue(screen(activity).contains("Holiday"));
    }
}
