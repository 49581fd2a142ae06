/*
 * Renders a RecyclerView list of settings rows from whatever getItems returns. Each SettingsItem
 * carries a ViewType whose int value is the RecyclerView view type; onCreateViewHolder maps that
 * int back to the enum to pick a layout and holder class, and onBindViewHolder hands the holder to
 * the item's own bind. Every item class builds on ChevronItem, which sets the title, click
 * listener and accessory icon; subclasses add detail text or a checkbox after calling super.bind.
 * The holder classes follow the same layering, each finding its views by id in the inflated row.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public abstract class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every count, type and bind call, with positions indexing straight into it, so its
     * order is the row order.
     */
    protected abstract List<SettingsAdapter.SettingsItem> getItems();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsAdapter.SettingsItem item = this.getItems().get(position);
        item.bind(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromValue turns any unknown int into HEADER_VIEW_TYPE, so type is never null here.
        SettingsAdapter.ViewType type = SettingsAdapter.ViewType.fromValue(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        switch (type) {
            case BASIC_ITEM_VIEW_TYPE:
                view = inflater.inflate(R.layout.row_settings_simple_item, parent, false);
                viewHolder = new AccessoryViewHolder(view);
                break;
            case HEADER_VIEW_TYPE:
                view = inflater.inflate(R.layout.row_settings_header, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case DETAILED_ITEM_VIEW_TYPE:
                view = inflater.inflate(R.layout.row_settings_detailed_item, parent, false);
                viewHolder = new SettingsAdapter.DetailedViewHolder(view);
                break;
            case CHECKED_ITEM_VIEW_TYPE:
                view = inflater.inflate(R.layout.row_settings_checked_item, parent, false);
                // CheckedViewHolder is a TitleViewHolder but not an AccessoryViewHolder, so
                // ChevronItem.bind sets only the title and click listener on checked rows.
                viewHolder = new SettingsAdapter.CheckedViewHolder(view);
            default:
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingsAdapter.SettingsItem item = this.getItems().get(position);
        return item.getViewType();
    }

    /**
     * Plain row that shows the default chevron when clickable, or a given accessory icon that
     * stays visible whether or not it has a click listener.
     */
    public static class BasicItem extends SettingsAdapter.ChevronItem {
        public BasicItem(String title) {
            super(title, SettingsAdapter.ViewType.BASIC_ITEM_VIEW_TYPE);
        }

        public BasicItem(String title, String accessoryIcon) {
            super(title, accessoryIcon, SettingsAdapter.ViewType.BASIC_ITEM_VIEW_TYPE);
        }
    }

    /**
     * The checked state lives in the item, not the view, so it survives when the row's view is
     * recycled for another position.
     */
    public static class CheckedItem extends SettingsAdapter.ChevronItem {
        private CompoundButton.OnCheckedChangeListener listener;
        private boolean checked;

        public CheckedItem(String title, boolean isChecked) {
            super(title, SettingsAdapter.ViewType.CHECKED_ITEM_VIEW_TYPE);
            this.checked = isChecked;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            super.bind(holder);
            if (holder instanceof SettingsAdapter.CheckedViewHolder) {
                final SettingsAdapter.CheckedViewHolder checkedViewHolder = (SettingsAdapter.CheckedViewHolder) holder;
                // Detach the listener while restoring the state so it does not fire for the rebind.
                checkedViewHolder.setOnCheckedChangeListener(null);
                checkedViewHolder.setChecked(this.checked);
                // Each change is kept here, so a later tap or rebind starts from it.
                checkedViewHolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        CheckedItem.this.checked = isChecked;
                        if (listener != null) listener.onCheckedChanged(button, isChecked);
                    }
                });
                checkedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // A tap toggles from the item's stored state; the checkbox listener set
                        // above then records the new value and forwards it to the outside
                        // listener.
                        checkedViewHolder.setChecked(!CheckedItem.this.checked);
                    }
                });
            }
        }

        /**
         * Returns this for chaining. The row hands each change on to the listener.
         */
        public SettingsAdapter.CheckedItem withListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static class CheckedViewHolder extends SettingsAdapter.TitleViewHolder {
        private CompoundButton checkBox;

        CheckedViewHolder(View itemView) {
            super(itemView);
            // In the checked layout this id holds a CompoundButton, while the other layouts use
            // the same id for an IconTextView.
            this.checkBox = itemView.findViewById(R.id.row_settings_accessory);
        }

        void setChecked(boolean isChecked) {
            if (isChecked != this.checkBox.isChecked()) {
                this.checkBox.setChecked(isChecked);
            }
        }

        void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Row with a second text line whose color defaults to black and can be set through the
     * three-argument constructor.
     */
    public static class DetailedItem extends SettingsAdapter.ChevronItem {
        private String detail;
        /**
         * Opaque black until a color is given.
         */
        private int detailColor = Color.BLACK;

        public DetailedItem(String title, String detail) {
            super(title, SettingsAdapter.ViewType.DETAILED_ITEM_VIEW_TYPE);
            this.detail = detail;
        }

        public DetailedItem(String title, String detail, int color) {
            this(title, detail);
            this.detailColor = color;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            super.bind(holder);
            // This runs after super.bind, so any click listener is already on itemView when
            // hasOnClickListeners is checked below, and the background chosen here replaces the
            // one ChevronItem set.
            if (holder instanceof SettingsAdapter.DetailedViewHolder) {
                SettingsAdapter.DetailedViewHolder detailedViewHolder = (SettingsAdapter.DetailedViewHolder) holder;
                detailedViewHolder.setDetail(this.detail);
                detailedViewHolder.setDetailColor(this.detailColor);
                // A row without a click listener gets a plain white background instead of the
                // pressed-state selector.
                if (detailedViewHolder.itemView.hasOnClickListeners()) {
                    detailedViewHolder.itemView.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.selector_white_default_gray_pressed));
                } else {
                    detailedViewHolder.itemView.setBackgroundColor(Color.WHITE);
                }
            }

        }
    }

    /**
     * Being an AccessoryViewHolder, a detailed row also gets the accessory styling from
     * ChevronItem.bind.
     */
    public static class DetailedViewHolder extends SettingsAdapter.AccessoryViewHolder {
        private TextView detailView;

        DetailedViewHolder(View itemView) {
            super(itemView);
            this.detailView = itemView.findViewById(R.id.row_settings_detail);
        }

        void setDetail(String detail) {
            this.detailView.setText(detail);
        }

        void setDetailColor(int color) {
            this.detailView.setTextColor(color);
        }
    }

    /**
     * Header row; its TitleViewHolder gets only the title and click listener, since it is not an
     * AccessoryViewHolder.
     */
    public static class HeaderItem extends SettingsAdapter.ChevronItem {
        public HeaderItem(String title) {
            super(title, SettingsAdapter.ViewType.HEADER_VIEW_TYPE);
        }
    }

    /**
     * Base of every row: holds the view type that selects the holder class, and binds itself onto
     * that holder.
     */
    public abstract static class SettingsItem {
        private SettingsAdapter.ViewType viewType;

        SettingsItem(SettingsAdapter.ViewType viewType) {
            this.viewType = viewType;
        }

        int getViewType() {
            return this.viewType.getValue();
        }

        /**
         * Receives the holder created for this item's view type; each implementation checks the
         * holder's class before casting.
         */
        public abstract void bind(RecyclerView.ViewHolder holder);
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.row_settings_title);
        }

        /**
         * Passing null removes the listener left by an earlier binding of this recycled view, so
         * hasOnClickListeners then returns false.
         */
        void setOnClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
        }

        public void setTitle(String title) {
            this.titleView.setText(title);
        }
    }

    /**
     * Each setter does nothing when the inflated layout has no accessory view.
     */
    static class AccessoryViewHolder extends SettingsAdapter.TitleViewHolder {
        private IconTextView accessoryView;

        AccessoryViewHolder(View itemView) {
            super(itemView);
            this.accessoryView = itemView.findViewById(R.id.row_settings_accessory);
        }

        void setAccessoryText(String text) {
            if (this.accessoryView != null) {
                this.accessoryView.setText(text);
                // Setting text always makes the accessory visible; ChevronItem.bind may hide it
                // again afterwards.
                this.accessoryView.setVisibility(View.VISIBLE);
            }

        }

        void setAccessoryColor(int color) {
            if (this.accessoryView != null) {
                this.accessoryView.setTextColor(color);
            }

        }

        void setAccessoryVisibility(int visibility) {
            if (this.accessoryView != null) {
                this.accessoryView.setVisibility(visibility);
            }

        }
    }

    /**
     * Row with a title, an optional click listener and an accessory icon. The default chevron is
     * shown only for clickable rows, while the constructor that takes an icon turns that
     * visibility rule off.
     */
    public static class ChevronItem extends SettingsAdapter.SettingsItem {
        private View.OnClickListener clickListener;
        private String title;
        private boolean chevronEnabled = true;
        /**
         * Icon markup that the IconTextView draws; bind compares against it to choose the chevron
         * styling.
         */
        private String accessoryIcon = "{fa-chevron-right}";

        ChevronItem(String title, SettingsAdapter.ViewType viewType) {
            super(viewType);
            this.title = title;
        }

        ChevronItem(String title, String accessoryIcon, SettingsAdapter.ViewType viewType) {
            this(title, viewType);
            this.chevronEnabled = false;
            this.accessoryIcon = accessoryIcon;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            if (holder instanceof SettingsAdapter.TitleViewHolder) {
                SettingsAdapter.TitleViewHolder titleHolder = (SettingsAdapter.TitleViewHolder)holder;
                titleHolder.setTitle(this.title);
                // Set on every bind, so a null listener clears the one from a previous item bound
                // to this holder.
                titleHolder.setOnClickListener(this.clickListener);
            }

            if (holder instanceof SettingsAdapter.AccessoryViewHolder) {
                SettingsAdapter.AccessoryViewHolder accessoryViewHolder = (SettingsAdapter.AccessoryViewHolder)holder;
                accessoryViewHolder.setAccessoryText(this.accessoryIcon);
                Resources resources = holder.itemView.getContext().getResources();
                // The chevron markup, whether by default or passed in explicitly, gets the chevron
                // color and the pressed-state background; any other icon gets dark gray text on
                // plain white.
                if ("{fa-chevron-right}".equals(this.accessoryIcon)) {
                    accessoryViewHolder.setAccessoryColor(resources.getColor(R.color.default_chevron_color));
                    accessoryViewHolder.itemView.setBackground(resources.getDrawable(R.drawable.selector_white_default_gray_pressed));
                } else {
                    accessoryViewHolder.setAccessoryColor(holder.itemView.getContext().getResources().getColor(R.color.dark_gray_text_color));
                    accessoryViewHolder.itemView.setBackgroundColor(Color.WHITE);
                }

                // The default chevron is only shown when the row is clickable.
                if (this.chevronEnabled) {
                    accessoryViewHolder.setAccessoryVisibility(this.clickListener == null ? View.GONE : View.VISIBLE);
                }
            }

        }

        /**
         * Returns this for chaining. The listener is read at bind time, so a change made after
         * binding takes effect only when the row is bound again.
         */
        public SettingsAdapter.ChevronItem withClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }
    }

    /**
     * The int values are the RecyclerView view types and must stay distinct for fromValue to map
     * each one back.
     */
    public static enum ViewType {
        HEADER_VIEW_TYPE(0),
        BASIC_ITEM_VIEW_TYPE(1),
        DETAILED_ITEM_VIEW_TYPE(2),
        CHECKED_ITEM_VIEW_TYPE(3);

        private int value;

        private ViewType(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(). For example, 2 gives DETAILED_ITEM_VIEW_TYPE, while an
         * unmatched value such as 7 gives HEADER_VIEW_TYPE.
         */
        public static SettingsAdapter.ViewType fromValue(int value) {
            SettingsAdapter.ViewType[] types = values();
            int length = types.length;

            for (int i = 0; i < length; ++i) {
                SettingsAdapter.ViewType item = types[i];
                if (item.value == value) {
                    return item;
                }
            }

            return HEADER_VIEW_TYPE;
        }

        public int getValue() {
            return this.value;
        }
    }
}
