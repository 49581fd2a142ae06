/*
 * Shows one week of the user's timesheet: a week header with hours per day, a list of the selected
 * day's time items, and a last-sync label. onCreateView picks the starting day and builds the
 * list. Resume, week navigation, item actions and sync all end in refreshWeek or refresh, which
 * redraw the header through updateWeekHeader and rebind the day's rows through bindDay and
 * buildRows into TimeItemAdapter. The fields weekStart and selectedDay are the state all of these
 * read and move. When a week is not one of the open-period start dates, navigation snaps both
 * fields to a period start.
 */
package app.timesheet.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.Period;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.timeitems.TimeItemDetailsActivity;
import com.pelreren.timesheets.timeitems.create.TimeItemCreateActivity;
import com.pelreren.timesheets.views.TimeItemWeekHeaderSwitcher;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.ErrorCallback;
import db.Database;
import app.settings.SettingsHelper;
import app.timesheet.SessionManager;
import app.timesheet.SyncHelper;
import app.timesheet.TimesheetUtils;
import app.ui.FragmentHostActivity;

import retrofit.client.Response;

import static app.ui.Logger.LOCALE;

/**
 * Fragment hosting the week view; the lint suppression covers the literal strings it builds and
 * sets on TextViews, such as the hour totals and the "Last sync" label.
 */
@SuppressLint("SetTextI18n")
public class TimeItemsFragment extends Fragment implements NavRootActivity.NavTitleProvider {

    /**
     * Only assigned when onCreateView inflates the list layout; on the no-periods layout it stays
     * null.
     */
    private TimeItemWeekHeaderSwitcher weekHeader;
    /**
     * Millisecond time of the day whose items are listed; the add button creates new items for
     * this day.
     */
    private long selectedDay;
    /**
     * Keys are built per day in buildRows, so each day's groups keep their own state for as long
     * as this fragment instance lives.
     */
    private Map<String, Boolean> expandedGroups = new HashMap<>();
    /**
     * Starts as the current time, not a week boundary; updateWeekHeader rolls it back to the first
     * day of its week.
     */
    private long weekStart;

    /**
     * Drag directions are 0, so rows can't be reordered; only a left swipe is handled.
     */
    ItemTouchHelper.SimpleCallback swipeCallback= new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Moving rows is never allowed, so the adapter's order is left untouched.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            // Header rows can't start a swipe because getMovementFlags gives them no flags, so
            // only item rows reach this branch.
            if (viewHolder instanceof TimeItemViewHolder) {
                TimeItem item = ((TimeItemViewHolder) viewHolder).item;
                // deleteItem refreshes the list before the snackbar appears, so the row is already
                // gone when the undo is offered.
                deleteItem(item);

                Snackbar.make(getView(), "Item deleted",Snackbar.LENGTH_LONG).setAction(
                        "UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Undo hands the same TimeItem object to saveDraftTimeItem through
                                // undoDelete, which refreshes the list again.
                                undoDelete(item);
                            }
                        }
                ).show();

            }
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder) {
            // Headers return 0 so they can't be swiped; item rows allow only a left swipe.
            if (viewHolder instanceof TimeItemViewHolder)
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            else return 0;
        }
    };

    /**
     * Guarantees a non-null arguments bundle; newInstance replaces it with one carrying the week
     * start.
     */
    public TimeItemsFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with IllegalArgumentException when the host activity is not a
        // FragmentHostActivity.
        Preconditions.checkArgument(getActivity() instanceof FragmentHostActivity);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The chevron icons are drawn in code as white Font Awesome drawables at action-bar size,
        // replacing whatever icons the menu resource sets.
        inflater.inflate(R.menu.frag_time_items, menu);

        menu.findItem(R.id.time_items_next_week)
                .setIcon(new IconDrawable(getContext(), FontAwesomeIcons.fa_chevron_right).color(Color.WHITE).actionBarSize());
        menu.findItem(R.id.time_items_previous_week)
                .setIcon(new IconDrawable(getContext(), FontAwesomeIcons.fa_chevron_left).color(Color.WHITE).actionBarSize());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no open-period start dates, a placeholder layout is shown and no header, list or
        // swipe handling is set up; the week menu is still shown.
        if (Period.getStartDates().size() == 0){
            final View view = inflater.inflate(R.layout.no_current_periods, container, false);
            setHasOptionsMenu(true);
            return view;}
        else{
        final View view = inflater.inflate(R.layout.frag_time_items, container, false);
        setHasOptionsMenu(true);

        // The current time is the first candidate; if it isn't a listed period start, selectedDay
        // moves to the next one.
        weekStart = TimesheetUtils.getCurrentTime();
        weekHeader = (TimeItemWeekHeaderSwitcher) view.findViewById(R.id.timesheet_week_header);
        List<Date> openPeriodStart = Period.getStartDates();

        weekHeader.setTimeItemsFrag(this);
        if (isOutsidePeriods(weekStart)){
                             // nextPeriodStart returns the start that follows the current time in
                             // the open-period list, or the last start if none follows.
                             selectedDay = nextPeriodStart(weekStart, openPeriodStart);

                         }
        else{
        selectedDay = weekStart;}

        view.findViewById(R.id.timesheet_add_new_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New items are created for whichever day is selected when the button is tapped.
                startActivity(TimeItemCreateActivity.createIntent(selectedDay));
            }
        });

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.timesheet_time_item_entries);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        // Fixed size lets the RecyclerView skip re-measuring itself when rows change.
        rv.setHasFixedSize(true);
        TimeItemAdapter adapter = new TimeItemAdapter(this);
        rv.setAdapter(adapter);

        RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration();
        rv.addItemDecoration(itemDecoration);

        RecyclerView.ItemDecoration topSpacing = new TopSpacingDecoration();
        rv.addItemDecoration(topSpacing);

        // Connects swipeCallback so a left swipe on an item row triggers the delete and undo flow.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(rv);


        return view;}
    }

    /**
     * The week start is stored under "startOfWeek" in the arguments bundle.
     */
    public static TimeItemsFragment newInstance(long startOfWeek) {
        final TimeItemsFragment fragment = new TimeItemsFragment();

        Bundle args = new Bundle();
        args.putLong("startOfWeek", startOfWeek);
        fragment.setArguments(args);

        return fragment;
    }

    public static TimeItemsFragment newCurrentWeekInstance() {
        // Builds an instance for the week that contains the current time.
        return newInstance(TimesheetUtils.getCurrentWeekStart());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two chevron items step the view back or forward by one week.
        switch (item.getItemId()) {
            case R.id.time_items_previous_week:
                showPreviousWeek();
                return true;
            case R.id.time_items_next_week:
                showNextWeek();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Without a view there is nothing to refresh.
        if (getView() == null) return;
        // On the placeholder layout there is no header or list to update.
        if (Period.getStartDates().size() == 0){
            View noPeriods = getView().findViewById(R.id.no_current_periods);
        }

        else{

        // NONE redraws without a slide animation, and selectDay true makes the header highlight
        // selectedDay, so changes made in other screens show on return.
        refreshWeek(TimeItemWeekHeaderSwitcher.SlideDirection.NONE,true);

        final View view = getView();
        // The sync label is refreshed each time the fragment resumes, picking up pending items
        // added meanwhile.
        updateSyncLabel(view);}
    }

    /**
     * dayIndex is an offset from weekStart; for example, 2 means two days after weekStart.
     */
    public void selectDay(int dayIndex) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(weekStart);
        calendar.add(Calendar.DATE, dayIndex);


        // Days outside an open period can't be selected: the list stays on the previous
        // selectedDay and a snackbar explains why.
        if (TimesheetUtils.isDateInPeriod(calendar.getTimeInMillis())) {
            bindDay(calendar.getTimeInMillis());
            selectedDay = calendar.getTimeInMillis();
        } else{
            bindDay(selectedDay);
            Snackbar.make(getView(), "A timesheet has already been submitted for this day", Snackbar.LENGTH_SHORT).show();}

    }

    /**
     * Sums the week's hours, normalizes weekStart, drives the header animation and writes the
     * totals into the action bar title.
     */
    private void updateWeekHeader(TimeItemWeekHeaderSwitcher.SlideDirection direction, boolean selectDay) {

        int selectedIndex = 0;
        // Example: if weekStart is the fourth day of its week, the index is 3 and weekStart moves
        // back three days to the week's first day, with index 3 kept as the highlight.
        if (weekStart != TimesheetUtils.getWeekStart(weekStart)) {
            selectedIndex = TimesheetUtils.getDayOfWeekIndex(weekStart);
            weekStart = TimesheetUtils.getDateDaysBefore(weekStart, selectedIndex);
        }

        // At or before the first open period's start, the highlight goes to today's position in
        // the week instead.
        selectedIndex = weekStart <= SessionManager.getCurrentUser().getFirstOpenPeriod().getTime() ?
                TimesheetUtils.getCurrentDayOfWeekIndex() : selectedIndex;

        // One list of items per day, indexed 0 to 6 from weekStart.
        List<List<TimeItem>> weekTimeItems = TimesheetUtils.getWeekTimeItems(weekStart);
        float weekTotal = 0;
        float overtimeTotal = 0;
        float[] timeItemPerDay = new float[7];


        for (int i = 0; i < 7; i++) {
            List<TimeItem> items = weekTimeItems.get(i);

            timeItemPerDay[i] = 0;
            for (TimeItem ti : items) {
                // The week title counts basic and overtime hours apart, while each day's bar sums
                // both; an item with 7.5 basic and 1 overtime adds 7.5, 1 and 8.5 to these totals.
                weekTotal += ti.getTimeOnBasicRate();
                overtimeTotal += ti.getTimeOnOvertime();
                timeItemPerDay[i] += ti.getTimeOnBasicRate() + ti.getTimeOnOvertime();
            }
        }

        // When selectDay is true, the highlight follows selectedDay; otherwise it uses the index
        // worked out above and weekStart is passed as the reference day.
        if (selectDay){
           selectedIndex = TimesheetUtils.getDayOfWeekIndex(selectedDay);
           weekHeader.animateToWeek(timeItemPerDay, selectedIndex, direction, selectedDay);
        }
        else weekHeader.animateToWeek(timeItemPerDay, selectedIndex, direction, weekStart);

        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            // Shows "basic/overtime hrs" with two decimals when any overtime exists, otherwise
            // only the basic total, such as "37.50 hrs".
            String tot = overtimeTotal > 0 ?

                    String.format(Locale.getDefault(), "%.2f/%.2f hrs", weekTotal, overtimeTotal)
                    : String.format(Locale.getDefault(), "%.2f hrs", weekTotal);

            ab.setTitle(tot);
            // Subtitle is the "w/c" week label from getNavTitle.
            ab.setSubtitle(getNavTitle());
        }
    }

    /**
     * Shows the given day's date and rows without changing selectedDay; callers decide whether the
     * day becomes the selection.
     */
    private void bindDay(long day) {
        if (getView() == null) return;

        final TextView currentDay = getView().findViewById(R.id.timesheet_current_day);
        // Formats the date as full weekday, two-digit day, full month name and four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy", LOCALE);
        currentDay.setText(sdf.format(new Date(day)));

        final RecyclerView rv = getView().findViewById(R.id.timesheet_time_item_entries);
        // The adapter was set as a TimeItemAdapter in onCreateView, so the cast matches.
        TimeItemAdapter adapter = (TimeItemAdapter) rv.getAdapter();

        adapter.setRows(buildRows (day));
    }

    /**
     * Used by resume and by week navigation, with the slide direction passed through to the header
     * animation.
     */
    private void refreshWeek (TimeItemWeekHeaderSwitcher.SlideDirection direction, boolean selectDay) {
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(getNavTitle());
        }

        // Passes selectDay through: resume highlights selectedDay, while navigation highlights
        // from weekStart.
        if (selectDay){
        updateWeekHeader(direction, true);}
        else {updateWeekHeader(direction, false);}

        bindDay(selectedDay);

    }

    /**
     * Used after data changes such as delete, undo, copy and sync. It passes null as the slide
     * direction and refreshes the sync label, since pending items may have changed.
     */
    private void refresh() {
        updateWeekHeader(null,true);
        bindDay(selectedDay);
        updateSyncLabel(getView());
    }


    /**
     * In grouped mode, rows are a header plus items for "project" and then "overhead"; any other
     * key from the grouping map gets no rows. Otherwise every item becomes one plain row.
     */
    private List<TimeItemRow> buildRows(long day) {
        List<TimeItem> timeItems = TimesheetUtils.getTimeItemsOn(day);

        List<TimeItemRow> rows = new ArrayList<>();
        if (SettingsHelper.isGroupedTimeItems()) {
            Map<String, List<TimeItem>> groupedByCategory = TimesheetUtils.groupTimeItemsByType(timeItems);
            List<TimeItem> projectItems = groupedByCategory.get("project");
            List<TimeItem> overHeadsItems = groupedByCategory.get("overhead");

            // The day's millisecond value in each key keeps group states apart from one day to the
            // next.
            String approvedKey = "project+" + day;
            String overheadKey = "overhead+" + day;

            // Project items come before overhead items; a group with no items gets no header at
            // all.
            addGroup(rows, projectItems, approvedKey, "Time Items");

            addGroup(rows, overHeadsItems, overheadKey, "Overhead Items");
        } else {
            // Non-grouped mode has no headers, so expandedGroups plays no part here.
            rows.addAll(toTimeItemRows(timeItems));
        }

        return rows;
    }

    private List<TimeItemRow> toTimeItemRows(List<TimeItem> timeItems) {
        List<TimeItemRow> result = new ArrayList<>();

        for (TimeItem t : timeItems) {
            result.add(new TimeItemRow(t));
        }

        return result;
    }

    // A stored value of true means the group is collapsed; its items are only added while it is not.
    private void addGroup(List<TimeItemRow> rows, List<TimeItem> items, String key, String title) {
        // A missing or empty list from the grouping map adds nothing, not even a header.
        if (items == null || items.size() == 0) return;

        List<TimeItemRow> additionalRows = toTimeItemRows(items);
        // The default false means a group shows its items until it is first toggled.
        boolean expandedProduct = isGroupExpanded(key, false);

        // The header's flag is the inverse of the stored value, so its chevron points down while
        // the items are listed.
        rows.add(new TimeItemRow(key, title, !expandedProduct));
        if (!expandedProduct) {
            rows.addAll(additionalRows);
        }
    }

    /**
     * Falls back to defaultVal when the key has never been toggled.
     */
    private boolean isGroupExpanded(String group, boolean defaultVal) {
        Boolean value = expandedGroups.get(group);
        return value == null ? defaultVal : value;
    }

    /**
     * Flips the stored flag for the header's key and rebinds the selected day. For example, a key
     * that was never toggled reads false, stores true, and the group collapses on the rebind.
     */
    private void toggleGroup(TimeItemRow row) {
        String key = row.getKey();
        expandedGroups.put(key, !isGroupExpanded(key, false));

        bindDay(selectedDay);
    }

    /**
     * Re-saves the swiped item through saveDraftTimeItem and returns that call's result after
     * refreshing.
     */
    private boolean undoDelete(TimeItem timeItem) {
        boolean result = TimesheetUtils.saveDraftTimeItem(timeItem);
        refresh();
        return result;
    }

    /**
     * Runs when a row is swiped: passes the item to submitTimeItem, refreshes, and returns the
     * call's result.
     */
    private boolean deleteItem(TimeItem timeItem) {
        boolean result = TimesheetUtils.submitTimeItem(timeItem);
        refresh();
        return result;
    }

    /**
     * Opened by a long press on an item row; "Weekdays" copies the item across the current week
     * and "Specific Day" opens a picker of the other six weekdays.
     */
    private void showItemActions(final TimeItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Copy Time Item To...")
                .setItems(new String[] { "Weekdays", "Specific Day" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { // do copy to weekdays

                            // A week that is not an open-period start is first moved to the next
                            // start, and this also changes the fragment's weekStart for later
                            // redraws.
                            if (isOutsidePeriods(weekStart)){
                                weekStart = nextPeriodStart(weekStart, Period.getStartDates());}

                            TimesheetUtils.copyTimeItemToWeek(item, weekStart, selectedDay);
                            refresh();

                        } else if (which == 1) { // do copy to specific day
                            showCopyDayPicker(item);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Lists the six weekdays other than the item's own. Picker positions map to Calendar
     * DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday.
     */
    private void showCopyDayPicker(final TimeItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());

        int[] daysOfWeek = new int[6];
        String[] daysOfWeekStr = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
        final int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        int currentDayOfWeekIdx = 0;
        // Example: for an item on a Wednesday, DAY_OF_WEEK is 4 and the array becomes 1, 2, 3, 5,
        // 6, 7.
        for (int i = 1; i <= 7; i++) {
            if (i == currentDayOfWeek) continue;

            daysOfWeek[currentDayOfWeekIdx] = i;
            currentDayOfWeekIdx++;
        }

        String []day = new String[6];
        for (int i = 0; i < 6; i++) {
            // Subtracts 1 because Calendar weekday values start at 1 while the name array starts
            // at 0.
            day[i] = daysOfWeekStr[daysOfWeek[i] - 1];
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("Choose a day")
                .setItems(day, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, so it maps back to the Calendar weekday
                        // stored at that index.
                        copyItemToDay(item, daysOfWeek[which]);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The target day is found in the week starting at weekStart, not in the week of the item's own
     * date.
     */
    private void copyItemToDay(TimeItem item, int dayOfWeek) {
        TimesheetUtils.applyToWeekday(item, weekStart, dayOfWeek);
        refresh();
    }

    private void openItemDetails(TimeItem item) {
        startActivity(TimeItemDetailsActivity.createIntent(item));
    }

    /**
     * Shows a non-cancelable spinner until the sync callback runs. Success refreshes the screen
     * and dismisses the spinner; an error hands the dialog to SyncHelper.showSyncError.
     */
    private void syncNow() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Performing manual sync");
        progressDialog.setCancelable(false);
        progressDialog.show();

        SyncHelper.sync(new ErrorCallback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // The fragment may have been detached while the sync ran; refresh and the snackbar
                // need both the activity and the view.
                if (getActivity() == null || getView() == null) return;

                // A sync can change the open periods, so the week is checked again and both
                // weekStart and selectedDay move to the next start when needed.
                if (isOutsidePeriods(weekStart)) {
                    List<Date> openPeriodStart = Period.getStartDates();
                    weekStart = nextPeriodStart(weekStart, openPeriodStart);
                    selectedDay = weekStart;

                }
                refresh();
                progressDialog.dismiss();
                Snackbar.make(getView(), "Sync complete!", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                SyncHelper.showSyncError(TimeItemsFragment.this, progressDialog, errorMessage);
            }
        });
    }

    /**
     * Orange marks pending unsynced items and gray marks none. Each call sets a fresh click
     * listener that asks for confirmation before running syncNow.
     */
    private void updateSyncLabel(View view) {
        TextView timesheetLastSync = (TextView) view.findViewById(R.id.timesheet_last_sync_time);
        timesheetLastSync.setText("Last sync: " + SyncHelper.formatLastSync());

        if (SyncHelper.hasPendingItems()) {
            timesheetLastSync.setTextColor(getResources().getColor(R.color.sync_orange));
        } else {
            timesheetLastSync.setTextColor(getResources().getColor(R.color.no_sync_gray));
        }

        timesheetLastSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setMessage("Would you like to sync?")
                        .setTitle("Sync")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                syncNow();
                            }
                        }).show();
            }
        });
    }

    /**
     * Moves forward one week when isNextPeriodWeek allows it. When the new week is not an
     * open-period start, both fields jump to the next start; otherwise the new week's first day
     * becomes selected.
     */
    public void showNextWeek() {
          if (TimesheetUtils.isNextPeriodWeek(weekStart)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(weekStart);
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            weekStart = calendar.getTimeInMillis();
            if (isOutsidePeriods(weekStart)){
                List<Date> openPeriodStart = Period.getStartDates();

                List<Date> mywk;

                // With no period start dates, the candidate weeks are built from the user's first
                // and last open periods instead.
                if (openPeriodStart.size() == 0) mywk= TimesheetUtils.buildPeriodWeeks(SessionManager.getCurrentUser().getFirstOpenPeriod().getTime(),
                                  SessionManager.getCurrentUser().getLastOpenPeriod().getTime());

                else mywk = openPeriodStart;
                selectedDay = nextPeriodStart(weekStart, mywk);
                weekStart = selectedDay;

            }
            else {selectedDay = weekStart;  }


            // false makes the header highlight from weekStart rather than from selectedDay.
            refreshWeek(TimeItemWeekHeaderSwitcher.SlideDirection.NEXT, false);
        } else {
            Snackbar.make(getView(), "Can't view future weeks", Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns false only when the exact millisecond value is in the list, because Date equality
     * compares milliseconds; a time of day that differs from a listed start counts as outside.
     */
    public boolean isOutsidePeriods(long startOfWeek){
        boolean outside=true;
        Date wkstart = new Date(startOfWeek);
        List<Date> openPeriodStart = Period.getStartDates();

        List<Date> mywk;

        // Same fallback as in the navigation methods: weeks built from the first to the last open
        // period when Period lists no start dates.
        if (openPeriodStart.size() == 0) mywk= TimesheetUtils.buildPeriodWeeks(SessionManager.getCurrentUser().getFirstOpenPeriod().getTime(),
                    SessionManager.getCurrentUser().getLastOpenPeriod().getTime());

        else mywk = openPeriodStart;

        if (mywk.contains(wkstart)) {outside = false;}

        return outside;
    }

    /**
     * Finds the start that should follow enteredWeek. A listed value returns the entry after it;
     * otherwise the scan relies on dates being in ascending order. With starts A, B and C, a time
     * before A gives A, one between A and B gives B, and one after C gives C. An empty list skips
     * the loop and returns 0.
     */
    public long nextPeriodStart(long enteredWeek, List<Date> dates){

        Date nw = new Date(enteredWeek);
        long myEnteredDate = 0;

        if (dates.contains(nw)) {
            myEnteredDate = dates.get(dates.indexOf(nw) + 1).getTime();
        }
        else{
            for (int j = 0; j < dates.size(); j++){
                if (nw.before(dates.get(0))){
                    myEnteredDate = dates.get(0).getTime();
                    break;
                }
                // After the last start there is no next one: the last period holds the week.
                if (j + 1 == dates.size()) {
                    myEnteredDate = dates.get(j).getTime();
                    break;
                }
                if (nw.after(dates.get(j)) && nw.before(dates.get(j + 1))) {
                    myEnteredDate = dates.get(j + 1).getTime();
                    break;
                }
            }

        }
        return myEnteredDate;
    }

/**
 * Mirrors nextPeriodStart for backward steps: a listed value returns the entry before it. For a
 * value between two starts, the later one is used when it is less than a week away; for example,
 * three days before B gives B, and ten days before B gives A.
 */
public long previousPeriodStart(long enteredWeek, List<Date> dates){

    Date nw = new Date(enteredWeek);
    long myEnteredDate = 0;

    if (dates.contains(nw)) {
        myEnteredDate = dates.get(dates.indexOf(nw) - 1).getTime();
    }

    else{
        for (int j = 0; j < dates.size(); j++){
            if (nw.before(dates.get(0))){
                myEnteredDate = dates.get(0).getTime();
                break;
            }
            // After the last start, the last start is the one before.
            if (j + 1 == dates.size()) {
                myEnteredDate = dates.get(j).getTime();
                break;
            }
            if (nw.after(dates.get(j)) && nw.before(dates.get(j + 1))) {
                // DateUtils.WEEK_IN_MILLIS is seven days in milliseconds, so this tests whether
                // the next start falls within the stepped-back week.
                if (((dates.get(j + 1).getTime()) - enteredWeek) < DateUtils.WEEK_IN_MILLIS) {
                    myEnteredDate = dates.get(j + 1).getTime();
                }
                else {
                    myEnteredDate = dates.get(j).getTime();
                }

                break;
            }
        }
    }

    return myEnteredDate;

    }


    /**
     * Steps back one week while isUpcomingDate allows it. When the earlier week is not an
     * open-period start, both fields snap to previousPeriodStart; otherwise selectedDay also moves
     * back seven days and keeps its weekday.
     */
    public void showPreviousWeek() {
        if (TimesheetUtils.isUpcomingDate(weekStart)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(weekStart);
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            weekStart = calendar.getTimeInMillis();

            if (isOutsidePeriods(weekStart)){
                List<Date> openPeriodStart = Period.getStartDates();

                List<Date> mywk;

                if (openPeriodStart.size() == 0) mywk= TimesheetUtils.buildPeriodWeeks(SessionManager.getCurrentUser().getFirstOpenPeriod().getTime(),
                        SessionManager.getCurrentUser().getLastOpenPeriod().getTime());

                else mywk = openPeriodStart;
                selectedDay =  previousPeriodStart(weekStart, mywk);
                weekStart = selectedDay;

            }

            else{
            // Reuses the same Calendar, reset to selectedDay, so the selection moves by exactly
            // seven days as the week did.
            calendar.setTimeInMillis(selectedDay);
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            selectedDay = calendar.getTimeInMillis();}

            refreshWeek(TimeItemWeekHeaderSwitcher.SlideDirection.PREVIOUS, false);
        } else {
            Snackbar.make(getView(), "Already showing first open period.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the field as is; it sits on a week's first day only after updateWeekHeader has run.
     */
    public long getWeekStart() {
        return weekStart;
    }

    /**
     * Without period start dates, the title is a fixed label. Otherwise it is "w/c" plus the first
     * day of weekStart's week as day, short month and year, worked out without changing weekStart.
     */
    @Override
    public String getNavTitle() {

        if (Period.getStartDates().size() == 0)
             return "Time Items";
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", LOCALE);
        int dayWeekStart = TimesheetUtils.getDayOfWeekIndex(weekStart);
        long start = TimesheetUtils.getDateDaysBefore(weekStart, dayWeekStart);

        return "w/c " + sdf.format(new Date(start));
    }

    /**
     * One list entry: an item row when it wraps a TimeItem, or a group header with a key, a title
     * and a display state when the item is null.
     */
    public static class TimeItemRow {
        private TimeItem item;
        private String key;
        private String title;
        private boolean expanded;

        /**
         * Item rows leave key and title null; isHeader tells the two kinds apart by the null item.
         */
        TimeItemRow(TimeItem item) {
            this.item = item;
        }

        /**
         * expanded is a display flag for the chevron, already inverted from the value stored in
         * expandedGroups.
         */
        TimeItemRow(String key, String title, boolean expanded) {
            this.key = key;
            this.title = title;
            this.expanded = expanded;
        }

        String getKey() {
            return key;
        }

        public TimeItem getItem() {
            return item;
        }

        public String getTitle() {
            return title;
        }

        boolean isHeader() {
            return item == null;
        }

        boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Listeners are set once in the constructor and read the item field when clicked, so after
     * bind swaps the item they act on the current one.
     */
    private static class TimeItemViewHolder extends RecyclerView.ViewHolder {
        private final TimeItemsFragment fragment;

        private IconTextView icon;
        private final TextView title;
        private final TextView subtitle;
        private final TextView subtitle2;
        private final TextView hourCount;
        private TimeItem item;

        TimeItemViewHolder(View itemView, TimeItemsFragment fragment) {
            super(itemView);

            icon = itemView.findViewById(R.id.time_item_icon);
            title = itemView.findViewById(R.id.time_item_title);
            subtitle = itemView.findViewById(R.id.time_item_subtitle);
            subtitle2 = itemView.findViewById(R.id.time_item_subtitle2);
            hourCount = itemView.findViewById(R.id.time_item_hour_count);

            this.fragment = fragment;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the details screen for whatever item the holder shows at click time.
                    fragment.openItemDetails(item);
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no ordinary click follows it.
                    TimeItemViewHolder.this.fragment.showItemActions(item);
                    return true;
                }
            }

            );

        }

        /**
         * Hides the view for null or empty text so blank lines take up no space, and shows it
         * again on recycled rows that have text.
         */
        private void setOptionalText(TextView textView, String text) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        void bind(TimeItem ti) {
            this.item = ti;

            // The category decides the layout; an item whose category id finds no record is shown
            // as "Error" with only its hours.
            final TimeItemCategory category = Database.findById(TimeItemCategory.class, ti.getCategoryId());
            if (category == null) {
                title.setText("Error");
                // Nothing of a recycled row's earlier item stays shown.
                subtitle.setVisibility(View.GONE);
                subtitle2.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                hourCount.setText(ti.getTimeDisplay());
                return;
            }

            // Overhead items show the category name with a fixed "Overheads" subtitle and no
            // second subtitle.
            if (category.isOverhead()) {
                title.setText(category.getName());
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText("Overheads");
                subtitle2.setVisibility(View.GONE);
            } else {
                // Project items without an entity name show "None" as the title.
                if (TextUtils.isEmpty(ti.getEntityName())) {title.setText("None");}
                else{ title.setText(ti.getEntityName());}

                setOptionalText(subtitle, ti.getWorkstageName());
                setOptionalText(subtitle2, ti.getCategoryName());
            }

            // The icon is visible only when the item has basic-rate notes.
            if (TextUtils.isEmpty(ti.getNotesOnBasicRate())) {
                icon.setVisibility(View.GONE);
            }
            else{icon.setVisibility(View.VISIBLE);}

            hourCount.setText(ti.getTimeDisplay());
        }

    }

    /**
     * Group header row; the chevron text uses Iconify's {fa-...} markup, which IconTextView
     * renders as an icon.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private IconTextView chevron;
        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_time_item_header_title);
            chevron = itemView.findViewById(R.id.row_time_item_header_chevron);
        }

        void setExpanded(boolean expanded) {
            // Down while the group's items are listed, right while they are collapsed.
            chevron.setText(expanded ? "{fa-chevron-down}" : "{fa-chevron-right}");
        }

        public void setTitle(String t) {
            title.setText(t);
        }

    }

    /**
     * Shows TimeItemRow entries as either item or header views. setRows replaces the whole list,
     * and each header row routes taps back to the fragment's toggleGroup.
     */
    private static class TimeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_HEADER = 1;

        List<TimeItemRow> rows;
        private TimeItemsFragment fragment;

        TimeItemAdapter(TimeItemsFragment fragment) {
            // Stable ids let the RecyclerView match rows across full reloads; headers use their
            // position and items the hash of their global id.
            setHasStableIds(true);
            rows = new ArrayList<>();
            this.fragment = fragment;
        }

        void setRows(List<TimeItemRow> rows) {
            // Keeps the given list rather than copying it and redraws every row.
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            if (rows.get(position).isHeader()) {
                return position;
            }

            final TimeItem timeItem = rows.get(position).getItem();
            // The int hash code is widened to long for the stable id.
            return timeItem.getGlobalId().hashCode();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final TimeItemRow row = rows.get(position);

            if (row.isHeader()) {
                if (holder instanceof HeaderViewHolder) {

                    final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.setTitle(row.getTitle());
                    headerViewHolder.setExpanded(row.isExpanded());
                    // The listener is replaced on each bind so it captures the row now at this
                    // position.
                    headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.toggleGroup(row);
                        }
                    });
                }

            } else {
                if (holder instanceof TimeItemViewHolder) {
                    ((TimeItemViewHolder) holder).bind(rows.get(position).getItem());
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates an item row; any other type gets the group header layout.
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_timesheet_time_item, parent, false);
                final TimeItemViewHolder viewHolder = new TimeItemViewHolder(v, fragment);

                return viewHolder;
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_time_item_group, parent, false);
                return new HeaderViewHolder(v);
            }

        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A row with no item is a header, matching the view types used in onCreateViewHolder.
            return rows.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

    }
}
