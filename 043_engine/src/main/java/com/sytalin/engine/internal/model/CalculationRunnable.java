/*
 * Runs one calculation run of a Model on the calling thread. While the model needs calculation, it
 * recalculates pending expressions and performs the model's calculation inside a privileged
 * action, then has each matrix recalculate its invalid cells, reporting start, iteration and end
 * events to the model. Errors and runtime exceptions go to the model's handler; a
 * SwitchStrategyException is rethrown so run can install the new calculator and start again.
 */
package com.sytalin.engine.internal.model;

import com.sytalin.engine.iapi.calculation.CalculationInterruptedException;
import com.sytalin.engine.iapi.calculation.CalculationStrategyManager;
import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.security.AccessController;
import java.security.PrivilegedAction;

class CalculationRunnable implements Runnable {

    private final Model model;

    CalculationRunnable(Model model) {
        this.model = model;
    }

    @Override
    public void run() {
        CurrentSession.performInsecurely(new VoidOperation() {

            // Calculator named by the last SwitchStrategyException, or null when the last run
            // ended without a switch.
            private ICalculator resetCalculator;

            @Override
            public void execute() {
                executeCalculationRun();
                // The run repeats only when a switch was requested and the model accepted the new
                // calculator; recursion stops once a run finishes without a switch.
                if (resetCalculator != null && model._setCalculatorNoNotify(resetCalculator)) {
                    execute();
                }
            }

            private void executeCalculationRun() {
                resetCalculator = null;
                try {
                    _doCalculationRun();
                } catch (SwitchStrategyException cie) {
                    resetCalculator = cie.getNewCalculator();
                }
            }
        });
    }

    private void _doCalculationRun() {
        try {
            model.calculationRunStarting();
            try {
                while (model.getNeedsCalculation()) {
                    model.calculationIterationWillBegin();

                    // Process recalc queue
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {

                        @Override
                        public Void run() {
                            model.calculateExpressionsNeedingCalc();
                            model._performActualcalculation();
                            return null;
                        }

                    });

                    // For each matrix, calculate its invalid cells
                    for (Matrix matrix : model.tables) {
                        // Called before each matrix, giving the model a point to yield or
                        // interrupt between matrices.
                        model.calculationYield();
                        matrix.calculateInvalidCells();
                    }
                    model.calculationIterationDidComplete();
                }
            } catch (CalculationInterruptedException e) {
                // Other interruptions end the run quietly after notifying the model; only a
                // strategy switch propagates.
                model.calculationRunInterrupted();
                if (e instanceof SwitchStrategyException) {
                    StaticLoggerFactory.getLogger(getClass()).info("Switching calculation to {}",
                            ((SwitchStrategyException) e).getNewCalculator());
                    throw e;
                }
            } catch (Error e) {
                model.handleCalculationException(e);
            } catch (RuntimeException re) {
                model.handleCalculationException(re);
            } finally {
                model.calculationRunEnded();
            }
        } finally {
            // Runs even when a switch is thrown, resetting the calculator from the configured
            // strategy name; execute then replaces it with the requested calculator.
            model._setCalculatorNoNotify(CalculationStrategyManager.instance()
                    .getStrategy(model.calculationStrategyName).create());
        }
    }
}
