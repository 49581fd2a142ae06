package app.entityselect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entityselect.ItemAdapter.ItemRow;
import app.ui.FragmentHostActivity.TitledFragment;
import app.timesheet.EntityService;
import app.timesheet.ui.SpacingDecoration;

import com.pelreren.timesheets.models.EntityClass;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for selecting an entity class.
 *
 * Use the factory method {@link ClassPickerFragment#newInstance(boolean, String)} to create this
 * fragment. The hosting activity must implement the interface {@link ClassSelectListener} to be
 * notified of the user's selection.
 *
 */
public class ClassPickerFragment extends Fragment
    implements TitledFragment,
               ItemAdapter.ItemClickListener<ItemAdapter.ItemRow<EntityClass>> {

    /** Arguments keys. */
    private static String keyAllowNone = "key_allow_none";
    /**
     * This key is only present when newInstance was given a non-empty title.
     */
    private static String keyTitle     = "title";

    public static ClassPickerFragment newInstance(boolean allowNone, String title) {

        // Set up the arguments.
        Bundle args = new Bundle();
        args.putBoolean(keyAllowNone, allowNone);

        // Set an optional title. If no title is passed, this fragment
        // defaults to "Against".
        if (!TextUtils.isEmpty(title)) {
            // An empty or null title is never stored, so getTitle falls back to "Against".
            args.putString(keyTitle, title);
        }

        ClassPickerFragment fragment = new ClassPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast relies on the host check in onAttach. A None row passes null to the host.
     */
    @Override
    public void onItemClick(ItemAdapter.ItemRow<EntityClass> item) {
        ((ClassSelectListener)getActivity()).onClassSelected(item.getValue());
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with IllegalArgumentException if the host activity cannot receive selections,
        // instead of failing later on the first click.
        Preconditions.checkArgument(getActivity() instanceof ClassSelectListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setHasFixedSize(true);

        // Set up the layout manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Add a bottom margin to all items.
        RecyclerView.ItemDecoration spacer = new SpacingDecoration();
        recyclerView.addItemDecoration(spacer);

        // Build up rows.
        List<EntityClass> classes = EntityService.getEntityClasses();
        List<ItemRow<EntityClass>> rows = new ArrayList<>();
        for (EntityClass eachClass : classes) {
            rows.add(new ClassRow(eachClass));
        }

        // Optionally add a 'nil' selection.
        boolean allowNone = getArguments().getBoolean(keyAllowNone);
        if (allowNone) {
            // The None row is appended last, so it always sits below every class.
            rows.add(new NoneRow<EntityClass>());
        }

        // Set the rows and pass it along.
        recyclerView.setAdapter(new ItemAdapter<ItemAdapter.ItemRow<EntityClass>>(this, rows) {
        });
        return recyclerView;
    }

    @Override public String getTitle() {
        String against = "Against";
        try {
            // If the title key is missing, the default is returned. Any exception, such as having
            // no arguments at all, leaves "Against" as the title.
            String title = getArguments().getString(keyTitle, against);
            against = title;
        } catch (Exception e) {
        }
        return against;
    }

    static class ClassRow extends ItemRow<EntityClass> {

        public ClassRow(EntityClass value) {
            super(value);
        }

        @Override public long getId() {
            // The class ID becomes the row's stable ID.
            return value.getID();
        }

        @Override
        public String getLabel() {
            return value.getName();
        }


    }
}
