/*
 * Plain JUnit tests of WidgetContainer and WidgetGroup. Children are measured through a Measurer
 * set on a Root up the parent chain, margins resolve to start and end by layout direction, and a
 * widget is in at most one group. The doubling measurer keeps results easy to predict: it reports
 * twice the asked width and height with baseline 7, and it records each width behaviour it is
 * asked for.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import measure.Measurement;
import solver.Metrics;

public class WidgetContainerTest {
    /** Measures a widget as twice the size asked for, remembering what it was asked. */
    private final List<Widget.DimensionBehaviour> asked = new ArrayList<>();
    private final Measurement.Measurer doubling = (widget, spec) -> {
        asked.add(spec.widthBehaviour);
        spec.measuredWidth = spec.widthSize * 2;
        spec.measuredHeight = spec.heightSize * 2;
        spec.baselineOffset = 7;
        spec.measuredFlag = true;
    };

    private static Widget widget(int width, int height, Widget.DimensionBehaviour horizontal, Widget.DimensionBehaviour vertical) {
        Widget widget = new Widget();
        widget.width = width;
        widget.height = height;
        widget.dimensionBehaviour = new Widget.DimensionBehaviour[]{horizontal, vertical};
        return widget;
    }

    @Test
    public void childrenAreMeasuredThroughTheRootsMeasurer() {
        Root root = new Root();
        WidgetContainer container = new WidgetContainer();
        container.setParent(root);
        // With no measurer on the root, measureChildren does nothing and returns false.
        assertFalse(container.measureChildren());
        root.setMeasurer(doubling);

        Widget fixed = widget(10, 20, Widget.DimensionBehaviour.FIXED, Widget.DimensionBehaviour.FIXED);
        Widget stretched = widget(5, 5, Widget.DimensionBehaviour.MATCH_CONSTRAINT, Widget.DimensionBehaviour.MATCH_CONSTRAINT);
        Widget half = widget(3, 4, Widget.DimensionBehaviour.MATCH_CONSTRAINT, Widget.DimensionBehaviour.FIXED);
        container.children = new Widget[]{fixed, null, new Guide(), stretched, half};
        container.childCount = 5;
        assertTrue(container.measureChildren());

        // fixed is measured at 10*2 by 20*2 = 20 by 40.
        assertEquals(20, fixed.measuredWidth);
        assertEquals(40, fixed.measuredHeight);
        assertEquals(7, fixed.baselineOffset);
        // stretched, MATCH_CONSTRAINT both ways, keeps width 0. half, MATCH_CONSTRAINT only
        // across, has its width asked as WRAP_CONTENT and gets 3*2 = 6; that is the second request
        // recorded, after fixed's.
        assertEquals(0, stretched.measuredWidth);
        assertEquals(6, half.measuredWidth);
        assertEquals(Widget.DimensionBehaviour.WRAP_CONTENT, asked.get(1));

        // An explicit FIXED 4 by FIXED 1 request does reach the measurer for stretched and gives
        // 4*2 = 8.
        container.measureChild(stretched, Widget.DimensionBehaviour.FIXED, 4, Widget.DimensionBehaviour.FIXED, 1);
        assertEquals(8, stretched.measuredWidth);
        assertTrue(stretched.measuredFlag);

        // invalidateChildren only flags the children for measuring again, so the old width of 20
        // stays until the next pass.
        container.invalidateChildren();
        assertTrue(fixed.needsMeasure);
        assertEquals(20, fixed.measuredWidth);
    }

    /**
     * The timeout fails the test instead of hanging it if the walk up the parents does not end.
     */
    @Test(timeout = 10000)
    public void measureChildFindsTheMeasurerUpTheTreeOrLeavesTheWidgetUnmeasured() {
        Widget child = widget(4, 1, Widget.DimensionBehaviour.FIXED, Widget.DimensionBehaviour.FIXED);
        new WidgetContainer().measureChild(child, Widget.DimensionBehaviour.FIXED, 4, Widget.DimensionBehaviour.FIXED, 1);
        // With no parent there is no measurer to find, so the child stays at width 0.
        assertEquals(0, child.measuredWidth);

        Root top = new Root();
        top.setMeasurer(doubling);
        Root middle = new Root();
        middle.setParent(top);
        WidgetContainer container = new WidgetContainer();
        container.setParent(middle);
        // middle has no measurer, so the search goes on to top, whose measurer gives 4*2 = 8.
        container.measureChild(child, Widget.DimensionBehaviour.FIXED, 4, Widget.DimensionBehaviour.FIXED, 1);
        assertEquals(8, child.measuredWidth);
    }

    @Test
    public void marginsSwapSidesRightToLeft() {
        WidgetContainer container = new WidgetContainer();
        container.resolveMargins(false);
        assertEquals(0, container.getResolvedStart());
        container.setPadding(4);
        container.setMarginEnd(8);
        // Padding 4 gives a start of 4, and the end margin gives an end of 8. Right to left these
        // swap to a start of 8 and an end of 4, and resolving left to right again brings the start
        // back to 4.
        container.resolveMargins(true);
        assertEquals(8, container.getResolvedStart());
        assertEquals(4, container.getResolvedEnd());
        container.resolveMargins(false);
        assertEquals(4, container.getResolvedStart());
    }

    @Test
    public void aChildHasOneParentGroup() {
        WidgetGroup first = new WidgetGroup();
        WidgetGroup second = new WidgetGroup();
        Widget child = new Widget();
        first.addChild(child);
        // Adding the child to a second group takes it out of the first, so the child has one
        // parent at a time.
        second.addChild(child);
        assertTrue(first.getChildren().isEmpty());
        assertSame(second, child.getParent());

        Metrics metrics = new Metrics();
        second.addToSolver(metrics);
        // addToSolver counts the group and its one child, which makes 2 widgets.
        assertEquals(2, metrics.widgets);
        second.removeChild(child);
        assertEquals(null, child.getParent());
    }
}
