package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.solver.QSolverAlgorithmSettings;

/**
 * Setters return this type for chaining. Immutable is the read-only view used during solving,
 * where getMaxTime bounds solve in seconds.
 */
public interface QInternalSolverAlgorithmSettings extends QSolverAlgorithmSettings {

    /**
     * The current parameters used by a solver configuration.
     */
    public interface Immutable {

        /**
         * Maximum number of seconds of wall clock time, before a solver configuration's solution is
         * abandoned.
         *
         * @return the current maximum time.
         */
        int getMaxTime();

        /**
         * Maximum number of iterations in the smoothing phase.
         *
         * @return the current maximum smoothing iterations.
         */
        int getMaxSmoothIterations();

        /**
         * Maximum number of iterations in evolving the population over generations.
         *
         * @return the current maximum evolutionary iterations.
         */
        int getMaxEvolutionaryIterations();

        /**
         * Convergence delta, the change in the results below which an answer is deemed stable
         * enough to accept.
         * @return the delta.
         */
        double getConvergenceDelta();
    }

    //
    // Mutable methods
    //

    @Override
    QInternalSolverAlgorithmSettings maxTime(int seconds);

    @Override
    QInternalSolverAlgorithmSettings maxSmoothIterations(int iterations);

    @Override
    QInternalSolverAlgorithmSettings maxEvolutionaryIterations(int iterations);

    @Override
    QInternalSolverAlgorithmSettings convergenceDelta(double delta);

    /**
     * Narrowed to this type so a copy keeps chaining setters.
     */
    QInternalSolverAlgorithmSettings clone();
}
