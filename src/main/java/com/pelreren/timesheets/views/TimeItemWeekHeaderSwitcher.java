/*
 * Holds two week headers and slides between them. For NEXT or PREVIOUS it fills the hidden header
 * with the new week's data, sets matching slide-in and slide-out animations, then shows it. NONE
 * refreshes the visible header in place without animation. Both children must be
 * TimeItemWeekHeader views, or the casts fail.
 */
package com.pelreren.timesheets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.pelreren.timesheets.R;

import app.timesheet.ui.TimeItemsFragment;

public class TimeItemWeekHeaderSwitcher extends ViewSwitcher {

    public enum SlideDirection {
        NEXT, PREVIOUS, NONE;
    }

    public TimeItemWeekHeaderSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both headers get the fragment so whichever one is visible after a swap can forward taps and
     * flings.
     */
    public void setTimeItemsFrag(TimeItemsFragment frag){
        ((TimeItemWeekHeader) getCurrentView()).setTimeItemsFrag(frag);
        ((TimeItemWeekHeader) getNextView()).setTimeItemsFrag(frag);
    }

    public void animateToWeek(float[] hoursInDay, int selectedDay, SlideDirection direction,
                              long weekStart) {
        TimeItemWeekHeader newWeek;
        // Both directions call showNext, because with two children the next view is the hidden
        // one. Only the animations differ.
        if (direction == SlideDirection.NEXT) {
            setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_left));
            // The header is filled before showNext so it already shows the new week while sliding
            // in.
            newWeek = ((TimeItemWeekHeader) getNextView());
            newWeek.updateWeek(hoursInDay, selectedDay, weekStart);
            showNext();
        } else if (direction == SlideDirection.PREVIOUS) {
            setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right));
            newWeek = ((TimeItemWeekHeader) getNextView());
            newWeek.updateWeek(hoursInDay, selectedDay, weekStart);
            showNext();
        } else {
            ((TimeItemWeekHeader) getCurrentView()).updateWeek(hoursInDay, selectedDay, weekStart);
        }
    }
}
