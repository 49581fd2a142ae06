/*
 * Holds the Measurer for a widget tree; it is null until setMeasurer is called.
 */
package layout;

import measure.Measurement.Measurer;

/**
 * Top of a widget tree; it owns the measurer its containers measure children with.
 */
public class Root extends WidgetGroup {
    private Measurer measurer;

    public Measurer getMeasurer() {
        return measurer;
    }

    public void setMeasurer(Measurer measurer) {
        this.measurer = measurer;
    }
}
