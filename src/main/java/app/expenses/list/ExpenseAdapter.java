/*
 * Binds a list of Expense records to row views for a RecyclerView. At bind time it looks up each
 * row's category, currency, entity and workstage through ExpenseManager instead of storing them.
 * The owner supplies the list through setExpenses and must then notify the adapter, because
 * setExpenses does not. Stable ids come from each expense's global ID hash, and row taps go to the
 * ExpenseClickListener given to the constructor.
 */
package app.expenses.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.CurrencyModel;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.Expense;
import com.pelreren.timesheets.models.ExpenseCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.timesheet.ExpenseManager;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setExpenses is first called.
     */
    private List<Expense> expenses = new ArrayList<>();
    private ExpenseClickListener listener;

    ExpenseAdapter(ExpenseClickListener listener) {
        // Stable ids let the RecyclerView match rows across notifyDataSetChanged using getItemId.
        setHasStableIds(true);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        final Expense expense = expenses.get(position);
        ExpenseCategory category = findCategory(expense.getCategoryId());

        holder.setDate(expense.getFormattedDate());
        CurrencyModel currency = ExpenseManager.getCurrency(expense.getCurrencyId());
        double quantity = expense.getQuantity();
        // Whole quantities print with no decimals and others with two, grouped per the default
        // locale: in an English locale 1500.0 gives "1,500" and 2.5 gives "2.50".
        String format = "%,." + (quantity % 1 == 0 ? "0" : "2") + "f";
        String quantityString = String.format(Locale.getDefault(), format, quantity);
        // A currency code is appended only for categories that are not by rate and whose currency
        // has a non-empty code, e.g. "2.50 USD". By-rate categories show their unit in the unit
        // view instead.
        if (category != null && !category.isByRate() && currency != null) {
            quantityString += TextUtils.isEmpty(currency.getCode()) ? "" : (" " + currency.getCode());
        }

        holder.setQuantity(quantityString);
        holder.setIconVisible(!TextUtils.isEmpty(expense.getNotes()));

        // Cleared first because holders are recycled, so a row without a unit does not keep the
        // previous row's unit.
        holder.setUnit(null);
        if (category != null) {
            holder.setCategory(category.getName());
            if (category.isByRate() && !TextUtils.isEmpty(category.getUnit())) {
                holder.setUnit(category.getUnit());
            }
        }

        Entity entity = findEntity(expense.getEntityId());
        if (entity != null && !TextUtils.isEmpty(entity.getName())) {
            holder.setTitle(entity.getName());
        } else {
            // Fallback title when the entity is missing or has an empty name.
            holder.setTitle("None");
        }

        Entity workstage = findEntity(expense.getWorkstageId());
        // Reset for the same recycling reason before the workstage lookup.
        holder.setShortName(null);
        if (workstage != null) {
            holder.setShortName(workstage.getDisplayName());
        }

        // A new listener on each bind captures this row's expense, so a recycled holder reports
        // the expense it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onExpenseClicked(expense);
            }
        });
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_expense, parent, false);
        return new ExpenseViewHolder(v);
    }

    /**
     * Keeps the given list by reference, and null becomes an empty list. Callers must notify the
     * adapter afterwards to redraw.
     */
    void setExpenses(List<Expense> expenses) {
        if (expenses == null) {
            this.expenses = new ArrayList<>();
        } else {
            this.expenses = expenses;
        }
    }

    private ExpenseCategory findCategory(String categoryId) {
        return ExpenseManager.getCategory(categoryId);
    }

    private Entity findEntity(String entityId) {
        return ExpenseManager.getEntity(entityId);
    }

    Expense getExpense(int position) {
        return expenses.get(position);
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the hash of the expense's global ID, matching setHasStableIds in the
        // constructor.
        return expenses.get(position).getGlobalID().hashCode();
    }

    interface ExpenseClickListener {
        void onExpenseClicked(Expense expense);
    }
}
