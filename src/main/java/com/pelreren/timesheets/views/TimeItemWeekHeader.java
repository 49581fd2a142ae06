/*
 * Builds a seven-cell week strip, with one inflated row per day showing its name and hours, and
 * turns taps and horizontal flings into fragment calls. updateWeek fills in the hours and greys
 * out days outside the period. A tap asks the fragment to select the day under the finger, and
 * that cell is highlighted only if the day lies in the period; otherwise the previous choice is
 * highlighted again. Flings faster than the threshold ask the fragment for the next or previous
 * week. Taps do nothing until setTimeItemsFrag is called.
 */
package com.pelreren.timesheets.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.pelreren.timesheets.R;
import app.timesheet.TimesheetUtils;
import app.timesheet.ui.TimeItemsFragment;

import java.util.List;
import java.util.Locale;

public class TimeItemWeekHeader extends LinearLayout {
    private View[] dayViews;
    private TextView[] hoursViews;
    private GestureDetectorCompat gestureDetector;
    private TimeItemsFragment timeItemsFrag;

    /**
     * Offset 0–6 of the highlighted cell. A tap outside the period falls back to it.
     */
    private int selectedDay = 0;

    public TimeItemWeekHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TimeItemWeekHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        this.dayViews = new View[7];
        this.hoursViews = new TextView[7];
        // Indexed by day offset from the week start, so it must hold at least seven names.
        List<String> dayNames = TimesheetUtils.getDayNames();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i=0; i<7; ++i){
            TextView dayName;
            // Not attached on inflate, so the row view itself is returned and then added
            // explicitly. The tag records its day offset.
            dayViews[i] = inflater.inflate(R.layout.row_time_item_week_header, this, false);
            dayViews[i].setTag(R.id.position, i);
            dayName = (TextView) dayViews[i].findViewById(R.id.tiwh_day_name);
            dayName.setText(dayNames.get(i));
            hoursViews[i] = (TextView) dayViews[i].findViewById(R.id.tiwh_hours_in_day);
            addView(dayViews[i]);
        }
        highlightDay(0);

        gestureDetector = new GestureDetectorCompat(getContext(), new DayGestureListener());
    }

    /**
     * getChildAt(i) matches dayViews[i] only because the seven day cells are the only children and
     * were added in order.
     */
    private void highlightDay(int day){
        for (int i=0; i<7; ++i){
            getChildAt(i).setActivated(false);
        }
        getChildAt(day).setActivated(true);
        selectedDay = day;
    }

    private void selectDay(int day){
        if (timeItemsFrag == null){
            return;
        }
        timeItemsFrag.selectDay(day);
        // The fragment is told about the day even when it is outside the period. In that case only
        // the highlight reverts to the previous day.
        if (TimesheetUtils.isOffsetDayInPeriod(day, timeItemsFrag.getWeekStart())) {
            highlightDay(day);
            selectedDay = day;
        } else {
            highlightDay(selectedDay);
        }
    }

    /**
     * hoursInDay needs at least seven entries, and dayInWeek must be 0–6 or getChildAt returns
     * null.
     */
    public void updateWeek(float[] hoursInDay, int dayInWeek, long weekStart){
        for (int i=0; i<7; ++i){
            if (!TimesheetUtils.isOffsetDayInPeriod(i, weekStart)){
                // Out-of-period cells are grey, disabled and show no hours.
                dayViews[i].setClickable(false);
                dayViews[i].setEnabled(false);
                dayViews[i].setBackgroundColor(0xff808080);
                hoursViews[i].setText(null);
            } else {
                // Back to a new cell's state; a cell stays unclickable so taps reach the header.
                dayViews[i].setEnabled(true);
                dayViews[i].setBackgroundColor(0xfff2f2f2);
                // Two decimals in the default locale, so 7.5 shows as "7.50", or "7,50" where a
                // comma is the decimal separator.
                hoursViews[i].setText(String.format(Locale.getDefault(), "%.2f", hoursInDay[i]));
            }
        }
        highlightDay(dayInWeek);
        selectedDay = dayInWeek;
    }

    public void setTimeItemsFrag(TimeItemsFragment timeItemsFrag) {
        this.timeItemsFrag = timeItemsFrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector. onDown returning true keeps the header receiving the
        // rest of the gesture, so fling and tap can be recognised.
        return gestureDetector.onTouchEvent(event);
    }

    private class DayGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 300 dp per second converted to pixels. At density 2 this is 600 px/s.
         */
        private final int swipeThreshold =
                (int) (300 * getResources().getDisplayMetrics().density);

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Slow flings are consumed but ignored.
            if (Math.abs(velocityX) < swipeThreshold) {
                return true;
            }

            // A finger that ended left of where it started means a right-to-left swipe, which
            // shows the next week.
            if (e2.getX() < e1.getX()) {
                timeItemsFrag.showNextWeek();
            } else {
                timeItemsFrag.showPreviousWeek();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect hit = new Rect();
            // Hit rects are in this layout's coordinates, the same space as the event's x and y.
            for (int i=0; i < dayViews.length; ++i){
                dayViews[i].getHitRect(hit);
                if (hit.contains((int)e.getX(), (int)e.getY())){
                    selectDay(i);
                    break;
                }
            }
            return true;
        }
    }
}
