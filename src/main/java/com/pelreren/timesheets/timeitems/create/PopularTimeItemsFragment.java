/*
 * Shows either recent history records or selectable categories in one list, with a search bar
 * above it and a two-tab chooser that switches between the two. onCreateView builds the list,
 * creates the adapter and registers this fragment as the chooser's listener. Tab changes and
 * search text are passed straight to the adapter. Row taps come back through the selection
 * callbacks and are forwarded to the host activity when it implements the listener. Tab changes
 * also notify a ModeListener host so it can update its toolbar.
 */
package com.pelreren.timesheets.timeitems.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.TimeItemHistoryRecord;
import com.pelreren.timesheets.timeitems.TabsChooser;

import app.timesheet.ui.SpacingDecoration;
import app.ui.FragmentHostActivity;

public class PopularTimeItemsFragment extends Fragment implements TabsChooser.TabChangeListener, TimeItemsAdapter.ItemSelectionListener, FragmentHostActivity.TitledFragment, SearchView.OnQueryTextListener {

    private SearchView searchView;
    /**
     * Created in onCreateView; both search callbacks filter through it.
     */
    private TimeItemsAdapter adapter;

    @Override
    public void onTabChanged(RecyclerView.ItemAnimator animator, int index) {
        // A tab change that arrives while the fragment has no view has no list to update.
        if (getView() == null) {
            return;
        }
        RecyclerView list = (RecyclerView) getView().findViewById(R.id.pti_recycler_view);
        // Uses the slide animator chosen by the chooser, so rows leave in the direction of the tab
        // change.
        list.setItemAnimator(animator);
        TimeItemsAdapter adapter = (TimeItemsAdapter) list.getAdapter();

        // Tab 0 shows history records (PROJECT_ITEMS) and tab 1 shows categories (OVERHEAD_ITEMS).
        TimeItemsAdapter.ItemMode mode = (index == 0) ? TimeItemsAdapter.ItemMode.PROJECT_ITEMS : TimeItemsAdapter.ItemMode.OVERHEAD_ITEMS;
        adapter.setMode(mode);

        if (getActivity() instanceof ModeListener) {
            ModeListener cast = (ModeListener) getActivity();
            cast.onModeChanged(mode);
        }

        // Clears the search text without submitting it, so the new tab starts with an empty search
        // box.
        searchView.setQuery(null, false);
    }

    @Override
    public void onCategorySelected(TimeItemCategory category) {
        // The host receives the tap only when it implements the listener; otherwise the selection
        // is dropped.
        if (getActivity() instanceof TimeItemsAdapter.ItemSelectionListener) {
            TimeItemsAdapter.ItemSelectionListener cast = (TimeItemsAdapter.ItemSelectionListener) getActivity();
            cast.onCategorySelected(category);
        }
    }

    @Override
    public void onHistorySelected(TimeItemHistoryRecord history) {
        if (getActivity() instanceof TimeItemsAdapter.ItemSelectionListener) {
            TimeItemsAdapter.ItemSelectionListener cast = (TimeItemsAdapter.ItemSelectionListener) getActivity();
            cast.onHistorySelected(history);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_popular_time_items, container, false);

        searchView = (SearchView) view.findViewById(R.id.pti_search_bar);
        searchView.setOnQueryTextListener(this);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.pti_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setHasFixedSize(true);
        list.setAdapter(adapter = new TimeItemsAdapter(this));

        list.addItemDecoration(new SpacingDecoration());

        TabsChooser chooser = (TabsChooser) view.findViewById(R.id.pti_tabs_chooser);
        chooser.setTabs(this, "Time Items", "Overhead Items");

        return view;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (getView() == null) return true;
        RecyclerView list = (RecyclerView) getView().findViewById(R.id.pti_recycler_view);
        // Replaces any slide animator left by a tab change, so filtering uses the default
        // animations.
        list.setItemAnimator(new DefaultItemAnimator());

        // Each keystroke reloads both lists with the new query.
        adapter.applyFilter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (getView() == null) return true;
        RecyclerView list = (RecyclerView) getView().findViewById(R.id.pti_recycler_view);
        list.setItemAnimator(new DefaultItemAnimator());

        // Submitting behaves like the last text change and reloads the lists with the same query.
        adapter.applyFilter(query);
        return true;
    }

    @Override
    public String getTitle() {
        return "Popular Time Items";
    }
}
