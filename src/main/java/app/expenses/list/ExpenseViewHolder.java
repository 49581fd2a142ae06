/*
 * Holds the views of one expense row and exposes a setter for each shown field. The setters for
 * category, date, quantity, short name and unit hide their view when the text is null or empty and
 * show it otherwise, then set the text. The title is set without any visibility change, and the
 * notes icon is toggled by a boolean.
 */
package app.expenses.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;

public class ExpenseViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView shortNameView;
    private TextView categoryView;
    private TextView quantityView;
    private TextView unitView;
    private TextView dateView;
    private View iconView;

    /**
     * Looks up each child view once per holder, so binding does not search the row layout again.
     */
    public ExpenseViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.row_expenses_title);
        shortNameView = (TextView) itemView.findViewById(R.id.row_expenses_shortname);
        categoryView = itemView.findViewById(R.id.row_expenses_category);
        quantityView = itemView.findViewById(R.id.row_expenses_quantity);
        unitView = itemView.findViewById(R.id.row_expenses_unit);
        dateView = itemView.findViewById(R.id.row_expenses_date);
        iconView = itemView.findViewById(R.id.row_expenses_icon);
    }

    /**
     * Only toggles visibility, GONE for null or empty text and VISIBLE otherwise; the public
     * setters set the text themselves right after.
     */
    private void setTextOrHide(View view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setCategory(String category) {
        setTextOrHide(categoryView, category);
        categoryView.setText(category);
    }

    public void setDate(String date) {
        setTextOrHide(dateView, date);
        dateView.setText(date);
    }

    public void setQuantity(String quantity) {
        setTextOrHide(quantityView, quantity);
        quantityView.setText(quantity);
    }

    public void setShortName(String shortName) {
        setTextOrHide(shortNameView, shortName);
        shortNameView.setText(shortName);
    }

    public void setUnit(String unit) {
        setTextOrHide(unitView, unit);
        unitView.setText(unit);
    }

    public void setIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
