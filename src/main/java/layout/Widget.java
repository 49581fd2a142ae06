/*
 * Holds the layout state of one widget. Both measured setters clear needsMeasure and invalidate
 * sets it again, so the flag says whether the measured values are current. invalidate(false) and
 * reset also zero those values, and reset detaches the widget from its parent. addToSolver only
 * counts the widget in Metrics.
 */
package layout;

import solver.Metrics;

/**
 * A laid-out element: its size, how each dimension is decided, and the values a measurer gives it.
 */
public class Widget {
    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }

    /**
     * Null for a widget at the top of a tree and after reset.
     */
    protected Widget parent;
    /** Index 0 is horizontal, 1 vertical. */
    DimensionBehaviour[] dimensionBehaviour = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    /** A value of 1 measures a match-constraint dimension as wrap-content. */
    int matchConstraintWidth = 0;
    int matchConstraintHeight = 0;
    int width;
    int height;
    int measuredWidth;
    int measuredHeight;
    boolean measuredFlag;
    int baselineOffset;
    /**
     * True for a new widget, so it is measured before anything else reads its measured values.
     */
    boolean needsMeasure = true;

    public Widget getParent() {
        return parent;
    }

    public void setParent(Widget parent) {
        this.parent = parent;
    }

    public DimensionBehaviour getDimensionBehaviour(int orientation) {
        return dimensionBehaviour[orientation];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
        // Either setter alone clears the flag, so a widget counts as measured after only one of
        // its dimensions has been set.
        needsMeasure = false;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
        needsMeasure = false;
    }

    public void setMeasuredFlag(boolean measuredFlag) {
        this.measuredFlag = measuredFlag;
    }

    public void setBaselineOffset(int baselineOffset) {
        this.baselineOffset = baselineOffset;
    }

    /**
     * Marks this widget to be measured again; measured values are kept when keepMeasures is set.
     */
    public void invalidate(boolean keepMeasures) {
        needsMeasure = true;
        if (!keepMeasures) {
            measuredWidth = 0;
            measuredHeight = 0;
            baselineOffset = 0;
        }
    }

    /**
     * Back to a new widget's state, parent included.
     */
    public void reset() {
        parent = null;
        invalidate(false);
        // reset also clears measuredFlag, which invalidate keeps.
        measuredFlag = false;
    }

    public void addToSolver(Metrics metrics) {
        // A null Metrics is allowed; nothing is counted then.
        if (metrics != null) {
            metrics.widgets++;
        }
    }
}
