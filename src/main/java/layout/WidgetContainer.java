/*
 * Container widget that stores its padding, margins and size, and measures child widgets through a
 * Measurer supplied by a Root parent. measureChild measures one widget with caller-given
 * behaviours and sizes. measureChildren measures every non-Guide child, treating match-constraint
 * dimensions as wrap-content. Both methods reuse one MeasureSpec, overwriting its inputs before
 * each measure call and copying its outputs onto the widget. resolveMargins maps the start and end
 * margins by layout direction, and several setters also write the resolved values directly.
 */
package layout;

import measure.Measurement.MeasureSpec;
import measure.Measurement.Measurer;

public class WidgetContainer extends WidgetBase {
    /**
     * Shared scratch spec: each measure call overwrites its inputs, so earlier results are valid
     * only until the next call.
     */
    protected MeasureSpec measureCache = new MeasureSpec();
    /**
     * Filled on the first successful lookup in measureChild and reused afterwards. measureChildren
     * uses its own local lookup instead.
     */
    Measurer measurer = null;
    private int paddingStart = 0, paddingEnd = 0;
    private int paddingTop = 0, paddingBottom = 0;
    private int marginStart = 0, marginEnd = 0;
    private int resolvedStart = 0, resolvedEnd = 0;
    private boolean needsLayout = false;
    private int width = 0;
    private int height = 0;

    /**
     * Runs only when a margin is positive; otherwise the resolved values keep whatever setters
     * left there. Example: marginStart 8, marginEnd 4 with isRtl gives resolvedStart 4 and
     * resolvedEnd 8.
     */
    public void resolveMargins(boolean isRtl) {
        if (marginStart > 0 || marginEnd > 0) {
            if (isRtl) {
                resolvedStart = marginEnd;
                resolvedEnd = marginStart;
            } else {
                resolvedStart = marginStart;
                resolvedEnd = marginEnd;
            }
        }
    }

    public void invalidateChildren() {
        // Slots below childCount may be null and are skipped.
        for (int i=0;i<childCount;i++) {
            Widget child = children[i];
            if (child!=null) child.invalidate(true);
        }
    }

    /**
     * Each ancestor is cast to Root, so it must be one. A measurer found here is kept in the field
     * and reused by later calls; with none, the widget is left unmeasured.
     */
    protected void measureChild(Widget widget, Widget.DimensionBehaviour widthBehaviour, int widthSize, Widget.DimensionBehaviour heightBehaviour, int heightSize) {
        // Walk up the hierarchy until a measurer is found.
        Widget ancestor = getParent();
        // The walk runs only while the cached measurer is null. It stops at the first ancestor
        // that supplies one.
        while (measurer==null && ancestor!=null) {
            Root parent = (Root)ancestor;
            measurer = parent.getMeasurer();
            ancestor = parent.getParent();
        }
        if (measurer == null) return;
        measureCache.widthBehaviour = widthBehaviour;
        measureCache.heightBehaviour = heightBehaviour;
        measureCache.widthSize = widthSize;
        measureCache.heightSize = heightSize;
        measurer.measure(widget, measureCache);
        widget.setMeasuredWidth(measureCache.measuredWidth);
        widget.setMeasuredHeight(measureCache.measuredHeight);
        widget.setMeasuredFlag(measureCache.measuredFlag);
        widget.setBaselineOffset(measureCache.baselineOffset);
    }

    /**
     * Looks only at the direct parent, which must be a Root. Returns false when there is no parent
     * or no measurer, and true once every eligible child is measured.
     */
    protected boolean measureChildren() {
        Measurer measurer = null;
        if (parent != null) {
            Root root = (Root) parent;
            measurer = root.getMeasurer();
        }
        if (measurer == null) {
            return false;
        }
        for (int i=0; i<childCount; i++) {
            Widget widget = children[i];
            // Guides are never measured.
            if (widget==null || (widget instanceof Guide)) continue;
            Widget.DimensionBehaviour widthBehaviour = widget.getDimensionBehaviour(0);
            Widget.DimensionBehaviour heightBehaviour = widget.getDimensionBehaviour(1);

            // A dimension counts here only when it is MATCH_CONSTRAINT and its matchConstraint
            // value isn't 1.
            boolean horizontalDim = widthBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT && widget.matchConstraintWidth != 1;
            boolean verticalDim = heightBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT && widget.matchConstraintHeight != 1;

            // Both dimensions are match-constraint: nothing to measure here.
            if (horizontalDim && verticalDim) {
                continue;
            }

            // Any MATCH_CONSTRAINT left, including one whose value is 1, is measured as
            // WRAP_CONTENT.
            if (widthBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                widthBehaviour = Widget.DimensionBehaviour.WRAP_CONTENT;
            }
            if (heightBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                heightBehaviour = Widget.DimensionBehaviour.WRAP_CONTENT;
            }
            measureCache.widthBehaviour = widthBehaviour;
            measureCache.heightBehaviour = heightBehaviour;
            // The child's current width and height serve as size hints. Unlike measureChild, this
            // method doesn't copy the measured flag.
            measureCache.widthSize = widget.getWidth();
            measureCache.heightSize = widget.getHeight();
            measurer.measure(widget, measureCache);
            widget.setMeasuredWidth(measureCache.measuredWidth);
            widget.setMeasuredHeight(measureCache.measuredHeight);
            widget.setBaselineOffset(measureCache.baselineOffset);
        }

        return true;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets all four paddings and both margins but not the resolved values, so resolveMargins must
     * run before the margins reach getResolvedStart and getResolvedEnd.
     */
    public void setPadding(int padding) {
        paddingTop = padding;
        paddingStart = padding;
        paddingBottom = padding;
        paddingEnd = padding;
        marginStart = padding;
        marginEnd = padding;
    }

    /**
     * Also overwrites resolvedStart, as setBottomPadding does for resolvedEnd.
     */
    public void setTopPadding(int padding) {
        paddingTop = padding;
        resolvedStart = padding;
    }

    public void setBottomPadding(int padding) {
        paddingBottom = padding;
        resolvedEnd = padding;
    }

    /**
     * Leaves marginEnd unchanged. Example: marginEnd 0, then setMargin(6) gives resolved 6 and 6,
     * and a later resolveMargins(false) resets resolvedEnd to 0.
     */
    public void setMargin(int margin) {
        marginStart = margin;
        resolvedStart = margin;
        resolvedEnd = margin;
    }

    public int getLayoutHeight() {
        return height;
    }

    public int getLayoutWidth() {
        return width;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getResolvedStart() {
        return resolvedStart;
    }

    public int getResolvedEnd() {
        return resolvedEnd;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public void setBounds(int left, int top, int right, int bottom) {}

    public boolean needsLayout() {
        return needsLayout;
    }

    protected void setNeedsLayout(boolean needsLayout) {
        this.needsLayout = needsLayout;
    }

    /**
     * Resolution invalidates every child through invalidate(true).
     */
    @Override
    public void onResolve(Root root) {
        invalidateChildren();
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }
}
