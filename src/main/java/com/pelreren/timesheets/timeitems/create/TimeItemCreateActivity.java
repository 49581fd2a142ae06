/*
 * Guides the user to a new time item for a given date and hands it to TimeItemDetailsActivity. The
 * activity starts with PopularTimeItemsFragment. The "more" toolbar item opens a chain of pickers:
 * class, entity, an optional workstage, then an analysis fragment. Each selection callback writes
 * ids into the single work-in-progress timeItem. Choosing a category or a history record launches
 * the details screen for a result, and a successful save there closes this activity as well. The
 * item is created in onCreate on a fresh start; otherwise it is restored in onRestoreInstanceState
 * from the XML written in onSaveInstanceState.
 */
package com.pelreren.timesheets.timeitems.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.UnionApplication;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityClass;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.TimeItemHistoryRecord;
import com.pelreren.timesheets.models.User;
import com.pelreren.timesheets.timeitems.TimeItemDetailsActivity;

import java.io.StringWriter;
import java.util.Date;

import app.entityselect.ClassPickerFragment;
import app.entityselect.ClassSelectListener;
import app.entityselect.EntityPickerFragment;
import app.entityselect.EntitySelectListener;
import app.entityselect.WorkstagePickerFragment;
import app.entityselect.WorkstageSelectListener;
import app.api.ApiClient;
import app.timesheet.EntityService;
import app.timesheet.ExpenseManager;
import app.timesheet.SessionManager;
import app.timesheet.TimesheetUtils;
import app.ui.FragmentHostActivity;
import app.ui.Logger;
import timesheets.analysis.AnalysisFragment;

import org.simpleframework.xml.Serializer;

public class TimeItemCreateActivity extends FragmentHostActivity implements ClassSelectListener, EntitySelectListener, ModeListener, WorkstageSelectListener {

    /**
     * Built from the package name when the class loads, so the application context must already
     * exist by then.
     */
    public static final String EXTRA_DATE_FOR_TIME_ITEM = UnionApplication.getAppContext().getPackageName() + ".dateForTimeItem";

    /**
     * onActivityResult matches this value through the literal 184.
     */
    private final int requestCode = 184;

    private TimeItem timeItem;

    @Override
    public void onEntitySelected(Entity e) {
        // A new entity invalidates any workstage and category picked for the previous one.
        getTimeItem().setEntityId(e.getGlobalID());
        getTimeItem().setWorkstageId(null);
        getTimeItem().setCategoryId(null);
        User user = SessionManager.getCurrentUser();
        // The workstage picker is offered only when the user has workstages enabled and the
        // entity's class is active. The picker is also told whether a workstage is mandatory.
        if (user != null && user.isWorkstagesEnabled() && EntityService.isEntityClassActive(e)) {
            //this entity can have workstages, so let's show the workstage picker next
            addFragment(WorkstagePickerFragment.newInstance(e, user.isWorkstageMandatory()));
        } else {
            //this entity cannot have workstages, so let's skip the workstage picker
            Fragment f = AnalysisFragment.newInstance("" + e.getClassID(), e.getName(), null);
            addFragment(f);
        }
    }

    @Override
    public void onWorkstageSelected(Entity ws) {
        getTimeItem().setCategoryId(null);
        // A null workstage means none was chosen, so the analysis step uses the entity stored by
        // onEntitySelected.
        if (ws != null) {
            Entity entity = ExpenseManager.getEntity(ws.getPrimeEntityID());
            getTimeItem().setWorkstageId(ws.getGlobalID());

            // The third argument labels the workstage as its abbreviation, a dash and its short
            // name, e.g. "WS1 - Design".
            Fragment f = AnalysisFragment.newInstance("" + entity.getClassID(), entity.getName(), ws.getAbbreviation() + " - " + ws.getShortName());
            addFragment(f);
        } else {
            Entity entity = ExpenseManager.getEntity(getTimeItem().getEntityId());
            Fragment f = AnalysisFragment.newInstance("" + entity.getClassID(), entity.getName(), null);
            addFragment(f);
        }
    }

    @Override
    public void onCategorySelected(TimeItemCategory category) {
        TimeItem ti = getTimeItem();
        // Any entity and workstage chosen earlier stay on the item alongside the new category.
        ti.setCategoryId(category.getGlobalId());
        launchDetails(ti);
    }

    @Override
    public void onHistorySelected(TimeItemHistoryRecord history) {
        TimeItem ti = getTimeItem();
        // A history record supplies all three ids, replacing whatever the pickers had set.
        ti.setCategoryId(history.getCategoryId());
        ti.setEntityId(history.getEntityId());
        ti.setWorkstageId(history.getWorkstageId());
        launchDetails(ti);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 184:
                // Only a successful save in TimeItemDetailsActivity returns RESULT_FIRST_USER + 1.
                // Backing out of that screen leaves this one open.
                if (resultCode == Activity.RESULT_FIRST_USER + 1) {
                    finish();
                }
                break;
        }
    }

    public static Intent createIntent(long forDate) {
        Intent i = new Intent(UnionApplication.getAppContext(), TimeItemCreateActivity.class);
        i.putExtra(EXTRA_DATE_FOR_TIME_ITEM, forDate);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_item_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // The "more" item is visible only on the first screen, i.e. while the back stack
                // is empty.
                toolbar.getMenu().findItem(R.id.pti_more).setVisible(count == 0);
            }
        });

        // On re-creation the fragment manager restores the fragments, and onRestoreInstanceState
        // restores the item.
        if (savedInstanceState == null) {
            Fragment f = new PopularTimeItemsFragment();
            replaceFragment(f);

            // Without the extra, the current time is used as the item's date.
            long forDate = getIntent().getLongExtra(EXTRA_DATE_FOR_TIME_ITEM, new Date().getTime());
            timeItem = TimesheetUtils.createTimeItem();
            timeItem.setDate(new Date(forDate));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_popular_time_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.pti_more:
                // Starts the picker chain at the class picker; onClassSelected continues it with
                // the entity picker.
                super.addFragment(ClassPickerFragment.newInstance(false, "Time Item Type"));
                break;


            default:
                return false;
        }
        return true;
    }

    @Override
    public void onClassSelected(EntityClass entityClass) {
        super.addFragment(EntityPickerFragment.newInstance(entityClass));
    }

    @Override
    protected int getContainerId() {
        return R.id.tic_frag_container;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            String strTimeItem = savedInstanceState.getString("workInProgressTimeItem");
            // If reading fails, the error is logged and a new item for the intent's date is
            // started, as onCreate does.
            timeItem = ApiClient.getSerializer().read(TimeItem.class, strTimeItem);
        } catch (Exception e) {
            Logger.debug("Error retrieving workInProgress timeItem", e);
            timeItem = TimesheetUtils.createTimeItem();
            timeItem.setDate(new Date(getIntent().getLongExtra(EXTRA_DATE_FOR_TIME_ITEM, new Date().getTime())));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A failure here is only logged, so no work-in-progress item is written to the bundle.
        try {
            Serializer serializer = ApiClient.getSerializer();
            StringWriter sw = new StringWriter();
            serializer.write(timeItem, sw);
            outState.putString("workInProgressTimeItem", sw.toString());
        } catch (Exception e) {
            Logger.debug("Error saving the workInProgress timeItem", e);
        }
    }

    @Override
    public void onModeChanged(TimeItemsAdapter.ItemMode mode) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // "More" is enabled only on the history tab and disabled on the categories tab.
        boolean enable = mode == TimeItemsAdapter.ItemMode.PROJECT_ITEMS;
        toolbar.getMenu().findItem(R.id.pti_more).setEnabled(enable);
    }

    public TimeItem getTimeItem() {
        return timeItem;
    }

    private void launchDetails(TimeItem timeItem) {
        // The item is serialized into the intent, so the details screen works on its own
        // deserialized object, and edits there do not change this activity's timeItem.
        startActivityForResult(TimeItemDetailsActivity.createIntent(timeItem), requestCode);
    }
}
