package app.entityselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;

import java.util.List;

import timesheets.analysis.PlainTextViewHolder;

/**
 * Simple adapter for showing items (rows) in a list.
 *
 * @param <E> row item
 *
 * @see ClassPickerFragment
 * @see WorkstagePickerFragment
 */
public abstract class ItemAdapter<E extends ItemAdapter.ItemRow> extends RecyclerView.Adapter
    <PlainTextViewHolder> {

    /* Click listener for rows. Just calls listener.onItemClick with the designated
     * item. */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener serves every row, so it finds the clicked row from the position tag set in
        // onBindViewHolder rather than from the view itself.
        @Override
        public void onClick(View v) {

            // Grab the item using the position at R.id.position.
            int position = (Integer)v.getTag(R.id.position);
            E item = items.get(position);

            // Pass it along.
            listener.onItemClick(item);
        }
    };

    /** Items to show in the list. */
    private List<E> items;

    /** Listener for row clicks. */
    private ItemClickListener<E> listener;

    public ItemAdapter(ItemClickListener<E> listener, List<E> items) {

        this.items = items;
        this.listener = listener;

        // Stable IDs mean each row's getId must be unique within one adapter, because RecyclerView
        // uses it to keep row identity across notifyDataSetChanged.
        setHasStableIds(true);
    }

    /**
     * Binds a ViewHolder to a row at position.
     *
     * @param holder   The ViewHolder.
     * @param position The position of the item.
     */
    @Override public void onBindViewHolder(PlainTextViewHolder holder, int position) {

        // Set the title and tag the row for clicks.
        String label = items.get(position).getLabel();
        holder.setTitle(label);
        // The tag is rewritten on every bind so that a recycled view always points at the row it
        // currently shows.
        holder.itemView.setTag(R.id.position, position);
    }

    /**
     * Creates a new ViewHolder for a row.
     *
     * @param parent   The parent.
     * @param viewType The view type (ignored).
     * @return a new ViewHolder
     */
    @Override
    public PlainTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the row layout and set the click listener.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.row_plain_text_with_chevron,
                                           parent,
                                           false);
        // The listener is attached once per created view. Binding only changes the tag it reads.
        view.setOnClickListener(clickListener);

        // Pass it along.
        return new PlainTextViewHolder(view);
    }

    /**
     * Sets the items in the adapter.
     * @param items items to set.
     * @see RecyclerView.Adapter#notifyDataSetChanged()
     */
    public void setItems(List<E> items) {
        // This does not notify the RecyclerView, so callers must call notifyDataSetChanged after
        // it.
        this.items = items;
    }

    /**
     * @return the item count.
     */
    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Gets the ID of an item at position.
     *
     * @param position The position of the item in the dataset.
     * @return The ID of the item.
     */
    @Override public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * A listener for row selections in the list.
     *
     * @param <T> row type
     */
    public interface ItemClickListener<T> {

        /* Called when the user clicks a row. */
        void onItemClick(T item);
    }

    /**
     * Wraps a value for display. Subclasses supply the label and an ID that serves as the stable
     * ID.
     */
    public static abstract class ItemRow<T> {

        /* The underlying object. */
        protected T value;

        public ItemRow(T value) {
            this.value = value;
        }

        /**
         * Serves as the adapter's stable ID, so it must not repeat between rows of the same list.
         */
        public abstract long getId();

        public abstract String getLabel();

        public T getValue() {
            return value;
        }
    }
}
