/*
 * Builds a solver for a configuration and model. The configuration must be valid, and its reasons
 * are joined into the exception message when it is not. The model is recalculated if automatic
 * calculation is off, then waited on under a progress task. The solver receives an immutable
 * snapshot of the configuration and is chosen by the configured algorithm.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.internal.solver.nonlinear.SmoothSolver;
import com.dornelix.general.core.api.progress.TaskProgress;

public class SolverFactory implements QSolver.Factory {

    @Override
    public QSolver create(QSolverConfiguration config, QModel model) throws QSolver.InvalidConfigurationException, QSolver.CircularReferencesException {
        if (!config.isValid()) {
            throw new QSolver.InvalidConfigurationException("Invalid configuration: \n- " + String.join("\n- ", config.whyNotValid())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A recalc is requested only when automatic calculation is off, but the wait below runs in
        // both cases.
        if (!model.isAutoCalculationOn()) {
            model.recalc();
        }
        TaskProgress.beginTask(Messages.getString("SolverFactory_CalculationProgressMessage")); //$NON-NLS-1$
        model.waitForCalculationToComplete();
        TaskProgress.endTask();

        // Solvers work on a snapshot of the configuration
        QInternalSolverConfiguration.Immutable ic = ((QInternalSolverConfiguration) config).immutableCopy();

        switch (config.getAlgorithm()) {
            case LINEAR:
                return new LinearSolver(model, ic);
            case SMOOTH:
                return new SmoothSolver(model, ic);
            case MOEA:
                return new MOEASolver(model, ic);
        }
        // Reached only for an algorithm value with no case in the switch.
        throw new QSolver.InvalidConfigurationException("Unrecognized algorithm type: " + config.getAlgorithm()); //$NON-NLS-1$
    }

}
