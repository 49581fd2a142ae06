/*
 * The caller fills a MeasureSpec's behaviours and sizes, passes it with the widget to
 * Measurer.measure, and then reads the measured fields back from the same object.
 */
package measure;

import layout.Widget;

public final class Measurement {
    /**
     * Only groups nested types; it is never instantiated.
     */
    private Measurement() {
    }

    /**
     * A measure request (behaviours and sizes) and, once measured, its result.
     */
    public static class MeasureSpec {
        public Widget.DimensionBehaviour widthBehaviour;
        public Widget.DimensionBehaviour heightBehaviour;
        public int widthSize;
        public int heightSize;
        public int measuredWidth;
        public int measuredHeight;
        public boolean measuredFlag;
        public int baselineOffset;
    }

    /**
     * Measures a widget for the request in spec and writes the result back into spec.
     */
    public interface Measurer {
        void measure(Widget widget, MeasureSpec spec);
    }
}
