/*
 * Edits the basic and overtime hours and notes of one time item that arrives as serialized XML,
 * then saves it. createIntent writes the item into the launching intent, and onCreate reads it
 * back through loadTimeItem and fills the views with bindTimeItem. The shared hoursWatcher decides
 * on each edit whether Save is enabled, but only after onCreateOptionsMenu has stored saveItem.
 * Saving copies the fields back into the item and stores it through TimesheetUtils. On success the
 * activity finishes with a result code that the calling screen checks.
 */
package com.pelreren.timesheets.timeitems;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelreren.timesheets.R;
import com.pelreren.timesheets.UnionApplication;
import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.TimeItemCategory;
import com.pelreren.timesheets.models.User;
import com.google.android.material.snackbar.Snackbar;

import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.simpleframework.xml.Serializer;

import app.api.ApiClient;
import app.timesheet.SessionManager;
import app.timesheet.TimesheetUtils;
import app.ui.DecimalKeyListener;
import app.ui.FragmentHostActivity;
import app.ui.Logger;
import db.Database;

public class TimeItemDetailsActivity extends FragmentHostActivity {

    /**
     * Cached by loadTimeItem. It stays null if the extra could not be read; bindTimeItem then
     * shows an error title and leaves the hour fields unbound.
     */
    private TimeItem timeItem;
    private MenuItem saveItem;
    private EditText overtimeHours;
    private EditText basicHours;
    private TextView basicNotes;
    private TextView overtimeNotes;
    /**
     * Attached to both hour fields and to the basic notes field, so an edit in any of them
     * re-evaluates the Save item.
     */
    private TextWatcher hoursWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits made while binding, before the menu exists, are ignored; onCreateOptionsMenu
            // triggers one evaluation afterwards.
            if (saveItem == null) {
                return;
            }
            float basicHoursValue = parseHours(basicHours);
            float overtimeHoursValue = parseHours(overtimeHours);

            float totalTime = basicHoursValue + overtimeHoursValue;
            // The total must lie in (0, 24]. For example, 8 basic plus 2 overtime gives 10 and
            // enables Save; 20 plus 5 gives 25 and disables it, and so does 0 plus 0.
            boolean enable = totalTime > 0 && totalTime <= 24;

            User user = SessionManager.getCurrentUser();
            // When the user's settings require a note, only the basic-rate note is checked; an
            // empty overtime note does not block saving.
            if (enable && user != null && user.isTimeItemNoteMandatory() && TextUtils.isEmpty(basicNotes.getText())) {
                enable = false;
            }
            saveItem.setEnabled(enable);
        }
    };

    private TimeItem loadTimeItem() {
        if (timeItem != null) {
            return timeItem;
        }
        try {
            String timeItemAsString = getIntent().getStringExtra("timeItemAsString");
            timeItem = ApiClient.getSerializer().read(TimeItem.class, timeItemAsString);
        } catch (Exception e) {
            Logger.debug("Error parsing XML", e);
        }
        return timeItem;
    }

    /**
     * The item travels as an XML string under the key that loadTimeItem reads. If serialization
     * throws, the error is logged and the intent is returned without that extra.
     */
    public static Intent createIntent(TimeItem item) {
        Intent i = new Intent(UnionApplication.getAppContext(), TimeItemDetailsActivity.class);
        try {
            Serializer serializer = ApiClient.getSerializer();
            StringWriter writer = new StringWriter();
            serializer.write(item, writer);
            i.putExtra("timeItemAsString", writer.toString());
        } catch (Exception e) {
            Logger.debug("Error creating the XML for the given timeItem", e);
        }
        return i;
    }

    private void saveTimeItem() {
        timeItem.setTimeOnBasicRate(parseHours(basicHours));

        timeItem.setTimeOnOvertime(parseHours(overtimeHours));

        timeItem.setNotesOnBasicRate(basicNotes.getText().toString());
        timeItem.setNotesOnOvertime(overtimeNotes.getText().toString());

        // Rebinding rewrites both hour fields in two-decimal form from the updated item.
        bindTimeItem(timeItem);

        if (TimesheetUtils.saveAndRecordHistory(timeItem)) {
            // TimeItemCreateActivity finishes itself when it receives exactly this code, so both
            // screens close after a successful save.
            setResult(Activity.RESULT_FIRST_USER + 1);
            finish();
        } else {
            Snackbar.make(basicHours, "Error saving time entry", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void bindTimeItem(TimeItem ti) {
        TextView title = (TextView) findViewById(R.id.tid_title);
        TextView subtitle1 = (TextView) findViewById(R.id.tid_subtitle);
        TextView subtitle2 = (TextView) findViewById(R.id.tid_subtitle2);
        TextView dayName = (TextView) findViewById(R.id.tid_day_name);
        // These views belong to activity_time_item_details; the check fails fast with a clear
        // message when some other layout is in use.
        if (title == null || subtitle1 == null || subtitle2 == null || dayName == null) {
            throw new NullPointerException("Developer error occurred; wrong layout file used?");
        }

        User user = SessionManager.getCurrentUser();
        // With no signed-in user, the overtime fields stay visible.
        boolean overtimeEnabled = user != null ? user.isOvertimeEnabled() : true;

        if (ti == null) {
            title.setText("ERROR! No timeItem.");
        } else {
            TimeItemCategory category = Database.findById(TimeItemCategory.class, ti.getCategoryId());
            if (category == null) {
                title.setText("ERROR - no category");
                // Returning here leaves basicHours null, which onCreateOptionsMenu treats as
                // nothing bound and so disables Save.
                return;
            } else {
                if (!category.isOverhead()) {
                    title.setText(ti.getEntityName());
                    subtitle1.setText(ti.getWorkstageName());
                    subtitle2.setText(category.getName());
                } else {
                    title.setText(category.getName());
                    subtitle1.setText("Overhead");
                    subtitle2.setVisibility(View.GONE);
                }
            }
            SimpleDateFormat fmt = new SimpleDateFormat("EEEE dd MMMM yyyy", Logger.LOCALE);
            // Reads the date from the field rather than from ti; both callers pass that same
            // object.
            String strDate = fmt.format(timeItem.getDate());
            dayName.setText(strDate);

            basicHours = (EditText) findViewById(R.id.tid_time_on_basic);
            overtimeHours = (EditText) findViewById(R.id.tid_time_on_overtime);
            EditText[] fields = {basicHours, overtimeHours};
            for (EditText field : fields) {
                field.setKeyListener(new DecimalKeyListener());
                field.addTextChangedListener(hoursWatcher);
                field.setOnFocusChangeListener(new AmountFocusListener());
                field.setSelectAllOnFocus(true);
            }
            // Formatted in the default locale so that parseHours, which also uses the default
            // locale, reads it back. 7.5 shows as 7.50, or as 7,50 where the comma is the decimal
            // separator.
            basicHours.setText(String.format(Locale.getDefault(), "%.2f", ti.getTimeOnBasicRate()));
            overtimeHours.setText(String.format(Locale.getDefault(), "%.2f", ti.getTimeOnOvertime()));

            basicNotes = (TextView) findViewById(R.id.tid_notes_basic);
            basicNotes.setText(ti.getNotesOnBasicRate());
            basicNotes.addTextChangedListener(hoursWatcher);
            if (user != null && user.isTimeItemNoteMandatory()) {
                basicNotes.setHintTextColor(Color.parseColor("#FF5B5B"));
            }
            overtimeNotes = (TextView) findViewById(R.id.tid_notes_overtime);
            overtimeNotes.setText(ti.getNotesOnOvertime());

            // Hiding the overtime views does not clear them; saveTimeItem still reads the overtime
            // field.
            if (!overtimeEnabled) {
                findViewById(R.id.tid_overtime_container).setVisibility(View.GONE);
                overtimeNotes.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Empty text and text that NumberFormat cannot parse both give 0. NumberFormat.parse stops at
     * the first character it cannot use, so 7.5h gives 7.5. The parsed value then goes through
     * TimesheetUtils.roundToMinimumUnit.
     */
    private static float parseHours(EditText field) {
        float amt = 0;
        try {
            if (!TextUtils.isEmpty(field.getText().toString())) {
                amt = NumberFormat.getInstance(Locale.getDefault()).parse(field.getText().toString()).floatValue();
                amt = TimesheetUtils.roundToMinimumUnit(amt);
            }
        } catch (Exception e) {
            //invalid input--don't use the value (leave amt at 0)
        }
        return amt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindTimeItem, which looks up its views and throws if they
        // are missing.
        setContentView(R.layout.activity_time_item_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Time Entry");

        TimeItem ti = loadTimeItem();
        bindTimeItem(ti);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_time_item_details, menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        saveItem = toolbar.getMenu().findItem(R.id.tid_save);
        // With no item bound (an error title), there is nothing to save.
        if (basicHours == null) {
            saveItem.setEnabled(false);
            return true;
        }
        // Setting the same text again fires hoursWatcher now that saveItem is set, which gives
        // Save its initial enabled state.
        String originalHours = basicHours.getText().toString();
        basicHours.setText(originalHours);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.tid_save:
                saveTimeItem();
                break;

            default:
                Snackbar.make(basicHours, "Not implemented yet", Snackbar.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    @Override
    protected int getContainerId() {
        // This activity has no fragment container, so calling this always throws.
        throw new IllegalStateException("We don't push fragments from this activity.");
    }

    /**
     * Normalizes an hour field whenever focus enters or leaves it. The text is parsed, rounded and
     * rewritten with two decimals, so "abc" becomes 0.00 and 7.5 becomes 7.50. The rewrite also
     * fires hoursWatcher.
     */
    private static class AmountFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean focused) {
            if (view instanceof EditText) {
                EditText input = (EditText) view;
                try {
                    float hours = parseHours(input);
                    String str = String.format(Locale.getDefault(), "%.2f", hours);
                    input.setText(str);
                    if (focused) {
                        // Selecting all on entry lets typing replace the whole value.
                        input.selectAll();
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }


}
