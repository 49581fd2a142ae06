/*
 * Lets the user pick one entity of a single entity class, either by filtering a locally loaded
 * list as the query changes or by searching the server after a pause in typing. The entity class
 * is loaded lazily from the database using the int id that newInstance stores in the arguments.
 * The local list is cached in a field and grows when a picked entity is saved. Both search paths
 * feed showResults, which swaps rows into one adapter that is kept across view recreations. The
 * toggle button flips onlineMode, cancels any pending delayed search and searches again, and the
 * picked entity is passed to the activity, which onAttach requires to be an EntitySelectListener.
 */
package app.entityselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entityselect.ItemAdapter.ItemRow;
import app.timesheet.EntityService;
import app.timesheet.ui.SpacingDecoration;
import app.ui.FragmentHostActivity.TitledFragment;
import db.Database;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityClass;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EntityPickerFragment extends Fragment implements
    TitledFragment,
    ItemAdapter.ItemClickListener<EntityPickerFragment.SearchResultRow>,
    SearchView.OnQueryTextListener {

    /** The items to show in the listview. */
    private ItemAdapter<SearchResultRow> adapter;

    /**
     * The entities & entity class we're showing.
     */
    private List<Entity> entities;

    /**
     * Searches options.
     */
    private EntityClass entityClass;
    /**
     * False means offline: each query change filters the cached list at once. True means query
     * changes schedule a delayed server search.
     */
    private boolean onlineMode = false;

    /**
     * The layout widgets.
     */
    private SearchView searchView;
    private Button toggleButton;

    /**
     * Lazy inits the entity class, from the DB if needed.
     *
     * @return the entity class set in the bundle.
     */
    private EntityClass loadEntityClass() {
        // Cached after the first lookup, so getTitle, updateSearchUi and each search do not query
        // the database again.
        if (entityClass == null) {
            int dbId = getArguments().getInt("DB_ID");
            entityClass = Database.findById(EntityClass.class, dbId);
        }
        return entityClass;
    }

    public static EntityPickerFragment newInstance(EntityClass entityClass) {
        Bundle args = new Bundle();
        args.putInt("DB_ID", entityClass.getID());

        EntityPickerFragment fragment = new EntityPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A single shared instance, so removeCallbacks on searchView can cancel an earlier post. It
     * can fire after the view is gone, hence the activity and view check.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override public void run() {
            if (getActivity() == null || getView() == null) {
                return;
            }

            searchOnline();
        }
    };

    private void searchOffline() {

        EntityClass entityClass = loadEntityClass();
        String text = searchView.getQuery().toString();
        // Loaded once per fragment instance; later keystrokes only re-filter this list in memory.
        if (entities == null) {
            entities = EntityService.getEntitiesForClass(entityClass);
        }

        // Filter entities.
        List<Entity> filtered = EntityService.filterEntities(entities, text);
        showResults(filtered);
    }

    private void searchOnline() {
        final EntityClass entityClass = loadEntityClass();
        final String query = searchView.getQuery().toString();

        // Notify the user if the query is less than 3 chars.
        if (query.length() < 3) {
            // Queries shorter than 3 characters are refused: after the alert, the fragment drops
            // back to offline mode and relabels the button, while the shown results stay as they
            // were.
            new AlertDialog.Builder(getActivity()).setMessage(
                "Search string must be at least 3 characters long.")
                .setNegativeButton("OK", null)
                .show();
            onlineMode = false;
            updateSearchUi();
            return;
        }

        // Show a progress dialog.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Fetching results");
        // The dialog cannot be cancelled, so it blocks input until the callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // Run the query.
        EntityService.searchEntities(entityClass.getID(), query, new Callback<List<Entity>>() {

            @Override
            public void success(List<Entity> entities, Response response) {

                // Check the state of the activity after the service call returns.
                if (getActivity() == null || getView() == null) {
                    // Returns without touching any views once the fragment has lost its activity
                    // or view.
                    return;
                }

                dialog.dismiss();
                // Online results replace the rows shown but are not merged into the cached
                // entities list.
                showResults(entities);
            }

            @Override
            public void failure(RetrofitError error) {
                // Check the state of the activity after the service call returns.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                dialog.dismiss();
                String message = "Error when searching for \"" + query + "\"";
                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void toggleMode() {
        // The flag is flipped first so updateSearchUi shows the new mode, and the pending runnable
        // is removed so a delayed online search cannot run after switching to offline.
        onlineMode = !onlineMode;

        // Clear out any pending searches & change the UI.
        searchView.removeCallbacks(searchRunnable);
        updateSearchUi();

        // Run a search in the new mode.
        if (onlineMode) {
            searchOnline();
        } else {
            // Clears the query so the offline filter runs on empty text.
            searchView.setQuery("", false);
            searchOffline();
        }
    }

    private void updateSearchUi() {
        EntityClass entityClass = loadEntityClass();
        // The label names the mode the button switches to; when online it reads "Search Offline".
        String message = onlineMode ? "Search Offline" : "Search Online";
        toggleButton.setText(message);
        searchView.setQueryHint("Enter Search Text for " + entityClass.getName());
    }

    /**
     * Adds the entities to the adapter.
     *
     * @param entities the entities to show; null shows an empty list
     */
    private void showResults(List<Entity> entities) {

        // A fresh list is built on each call instead of changing the adapter's list in place; null
        // input yields zero rows.
        List<SearchResultRow> rows = new ArrayList<SearchResultRow>();
        if (entities != null) {
            for (Entity each : entities) {
                SearchResultRow row = new SearchResultRow(each);
                rows.add(row);
            }
        }
        adapter.setItems(rows);
        // Needed because setItems only replaces the list without notifying the RecyclerView.
        adapter.notifyDataSetChanged();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Preconditions.checkArgument(getActivity() instanceof EntitySelectListener);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_entity_selector, container, false);

        RecyclerView recyclerView =
            (RecyclerView) rootView.findViewById(R.id.entity_selector_recycler_view);

        searchView = (SearchView) rootView.findViewById(R.id.entity_selector_search_bar);

        toggleButton = (Button) rootView.findViewById(R.id.entity_selector_search_toggle);

        // The adapter is created once per fragment instance, so rows from the last search survive
        // a view recreation.
        if (adapter == null) {
            ArrayList<SearchResultRow> rows = new ArrayList<>();
            adapter = new ItemAdapter<SearchResultRow>(this, rows) {};
        }

        // Handlers.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleMode();
            }
        });

        // Set up the UI.
        updateSearchUi();

        searchView.setOnQueryTextListener(this);

        recyclerView.setHasFixedSize(true);

        // Set up the layout manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Set up the recyclerview adapter.
        recyclerView.setAdapter(adapter);

        // Add a bottom margin to all items.
        RecyclerView.ItemDecoration spacer = new SpacingDecoration();
        recyclerView.addItemDecoration(spacer);

        return rootView;
    }

    @Override public boolean onQueryTextChange(String s) {

        // Online, each change cancels the pending search and reposts it only for text of 3 or more
        // characters. For example, typing "abcd" quickly posts four times, and only the last post
        // runs, 1000 ms after the final key. Shorter text just cancels, so the short-query alert
        // never appears while typing.
        if (onlineMode) {
            // Clear out any pending work.
            searchView.removeCallbacks(searchRunnable);

            // Schedule a search in a second.
            if (!TextUtils.isEmpty(s) && s.length() > 2) {
                searchView.postDelayed(searchRunnable, 1000);
            }
        } else {
            // Offline filtering runs on every change, including an empty query.
            searchOffline();
        }
        return true;
    }

    /**
     * Submitting searches at once, so the delayed search is cancelled first to avoid running the
     * same query twice.
     */
    @Override public boolean onQueryTextSubmit(String s) {

        // Clear out any pending work.
        searchView.removeCallbacks(searchRunnable);

        if (onlineMode) {
            searchOnline();
        } else {
            searchOffline();
        }

        // Hide the keyboard.
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        return true;
    }

    @Override public void onResume() {
        super.onResume();
        // Re-filters the cached list with the current query each time the fragment resumes; online
        // results are not refreshed here.
        if (!onlineMode) {
            searchOffline();
        }
    }

    @Override
    public void onItemClick(SearchResultRow row) {

        // Check if we should add this row to the list.
        EntitySelectListener listener = (EntitySelectListener) getActivity();
        Entity item = row.getValue();
        if (item != null) {
            // The picked entity is stored locally and, if the save succeeds and the cached list
            // does not already contain it by equals, is appended so later offline searches find
            // it. The listener is called whether or not the save worked.
            if (Database.save(item)) {
                if (!entities.contains(item)) {
                    entities.add(item);
                }
            }
        }

        listener.onEntitySelected(row.getValue());
    }

    @Override public String getTitle() {
        EntityClass entityClass = loadEntityClass();
        return entityClass.getName();
    }

    public static class SearchResultRow extends ItemRow<Entity> {

        public SearchResultRow(Entity value) {
            super(value);
        }

        @Override
        public long getId() {
            // Row ids come from the global ID string's hashCode, so the same entity keeps the same
            // id across searches for the adapter's stable ids.
            return value.getGlobalID().hashCode();
        }

        @Override
        public String getLabel() {
            return value.getName();
        }
    }
}
