/*
 * Fits the input cells of a spreadsheet model with the Marquardt loop from NonLinearSolver,
 * treating the cells as parameters, the objective cell as a residual and the configured
 * constraints as the constraint vector. _solve sizes the arrays, seeds params from the current
 * input values, turns cell bounds into range constraints, then runs startFit with the configured
 * iteration and convergence limits. Each trial point is written into the cells and recalculated,
 * and derivatives come from perturbing one cell at a time. activeFit and abortFlag are volatile so
 * cancel can be called from another thread and stop the loop through isAbort.
 */
package com.sytalin.engine.internal.solver.nonlinear;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.iapi.solver.QInternalSolver;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.value.ValueFactory;

import org.apache.commons.math3.util.FastMath;

public class SmoothSolver extends NonLinearSolver implements QInternalSolver {


    protected volatile boolean abortFlag, activeFit;
    private final QModel model;
    private final QInternalSolverConfiguration.Immutable config;
    private Runnable calculator;

    public SmoothSolver(final QModel model, final QInternalSolverConfiguration.Immutable config) throws QSolver.CircularReferencesException {
        this.model = model;
        this.config = config;
        if (this.model != null) this.calculator = createExternalCalculator();
    }

    @Override
    public QModel getModel() {
        return this.model;
    }

    @Override
    public QInternalSolverConfiguration.Immutable getConfig() {
        return this.config;
    }

    @Override
    public QInternalSolver.Solution _solve() {
        // Must come first: initialise resizes the arrays and resets every bound to unlimited,
        // which loadRangeConstraints then overrides for bounded cells.
        initialise(this.config.getNumberOfInputCells(), this.config.getActualNumberOfConstraints());
        DoubleVector.set(params, config.getCurrentInputValues());
        loadRangeConstraints();
        try {
            activeFit = true;
            abortFlag = false;
            if (this.startFit(config.getSettings().getMaxSmoothIterations(), config.getSettings().getConvergenceDelta()))
                return new QInternalSolver.Solution(paramFit, config.getObjectiveCell().getValue().getNumberValue());
            return new QInternalSolver.Solution();
        } finally {
            // Cleared even when the fit throws, so a waiting cancel is released.
            activeFit = false;
        }
    }

    @Override
    protected boolean isAbort() {
        return abortFlag;
    }


    @Override
    public void cancel() {
        // Sets the flag, then polls every 100 ms until _solve finishes, and clears the flag
        // afterwards; if interrupted it restores the interrupt status and returns with the flag
        // still set.
        abortFlag = true;
        while (activeFit) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        abortFlag = false;
    }

    protected void loadRangeConstraints() {
        // Each bounded input cell becomes a RangeConstraint; unbounded cells keep NoLimits with
        // limits of plus or minus Double.MAX_VALUE.
        this.config.forEachInputCellBound((index, min, max) -> {
            this.paramConstraint[index] = ConstraintType.RangeConstraint;
            this.paramLowerLimit[index] = min;
            this.paramUpperLimit[index] = max;
        });
    }

    @Override
    protected void getDerivatives(final double[] params, final double[] derivatives, final double[][] constraints) {
        // After one derivative row per input cell, the objective gradient has its component along
        // each constraint gradient column removed.
        config.forEachInputCell((cell, i) -> getDerivatives(cell, i, params, derivatives, constraints));
        subtractConstraints(constraints, derivatives);
    }

    protected void getDerivatives(final QCell cell, final int index, final double[] params, final double[] derivatives, final double[][] constraints) {
        final double startValue = params[index];
        // Relative step floored at 1e-12: a value of 2.0 gives 2e-7, a value of 0 gives 1e-12.
        final double stepValue = Math.max(1e-12, Math.abs(startValue * 1e-7));
        setCellValueInternal(cell, startValue + stepValue);
        calculator.run();
        derivatives[index] = transformObjectiveValue();
        config.forEachConstraint((i, v) -> constraints[index][i] = v);
        setCellValueInternal(cell, startValue - stepValue);
        calculator.run();
        derivatives[index] -= transformObjectiveValue();
        // Central difference (f(x+h) - f(x-h)) / 2h; the constraint gradients below use the same
        // formula.
        derivatives[index] /= 2.0 * stepValue;
        config.forEachConstraint((i, v) -> {
            constraints[index][i] -= v;
            constraints[index][i] /= 2.0 * stepValue;
        });
        // Only the cell value is restored; the model is not recalculated here.
        setCellValueInternal(cell, startValue);
    }

    private void setCellValueInternal(final QCell cell, final double value) {
        ((Cell) cell).internalSetValue(ValueFactory.instance().createNumberValue(value));
    }

    @Override
    protected double loadResidualAndConstraints() {
        // Reads constraint values and objective from the last calculation without recalculating.
        this.config.forEachConstraint((i, v) -> constraints[i] = v);
        return transformObjectiveValue();
    }

    protected double transformObjectiveValue() {
        return transformObjectiveValue(this.config.getObjectiveCell().getValue().getNumberValue());
    }

    private static final double ASIN_1 = Math.asin(1.0);

    protected double transformObjectiveValue(final double x) {
        // EQUAL_TO returns the signed gap to the target. ASIN_1 is pi/2, so MAX gives pi/2 -
        // atan(x), which nears 0 as x grows, and the default gives pi/2 + atan(x), which nears 0
        // as x falls; shrinking the residual thus drives x up or down, and the residual stays
        // within 0 to pi.
        switch (this.config.getGoal()) {
            case EQUAL_TO:
                return this.config.getGoalEqualsValue() - x;
            case MAX:
                return ASIN_1 - FastMath.atan(x);
            default:
                return ASIN_1 + FastMath.atan(x);
        }
    }

    @Override
    protected boolean loadParameters(final double[] params) {
        int paramIndex = 0;
        for (final QNodeRange range : this.config.getInputRanges()) {
            for (final QCell param : range.getCellIterator()) {
                // Cells are read range by range, cell by cell; non-numeric cells count as 1.0.
                params[paramIndex++] = param.getValue().isNumber() ? param.getValue().getNumberValue() : 1.0;
            }
        }
        return true;
    }

    @Override
    protected boolean applyParameters(final double[] params) {
        // Writes the vector into the input cells and recalculates, so the next residual read sees
        // the new point.
        this.config.setCellValuesInternal(params);
        this.calculator.run();
        return true;
    }
}
