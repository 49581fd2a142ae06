/*
 * Backs the list in PopularTimeItemsFragment with one of two data sets: recent history records in
 * PROJECT_ITEMS mode and selectable categories in OVERHEAD_ITEMS mode. Both lists are loaded from
 * TimesheetUtils with the current query, once at construction and again in applyFilter. setMode
 * only switches which list supplies the count, ids, view types and rows. A row tap calls the
 * ItemSelectionListener with the record or category bound to that row.
 */
package com.pelreren.timesheets.timeitems.create;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.TimeItemHistoryRecord;

import java.util.List;

import app.timesheet.TimesheetUtils;

public class TimeItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemSelectionListener listener;

    private List<TimeItemHistoryRecord> historyRecords;
    private List<TimeItemCategory> categories;
    /**
     * Null until applyFilter runs, so the constructor loads both lists with a null query.
     */
    private String query;
    private ItemMode mode = ItemMode.PROJECT_ITEMS; //Popular Time Items list is default

    public TimeItemsAdapter(ItemSelectionListener listener) {
        this.listener = listener;
        setHasStableIds(true);
        this.categories = TimesheetUtils.getSelectableCategories(query);
        this.historyRecords = TimesheetUtils.getRecentHistoryRecords(query);

    }

    void setMode(ItemMode mode) {
        this.mode = mode;
        // Both lists are already loaded, so switching mode only redraws the rows.
        notifyDataSetChanged();
    }

    public void applyFilter(String query) {
        this.query = query;
        this.categories = TimesheetUtils.getSelectableCategories(query);
        this.historyRecords = TimesheetUtils.getRecentHistoryRecords(query);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal gives view type 0 for history rows and 1 for category rows, so RecyclerView
        // never reuses a holder of one kind for the other.
        return mode.ordinal();
    }

    @Override
    public int getItemCount() {
        // The count always comes from the list of the current mode, so a mode switch changes the
        // number of rows at once.
        return mode == ItemMode.PROJECT_ITEMS ? historyRecords.size() : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the history record's hashCode or from the hash of the category's
        // global id, widened from int to long.
        return mode == ItemMode.PROJECT_ITEMS ? historyRecords.get(position).hashCode() : categories.get(position).getGlobalId().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder kind follows the current mode; it matches viewType because both are derived
        // from that same mode.
        if (mode == ItemMode.PROJECT_ITEMS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pti_project_item, parent, false);
            return new ProjectItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pti_overhead, parent, false);
            return new OverheadItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mode == ItemMode.PROJECT_ITEMS) {
            final TimeItemHistoryRecord record = historyRecords.get(position);
            ((ProjectItemViewHolder) holder).bind(record);
            // The listener captures the record for this position, and every rebind installs a
            // fresh one, so a recycled row reports its current record.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    listener.onHistorySelected(record);
                }
            });
        } else {
            final TimeItemCategory category = categories.get(position);
            ((OverheadItemViewHolder) holder).setTitle(category.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    listener.onCategorySelected(category);
                }
            });
        }

    }

    private static class OverheadItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public OverheadItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.pti_overhead_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    private static class ProjectItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private TextView subtitle2View;

        public ProjectItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.pti_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.pti_item_subtitle);
            subtitle2View = (TextView) itemView.findViewById(R.id.pti_item_subtitle2);
        }

        /**
         * Empty or null text hides the line, so the row collapses instead of showing a blank line.
         */
        private void setTextOrHide(TextView tv, String value) {
            if (TextUtils.isEmpty(value)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(value);
            }
        }

        void bind(TimeItemHistoryRecord historyRecord) {
            // With neither an entity nor a workstage name, only the category name is shown.
            // Otherwise each line is shown or hidden on its own: entity "Project A", no workstage
            // and category "Design" show "Project A" above "Design".
            if (TextUtils.isEmpty(historyRecord.getEntityName()) && TextUtils.isEmpty(historyRecord.getWorkstageName())) {
                //the best we can do is show the category name
                titleView.setVisibility(View.VISIBLE);
                setTextOrHide(titleView, historyRecord.getCategoryName());
                subtitleView.setVisibility(View.GONE);
                subtitle2View.setVisibility(View.GONE);
            } else {
                setTextOrHide(titleView, historyRecord.getEntityName());
                setTextOrHide(subtitleView, historyRecord.getWorkstageName());
                setTextOrHide(subtitle2View, historyRecord.getCategoryName());
            }
        }
    }

    /**
     * Implemented by PopularTimeItemsFragment, which forwards both callbacks to its host activity.
     */
    public interface ItemSelectionListener {
        void onCategorySelected(TimeItemCategory category);

        void onHistorySelected(TimeItemHistoryRecord history);
    }

    public enum ItemMode {PROJECT_ITEMS, OVERHEAD_ITEMS}

}
