/*
 * Edits one expense on screen and saves it through ExpenseManager. createIntent writes the expense
 * to XML, onCreate reads it back into its own Expense object, and bindExpense fills the views from
 * it. Each editor writes straight into that object and then calls updateSave, which enables the
 * save item only while ExpenseManager.canSave accepts the expense. The menu can be built after the
 * views are bound, so the save item's state is also set when the menu is created. Saving hands the
 * same object to saveExpenseWithHistory; a failure keeps the screen and its edits.
 */
package com.pelreren.timesheets.expenses.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.pelreren.timesheets.R;
import com.pelreren.timesheets.models.CurrencyModel;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.Expense;
import com.pelreren.timesheets.models.ExpenseCategory;
import com.pelreren.timesheets.models.User;

import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.ApiClient;
import app.datepicker.ClampedDatePickerDialog;
import app.timesheet.ExpenseManager;
import app.timesheet.SessionManager;
import app.ui.DecimalKeyListener;
import app.ui.Logger;

/**
 * Edits one expense, which arrives as XML in the intent. A successful save returns RESULT_OK.
 */
public class ExpenseDetailsActivity extends AppCompatActivity {
    /**
     * Built by deserializing the intent extra; every editor changes it in place, and this same
     * object is the one saved.
     */
    private Expense expense;
    /**
     * Stays null until onCreateOptionsMenu runs, and updateSave does nothing until then.
     */
    private MenuItem saveItem;

    /**
     * If serialization throws, the error is only logged and the intent is returned without the
     * extra.
     */
    public static Intent createIntent(Activity activity, Expense expense) {
        Intent i = new Intent(activity, ExpenseDetailsActivity.class);
        try {
            StringWriter writer = new StringWriter();
            ApiClient.getSerializer().write(expense, writer);
            i.putExtra("expenseAsString", writer.toString());
        } catch (Exception e) {
            Logger.debug("Error creating the XML for the given expense", e);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Expense");
        try {
            // On a parse failure the screen closes before bindExpense, so no view handler ever
            // runs with a null expense.
            expense = ApiClient.getSerializer().read(Expense.class, getIntent().getStringExtra("expenseAsString"));
        } catch (Exception e) {
            Logger.debug("Error parsing XML", e);
            finish();
            return;
        }
        bindExpense();
    }

    private void bindExpense() {
        // Any lookup may return null: a missing entity shows "None", and a missing workstage or
        // category leaves its text empty.
        Entity entity = ExpenseManager.getEntity(expense.getEntityId());
        Entity workstage = ExpenseManager.getEntity(expense.getWorkstageId());
        ExpenseCategory category = ExpenseManager.getCategory(expense.getCategoryId());
        ((TextView) findViewById(R.id.expense_details_title)).setText(entity == null ? "None" : entity.getName());
        ((TextView) findViewById(R.id.expense_details_subtitle)).setText(workstage == null ? null : workstage.getDisplayName());
        ((TextView) findViewById(R.id.expense_details_category)).setText(category == null ? null : category.getName());
        ((TextView) findViewById(R.id.expense_details_unit)).setText(
                category != null && category.isByRate() ? category.getUnit() : null);

        EditText quantity = findViewById(R.id.expense_details_quantity);
        quantity.setKeyListener(new DecimalKeyListener());
        // The text is set before the watcher is attached, so filling the field neither writes back
        // nor calls updateSave. The default locale is used here and in the parse below, so 1.5
        // shows as "1.50" (or "1,50") and reads back as 1.5.
        quantity.setText(String.format(Locale.getDefault(), "%.2f", expense.getQuantity()));
        quantity.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                double value = 0;
                try {
                    // NumberFormat.parse reads a leading number and ignores the rest, so "2.5x"
                    // gives 2.5, while empty text throws and leaves 0.
                    value = NumberFormat.getInstance(Locale.getDefault()).parse(s.toString()).doubleValue();
                } catch (Exception e) {
                    // invalid input counts as 0
                }
                expense.setQuantity(value);
                updateSave();
            }
        });

        EditText notes = findViewById(R.id.expense_details_notes);
        // Set before the watcher is attached, for the same reason as the quantity field.
        notes.setText(expense.getNotes());
        notes.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                expense.setNotes(s.toString());
                updateSave();
            }
        });

        CheckBox receipt = findViewById(R.id.expense_details_receipt);
        receipt.setChecked(expense.isHasReceipt());
        // Unlike the other editors, this one does not call updateSave, so the receipt box never
        // changes whether save is enabled.
        receipt.setOnCheckedChangeListener((button, checked) -> expense.setHasReceipt(checked));

        TextView date = findViewById(R.id.expense_details_date);
        date.setText(expense.getFormattedDate());
        date.setOnClickListener(v -> pickDate(date));

        bindCurrency();
    }

    /**
     * Between the user's first open period and today.
     */
    private void pickDate(final TextView dateView) {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on the expense's current date.
        calendar.setTime(expense.getDate());
        ClampedDatePickerDialog dialog = new ClampedDatePickerDialog(this, (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // clear() zeroes the time fields, so the stored date is midnight of the chosen day in
            // the default time zone rather than that day at the current time.
            chosen.clear();
            chosen.set(year, month, day);
            expense.setDate(chosen.getTime());
            dateView.setText(expense.getFormattedDate());
            updateSave();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        User user = SessionManager.getCurrentUser();
        if (user != null && user.getFirstOpenPeriod() != null) {
            // The lower bound applies only when the user has a first open period; the upper bound
            // is always now, so no future day can be picked.
            dialog.getDatePicker().setMinDate(user.getFirstOpenPeriod().getTime());
        }
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Only a user with multi-currency expenses chooses the currency.
     */
    private void bindCurrency() {
        Spinner spinner = findViewById(R.id.expense_details_currency);
        User user = SessionManager.getCurrentUser();
        if (user == null || !user.isUsesMultiCurrency()) {
            spinner.setVisibility(View.GONE);
            return;
        }
        // codes is built in the same order as currencies, so a spinner position maps back through
        // currencies.get(position).
        final List<CurrencyModel> currencies = ExpenseManager.getCurrencies();
        List<String> codes = new ArrayList<>();
        int selected = -1;
        for (CurrencyModel currency : currencies) {
            // The index is taken before the code is added, so it equals that code's position; if
            // no currency matches, selected stays -1 and no selection is set.
            if (currency.getGlobalID().equals(expense.getCurrencyId())) selected = codes.size();
            codes.add(currency.getCode());
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, codes));
        if (selected >= 0) spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expense.setCurrencyId(currencies.get(position).getGlobalID());
                updateSave();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void updateSave() {
        if (saveItem != null) {
            // Reads the current state of the expense, so every editor must call this after it
            // writes.
            saveItem.setEnabled(ExpenseManager.canSave(expense));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_time_item_details, menu);
        // Found by id; updateSave runs right away because the editors may already have changed the
        // expense.
        saveItem = menu.findItem(R.id.tid_save);
        updateSave();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaves without calling setResult, so the caller gets RESULT_CANCELED, the Activity
            // default.
            onBackPressed();
        } else if (item.getItemId() == R.id.tid_save) {
            if (ExpenseManager.saveExpenseWithHistory(expense)) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Anchored to the quantity field's view; the edits stay in place so the user can
                // save again.
                Snackbar.make(findViewById(R.id.expense_details_quantity), "Error saving expense", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Empty before and on hooks, so each anonymous watcher only has to implement afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
