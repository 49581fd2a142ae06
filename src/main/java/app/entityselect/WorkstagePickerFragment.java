package app.entityselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entityselect.ItemAdapter.ItemRow;
import app.timesheet.EntityService;
import app.timesheet.ui.SpacingDecoration;
import app.ui.FragmentHostActivity.TitledFragment;
import app.ui.Logger;
import db.Database;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.Entity;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WorkstagePickerFragment
    extends Fragment
    implements TitledFragment,
               ItemAdapter.ItemClickListener<ItemAdapter.ItemRow<Entity>> {

    /**
     * Builds up the rows for display.
     *
     * @param recyclerview the recyclerview.
     * @param workstages   child workstages of the parent entity.
     */
    private void showWorkstages(RecyclerView recyclerview, List<Entity> workstages) {

        // Build up rows. Honor the 'mandatory' arg.
        List<ItemRow<Entity>> rows = new ArrayList<>();
        // Rows keep the order of the list they were given.
        for (Entity entity : workstages) {
            rows.add(new EntityRow(entity));
        }

        // A missing flag counts as mandatory, and then no None row is offered. When optional, None
        // is appended last.
        if (!getArguments().getBoolean("key_mandatory", true)) {
            rows.add(new NoneRow<Entity>());
        }

        // Set the rows and pass it along.
        recyclerview.setAdapter(new ItemAdapter<ItemAdapter.ItemRow<Entity>>(this, rows) {
        });
    }

    private void downloadWorkstages(Entity e) {

        // No child workstages are available locally, so query the server to
        // see if any workstages exist.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        // The dialog is not cancelable, which blocks input until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Downloading workstages");
        dialog.show();

        // Run the query.
        EntityService.addEntity(e, new Callback<List<Entity>>() {

            @Override
            public void success(List<Entity> entities, Response response) {

                // Check the state of the activity after the service call returns.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                dialog.dismiss();

                // Build up the rows.
                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
                showWorkstages(recyclerView, entities);
            }

            @Override
            public void failure(RetrofitError error) {

                // Check the state of the activity after the service call returns.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                dialog.dismiss();
                Logger.warn("Error downloading workstages in entity", error);
                Snackbar.make(getView(), "Error downloading workstages", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    public static WorkstagePickerFragment newInstance(Entity projectEntity, boolean mandatory) {

        Bundle args = new Bundle();
        // Stores the global ID as a string, whereas EntityPickerFragment stores an int ID under
        // the same key.
        args.putString("DB_ID", projectEntity.getGlobalID());
        args.putBoolean("key_mandatory", mandatory);

        WorkstagePickerFragment fragment = new WorkstagePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity cannot receive selections, because onItemClick casts to
        // it.
        Preconditions.checkArgument(getActivity() instanceof WorkstageSelectListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Grab the view.
        View view = inflater.inflate(R.layout.view_list_with_header, container, false);

        // Grab the recycler view.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Grab the list header.
        TextView listHeader = (TextView) view.findViewById(R.id.recycler_view_header);

        recyclerView.setHasFixedSize(true);

        // Set up the layout manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Add a bottom margin to all items.
        RecyclerView.ItemDecoration spacer = new SpacingDecoration();
        recyclerView.addItemDecoration(spacer);

        // Grab the project entity passed in the bundle.
        String dbId = getArguments().getString("DB_ID");
        // The project entity is reloaded by its global ID, and its name becomes the list header.
        Entity projectEntity = Database.findById(Entity.class, dbId);
        listHeader.setText(projectEntity.getName());

        // Does this entity have any child workstages?
        List<Entity> workstages = EntityService.getRelatedEntities(projectEntity);

        // Local children are shown at once. Otherwise the list stays empty until the download
        // returns.
        if (workstages.size() > 0) {
            // Workstages available offline - show them.
            showWorkstages(recyclerView, workstages);
        } else {
            // No child workstages are available locally, so query the
            // server to see if any workstages exist.
            downloadWorkstages(projectEntity);
        }

        // Pass up the recyclerview.
        return view;
    }

    @Override
    public void onItemClick(ItemAdapter.ItemRow<Entity> row) {
        WorkstageSelectListener listener = (WorkstageSelectListener) getActivity();
        // A None row passes null as the workstage.
        listener.onWorkstageSelected(row.getValue());
    }

    @Override
    public String getTitle() {
        return "Workstage";
    }
}
