/*
 * Widget holding a list of child widgets. addChild moves a widget out of its previous parent,
 * which must be a WidgetGroup. addToSolver adds this widget and then each child in list order.
 */
package layout;

import java.util.ArrayList;
import solver.Metrics;

public class WidgetGroup extends Widget {
    public ArrayList<Widget> children = new ArrayList<>();

    /**
     * Recurses only into nested WidgetGroups; plain widgets are left untouched.
     */
    public void resetAll() {
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Widget widget = children.get(i);
            if (widget instanceof WidgetGroup) {
                WidgetGroup group = (WidgetGroup) widget;
                group.resetAll();
            }
        }
    }

    /**
     * The widget's parent is cleared even if it wasn't in this list.
     */
    public void removeChild(Widget widget) {
        children.remove(widget);
        widget.setParent(null);
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    /**
     * The widget is appended before it is removed from its old parent. Re-adding a child of this
     * same group removes its earlier entry, which moves it to the end.
     */
    public void addChild(Widget widget) {
        children.add(widget);
        if (widget.getParent()!=null) {
            WidgetGroup group = (WidgetGroup)widget.getParent();
            group.removeChild(widget);
        }
        widget.setParent(this);
    }

    @Override
    public void addToSolver(Metrics metrics) {
        super.addToSolver(metrics);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Widget widget = children.get(i);
            widget.addToSolver(metrics);
        }
    }

    /**
     * Returns the live list, so changes by callers affect this group.
     */
    public ArrayList<Widget> getChildren() {
        return children;
    }

    /**
     * Unlike removeChild, this leaves each removed widget's parent set.
     */
    public void removeAllChildren() {
        children.clear();
    }
}
