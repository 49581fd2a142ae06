/*
 * A two-tab header. The constructor inflates the layout and gives both tab TextViews one click
 * listener, which reads each tab's index from its R.id.position tag. selectTab then slides the
 * underline under the clicked tab and reports the new index together with an item animator. Which
 * animator is sent depends on whether the new tab lies right or left of the old one. setTabs must
 * run before any tab is clicked, because selectTab calls the stored listener directly.
 */
package com.pelreren.timesheets.timeitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreren.timesheets.R;

import app.animation.SlideOutLeftAnimator;
import app.animation.SlideOutRightAnimator;

public class TabsChooser extends RelativeLayout {

    private TabChangeListener listener;
    /**
     * Starts at 0, so the first tab counts as selected and clicking it does nothing until another
     * tab has been chosen.
     */
    private int selectedIndex;
    private View underline;
    /**
     * Fixed at two entries, matching the two ids in the constructor and the two texts that setTabs
     * writes.
     */
    private final TextView[] tabViews = new TextView[2];

    private RecyclerView.ItemAnimator leftAnimator;
    private RecyclerView.ItemAnimator rightAnimator;

    public TabsChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_tabs_chooser, this);

        underline = findViewById(R.id.view_tabs_chooser_underline);

        leftAnimator = new SlideOutRightAnimator(150);
        rightAnimator = new SlideOutLeftAnimator(150);

        final OnClickListener listener = new OnClickListener() {
            @Override public void onClick(View view) {
                // The tag is the Integer set in the loop below, so unboxing it gives 0 or 1.
                final int index = (int) view.getTag(R.id.position);
                selectTab(index);
            }
        };

        final int[] ids = {
            R.id.view_tabs_chooser_tab_1,
            R.id.view_tabs_chooser_tab_2
        };
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (TextView) findViewById(ids[i]);
            tabViews[i].setOnClickListener(listener);
            tabViews[i].setTag(R.id.position, i);
        }
    }

    private void selectTab(final int index) {
        if (index == selectedIndex) {
            return;
        }
        // Moving to a higher index, e.g. from 0 to 1, picks rightAnimator (a
        // SlideOutLeftAnimator). Moving back from 1 to 0 picks leftAnimator (a
        // SlideOutRightAnimator).
        RecyclerView.ItemAnimator animator = index > selectedIndex ? rightAnimator : leftAnimator;
        selectedIndex = index;
        // The target is the tab's left edge within this layout, so it depends on layout having
        // run; over 300 ms the underline ends under the chosen tab.
        underline.animate()
                .translationX(tabViews[selectedIndex].getLeft())
                .setDuration(300)
                .start();

        listener.onTabChanged(animator, index);
    }

    public void setTabs(TabChangeListener listener, String tab1, String tab2) {
        this.listener = listener;
        tabViews[0].setText(tab1);
        tabViews[1].setText(tab2);
    }

    public interface TabChangeListener {
        void onTabChanged(RecyclerView.ItemAnimator animator, int index);
    }

}
