/*
 * Defines the solver contract used inside the engine, where `solve()` wraps an implementation's
 * `_solve()` with timing, threading and cell restoration. `solve()` first settles and stops model
 * calculation. It then runs `_solve()` outside a transaction on a one-thread executor, carrying
 * over the caller's session and progress manager. It waits at most the configured number of
 * seconds for the result. A successful result is written to the input cells; otherwise the
 * starting input values are put back, and calculation is always restarted at the end. `Solution`
 * carries either the solved input values with the objective result, or an error message.
 */
package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.internal.calculation.SwitchStrategyException;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface QInternalSolver extends QSolver {

    QInternalSolverConfiguration.Immutable getConfig();

    QModel getModel();

    /**
     * Requires `getModel()` to return the internal `Model` class, since it is cast without a
     * check. A `SwitchStrategyException` from gathering the configured input ranges is reported as
     * `CircularReferencesException`, while `UnsupportedOperationException` passes through
     * unchanged.
     */
    default Runnable createExternalCalculator() throws CircularReferencesException, UnsupportedOperationException {
        try {
            Model model = (Model) getModel();
            return model.getCalculator().gatherForExternalCalculation(getConfig().getInputRanges());
        } catch (SwitchStrategyException cie) {
            throw new CircularReferencesException();
        } catch (UnsupportedOperationException uoe) {
            throw uoe;
        }
    }

    /**
     * Runs the solver on a separate thread, waiting at most the configured maximum time.
     *
     * @return the solver solution.
     */
    @Override
    default QInternalSolver.Solution solve() {
        Solution solution = null;
        Future<Solution> futureSolution = null;
        try {
            // The model is made to finish any running calculation and is stopped before solving;
            // the outer finally block restarts it on every path, including failures and
            // cancellation.
            getModel().waitForCalculationToComplete();
            getModel().stopCalculation();

            // Captured on the calling thread so the worker can push the same session and progress
            // manager, and pop or clear them in its own finally block.
            XSession session = CurrentSession.getThreadCurrentSession();

            // A new executor is made per call and shut down in the finally block below.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            IProgressManager progressManager = ThreadProgressManager.getCurrent();
            final double[] initialValues = getConfig().getCurrentInputValues(); // note the initial input values in case we need to restore them.
            // When `_solve()` returns normally, the worker puts the starting values back before
            // returning, so the cells hold their start values until the calling thread writes the
            // accepted inputs.
            futureSolution = executor.submit(() -> (Solution) TransactionManager.instance().performOutsideTransaction((IOperation) () -> {
                ThreadProgressManager.setCurrent(progressManager);
                CurrentSession.pushThreadCurrentSession(session);
                try {
                    Solution r = _solve();
                    getConfig().forEachInputCell((cell, index) -> cell.setNumberValue(initialValues[index]));
                    return r;
                } finally {
                    CurrentSession.popThreadCurrentSession(session);
                    ThreadProgressManager.setCurrent(null);
                }
            }));
            try {
                try {
                    TaskProgress.update("");
                    // Blocks for at most `getMaxTime()` seconds; for example, a setting of 30
                    // abandons the wait after 30 seconds.
                    solution = futureSolution.get(getConfig().getSettings().getMaxTime(), TimeUnit.SECONDS);
                    if (solution.isSuccess()) {
                        // Copied to a final local because the lambda cannot capture `solution`,
                        // which is reassigned elsewhere.
                        final Solution finalSolution = solution;
                        // Input cell index i receives `getSolutionInputs()[i]`, so a successful
                        // `Solution` needs at least one value per input cell.
                        getConfig().forEachInputCell((cell, index) -> cell.setNumberValue(finalSolution.getSolutionInputs()[index]));
                    }
                } catch (ExecutionException oce) {
                    // If the rethrown root cause is an `OperationCanceledException`, it leaves
                    // `solve()`; any other exception becomes a failed `Solution` in the outer
                    // handler.
                    throw ExceptionUtilities.asRuntime(ExceptionUtilities.getRootCause(oce));
                } catch (TimeoutException te) {
                    // Interrupts the worker and calls the solver's own `cancel()`, then writes the
                    // starting values back here, because the worker's restore may not have run.
                    futureSolution.cancel(true);
                    cancel();
                    // restore the initial input values
                    TransactionManager.instance().performOutsideTransaction(
                            (VoidOperation) () -> getConfig()
                                    .forEachInputCell((cell, index) -> cell.setNumberValue(initialValues[index])));

                    solution = new Solution(Messages.getString("QInternalSolver_TimeOutMessage"));
                }
            } finally {
                executor.shutdownNow();
            }
        } catch (OperationCanceledException oce) {
            throw oce;
        } catch (Exception e) {
            // Any other failure, including a null result from the future, yields an unsuccessful
            // `Solution`, so `solve()` returns a non-null value whenever it returns.
            solution = new Solution(Messages.getString("QInternalSolver_FailedToComplete"));
        } finally {
            getModel().startCalculation();

            // With automatic calculation off, restarting alone is followed by an explicit
            // `recalc()`, so dependent cells reflect the final inputs.
            if (!getModel().isAutoCalculationOn()) {
                getModel().recalc();
            }
        }

        return solution;
    }

    /**
     * The search itself, run on the worker thread by `solve()`; its writes to input cells are
     * replaced afterwards by either the starting values or the solution inputs.
     */
    QInternalSolver.Solution _solve();

    /**
     * Solution to the solver execution
     */
    public static class Solution implements QSolver.Solution {
        /**
         * Stays null for the failure constructors, where `result` stays 0.
         */
        private double[] inputs;
        private double result;
        private boolean success;
        private String errorMessage;

        public Solution() {
            this(Messages.getString("QInternalSolver_NoSolutionFound"));
        }

        public Solution(String errorMessage) {
            this.errorMessage = errorMessage;
            this.success = false;
        }

        /**
         * Keeps the given array reference as is; this is the only constructor that marks success.
         */
        public Solution(double[] inputs, double result) {
            this.inputs = inputs;
            this.result = result;
            this.success = true;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public double[] getSolutionInputs() {
            // Returns null for failed solutions, so callers check `isSuccess()` first.
            return inputs;
        }

        @Override
        public double getSolutionResult() {
            return result;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }

}
