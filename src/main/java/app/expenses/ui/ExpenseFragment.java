/*
 * Base class for fragments that must be hosted by CreateExpenseActivity. Creation fails fast under
 * any other host, and subclasses get the host already cast to that type.
 */
package app.expenses.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelreren.timesheets.expenses.create.CreateExpenseActivity;
import com.google.common.base.Preconditions;

public abstract class ExpenseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkArgument throws IllegalArgumentException for any other or null host, so
        // getExpenseActivity can cast without its own check.
        Preconditions.checkArgument(getActivity() instanceof CreateExpenseActivity);
    }

    protected CreateExpenseActivity getExpenseActivity() {
        return (CreateExpenseActivity) getActivity();
    }
}
