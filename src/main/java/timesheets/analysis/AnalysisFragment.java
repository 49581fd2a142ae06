/*
 * Shows a list of time item categories for one class under an optional two-line header, and
 * reports a tapped category to the hosting TimeItemCreateActivity. newInstance stores only
 * non-empty arguments. onCreateView reads them back, treating an absent title or subtitle as null
 * and an absent class id as empty, then wraps each category from TimesheetUtils in a CategoryItem
 * row for ItemAdapter. onAttach checks the host type so that the cast in onItemClick holds.
 */
package timesheets.analysis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.timeitems.create.TimeItemCreateActivity;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import app.entityselect.ItemAdapter;
import app.timesheet.TimesheetUtils;
import app.timesheet.ui.SpacingDecoration;
import app.ui.FragmentHostActivity;

/**
 * Lists the time item categories available for a class; the selected one is passed to
 * {@link TimeItemCreateActivity}.
 */
public class AnalysisFragment extends Fragment implements FragmentHostActivity.TitledFragment, ItemAdapter.ItemClickListener<AnalysisFragment.CategoryItem> {

	/**
	 * Adapts a category to the adapter's row contract, giving it a label and a numeric id.
	 */
	static class CategoryItem extends ItemAdapter.ItemRow<TimeItemCategory> {
		public CategoryItem(TimeItemCategory item) {
			super(item);
		}

		/**
		 * The id is derived from the hash code of the category's global id, so equal global ids
		 * always give equal row ids.
		 */
		@Override
		public long getId() {
			return value.getGlobalId().hashCode();
		}

		@Override
		public String getLabel() {
			return value.getName();
		}
	}

	/**
	 * Null or empty values are left out of the bundle rather than stored, so they read back as the
	 * getter defaults.
	 */
	public static AnalysisFragment newInstance(String assignmentId, String header, String subheader) {
		Bundle bundle = new Bundle();
		AnalysisFragment fragment = new AnalysisFragment();
		if (!TextUtils.isEmpty(assignmentId))
			bundle.putString("key_class_id", assignmentId);
		if (!TextUtils.isEmpty(header))
			bundle.putString("key_title", header);
		if (!TextUtils.isEmpty(subheader))
			bundle.putString("key_subtitle", subheader);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onItemClick(CategoryItem item) {
		((TimeItemCreateActivity)getActivity()).onCategorySelected(item.getValue());
	}

	/**
	 * Fails with IllegalArgumentException at attach time when the host is not a
	 * TimeItemCreateActivity, rather than with a ClassCastException on the first tap.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Preconditions.checkArgument(getActivity() instanceof TimeItemCreateActivity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_list_with_header, container, false);
		RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
		TextView headerView = rootView.findViewById(R.id.recycler_view_header);
		TextView subheaderView = rootView.findViewById(R.id.recycler_view_subheader);
		View headerContainer = rootView.findViewById(R.id.recycler_view_header_container);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
		recyclerView.addItemDecoration(new SpacingDecoration());

		Bundle args = getArguments();
		String title = args.getString("key_title", null);
		String subtitle = args.getString("key_subtitle", null);

		// Example: the title "Week 3" with an empty subtitle keeps the container and the title
		// visible and hides only the subtitle line; when both are empty, the whole container is
		// hidden.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) {
			headerContainer.setVisibility(View.GONE);
		} else {
			headerContainer.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(title)) {
				headerView.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.VISIBLE);
				headerView.setText(title);
			}
			if (TextUtils.isEmpty(subtitle)) {
				subheaderView.setVisibility(View.GONE);
			} else {
				subheaderView.setVisibility(View.VISIBLE);
				subheaderView.setText(subtitle);
			}
		}

		// Build the category rows and bind them to the recycler view
		List<TimeItemCategory> categories = TimesheetUtils.getAvailableCategories(args.getString("key_class_id", ""));
		// A missing class id reaches the category lookup as an empty string.
		List<CategoryItem> reports = new ArrayList<>();
		for (TimeItemCategory category : categories)
			reports.add(new CategoryItem(category));
		ItemAdapter<CategoryItem> adapter = new ItemAdapter<CategoryItem>(this, reports) {};
		recyclerView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public String getTitle() {
		return "Analysis";
	}
}
