package com.pelreren.timesheets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {

    public SquareTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Measure normally first to learn the natural size before squaring it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get measured dimensions
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // use a temp variable for modifiable width or height
        int newMeasure;

        // if width is greater than height, make height equal to width
        if (width > height) {
            newMeasure = View.MeasureSpec.makeMeasureSpec(
                    width, View.MeasureSpec.EXACTLY);
            super.onMeasure(newMeasure, newMeasure);
            // Return so the height-based measure below does not override the square just set.
            return;
        }

        // default sizing: make width equal to height
        newMeasure = View.MeasureSpec.makeMeasureSpec(
                height, View.MeasureSpec.EXACTLY);
        super.onMeasure(newMeasure, newMeasure);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
