/*
 * Shows the active expenses in a swipeable list, with a button to create an expense, a tap to open
 * its details and a last-sync line that offers a manual sync. onCreateView builds the list only
 * when Period has start dates and otherwise returns a placeholder layout. onResume, a swipe
 * delete, an undo and a successful sync each go through refreshList, which reloads from
 * ExpenseManager and redraws the sync line. A manual sync shows a blocking progress dialog until
 * SyncHelper reports success or error.
 */
package app.expenses.list;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ErrorCallback;
import app.timesheet.ExpenseManager;
import app.timesheet.SyncHelper;
import app.timesheet.ui.SpacingDecoration;
import app.timesheet.ui.TopSpacingDecoration;

import com.pelreren.timesheets.NavRootActivity;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.expenses.create.CreateExpenseActivity;
import com.pelreren.timesheets.expenses.edit.ExpenseDetailsActivity;
import com.pelreren.timesheets.models.Expense;
import com.pelreren.timesheets.models.Period;
import com.google.android.material.snackbar.Snackbar;

import retrofit.client.Response;

public class ExpensesFragment extends Fragment implements NavRootActivity.NavTitleProvider, ExpenseAdapter.ExpenseClickListener {

    /**
     * Created in onCreateView only when periods exist; refreshList and the swipe callback both
     * rely on it.
     */
    private ExpenseAdapter adapter;

    /**
     * Drag flags 0 and swipe direction LEFT, so rows can be swiped left but never dragged.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reordering is not supported, so a move is never accepted.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (viewHolder instanceof ExpenseViewHolder) {
                final ExpenseViewHolder holder = (ExpenseViewHolder) viewHolder;
                // The expense is read before the list is reloaded, so the undo action still holds
                // the swiped object afterwards.
                final Expense expense = adapter.getExpense(holder.getAdapterPosition());

                deleteExpense(expense);

                // The UNDO action captures the same Expense object and passes it to undoDelete,
                // which saves it back as a draft.
                Snackbar.make(getView(), "Expense deleted", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                undoDelete(expense);
                            }
                        })
                        .show();
            }
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only expense rows can be swiped; any other holder type gets no swipe direction.
            if (viewHolder instanceof ExpenseViewHolder) {
                return ItemTouchHelper.LEFT;
            } else {
                return 0;
            }
        }
    };

    private void showLastSync(View v) {
        final TextView syncView = (TextView) v.findViewById(R.id.expenses_last_sync);
        syncView.setText("Last sync: " + SyncHelper.formatLastSync());

        // Orange when SyncHelper reports pending items, gray otherwise.
        if (SyncHelper.hasPendingItems()) {
            syncView.setTextColor(getResources().getColor(R.color.sync_orange));
        } else {
            syncView.setTextColor(getResources().getColor(R.color.no_sync_gray));
        }

        // Tapping the sync line asks for confirmation before syncExpenses starts.
        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setMessage("Would you like to sync?")
                        .setTitle("Sync")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                syncExpenses();
                            }
                        })
                        .show();
            }
        });
    }

    private void deleteExpense(Expense expense) {
        ExpenseManager.submitExpense(expense);
        refreshList();
    }

    /**
     * Replaces the adapter's list and redraws every row, then updates the sync line because
     * pending items may have changed. It needs the fragment's view to exist.
     */
    private void refreshList() {
        adapter.setExpenses(ExpenseManager.getActiveExpenses());
        adapter.notifyDataSetChanged();

        showLastSync(getView());
    }

    private void syncExpenses() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Performing manual sync");
        // Not cancelable, so the user cannot dismiss it while the sync runs. It is closed on
        // success here, or passed to SyncHelper.showSyncError on failure.
        progressDialog.setCancelable(false);
        progressDialog.show();

        SyncHelper.sync(new ErrorCallback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // The callback can arrive after the fragment has left its activity or lost its
                // view; in that case the refresh, dismiss and snackbar are skipped.
                if (getActivity() != null && getView() != null) {
                    refreshList();

                    progressDialog.dismiss();

                    Snackbar.make(getView(), "Sync complete!", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                SyncHelper.showSyncError(ExpensesFragment.this, progressDialog, errorMessage);
            }
        });
    }

    private void undoDelete(Expense expense) {
        ExpenseManager.saveDraftExpense(expense);
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With no period start dates there is nothing to list, so the placeholder is returned and
        // the adapter, list and swipe helper are never set up.
        boolean noPeriods = Period.getStartDates().size() == 0;
        if (noPeriods) {
            return inflater.inflate(R.layout.no_current_periods, container, false);
        }

        View v = inflater.inflate(R.layout.frag_expenses, container, false);

        View addExpenses = v.findViewById(R.id.expenses_add_expenses);
        addExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateExpense();
            }
        });

        RecyclerView expensesList = (RecyclerView) v.findViewById(R.id.expenses_recycler_view);
        adapter = new ExpenseAdapter(this);
        expensesList.setAdapter(adapter);
        expensesList.setLayoutManager(new LinearLayoutManager(container.getContext()));

        expensesList.addItemDecoration(new TopSpacingDecoration());
        expensesList.addItemDecoration(new SpacingDecoration());

        // Attaches swipeCallback so left swipes on expense rows reach onSwiped.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(expensesList);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same check as onCreateView, so refreshList runs only when the list layout, and therefore
        // the adapter, was created.
        if (Period.getStartDates().size() == 0) {
            getView().findViewById(R.id.no_current_periods);
        } else {
            refreshList();
        }
    }

    private void openCreateExpense() {
        Intent i = new Intent(getActivity(), CreateExpenseActivity.class);
        startActivity(i);
    }

    public static ExpensesFragment newInstance() {
        return new ExpensesFragment();
    }

    @Override
    public String getNavTitle() {
        return "Expenses";
    }

    @Override
    public void onExpenseClicked(Expense expense) {
        // Opens the details screen with an intent built for the tapped expense.
        startActivity(ExpenseDetailsActivity.createIntent(getActivity(), expense));
    }
}
