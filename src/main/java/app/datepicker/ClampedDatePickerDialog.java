/*
 * A date picker dialog that shows the calendar view instead of spinners and pulls any date picked
 * outside the picker's min or max bound back to the nearest bound before handing it to the
 * standard dialog handling. The constructor sets up the view once, and onDateChanged runs on each
 * change of date.
 */
package app.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class ClampedDatePickerDialog extends DatePickerDialog {
    public ClampedDatePickerDialog(Context context, OnDateSetListener dateSetListener, int year, int month, int dayOfMonth) {
        super(context, dateSetListener, year, month, dayOfMonth);

        // Runs after super, so the dialog's DatePicker already exists when its display mode is
        // set.
        configureCalendarView();
    }

    private void configureCalendarView() {
        this.getDatePicker().setCalendarViewShown(true);
        this.getDatePicker().setSpinnersShown(false);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.getInstance starts at the current time, and set() changes only year, month and
        // day, so the bound checks compare an instant at today's time of day on the picked date,
        // not midnight.
        final Calendar newCal = Calendar.getInstance();
        newCal.set(year, month, dayOfMonth);

        if (newCal.getTimeInMillis() < view.getMinDate()) {
            Calendar minCal = Calendar.getInstance();
            minCal.setTimeInMillis(view.getMinDate());

            year = minCal.get(Calendar.YEAR);
            month = minCal.get(Calendar.MONTH);
            dayOfMonth = minCal.get(Calendar.DAY_OF_MONTH);
        } else if (newCal.getTimeInMillis() > view.getMaxDate()) {
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTimeInMillis(view.getMaxDate());

            year = maxCal.get(Calendar.YEAR);
            month = maxCal.get(Calendar.MONTH);
            dayOfMonth = maxCal.get(Calendar.DAY_OF_MONTH);
        }

        // The standard handling receives the clamped values, so a pick of the 3rd when the minimum
        // falls on the 5th is passed on as the 5th.
        super.onDateChanged(view, year, month, dayOfMonth);
    }
}
