/*
 * Supplies fixed border and background colors for three solver highlight roles: the objective, the
 * input range and the constraint reference. Each getter decodes a hex string on every call, so
 * callers receive a new Color object each time.
 */
package com.sytalin.ui.internal.solver;

import java.awt.Color;

/**
 * A helper class for getting colors related to the solver highlighting feature.
 */
public class SolverColorGuide {

    public static final Color getObjectiveBorderColor() {
        return Color.decode("#de9b3b");
    }

    public static final Color getObjectiveBackgroundColor() {
        return Color.decode("#ffebcf");
    }

    public static final Color getInputRangeBorderColor() {
        return Color.decode("#62a15c");
    }

    public static final Color getInputRangeBackgroundColor() {
        return Color.decode("#ccffc7");
    }

    public static final Color getConstraintReferenceBorderColor() {
        return Color.decode("#8c59a0");
    }

    public static final Color getConstraintReferenceBackgroundColor() {
        return Color.decode("#f3dbfd");
    }

}
