/*
 * A public counter that Widget.addToSolver increases once per widget.
 */
package solver;

/**
 * Counts of what was added to the solver.
 */
public class Metrics {
    public long widgets;
}
