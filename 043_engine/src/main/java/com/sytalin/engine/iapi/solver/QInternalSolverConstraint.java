package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolverConstraint;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.solver.SolverConstraint;

import java.util.List;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.optim.linear.LinearConstraint;

/**
 * An input constraint of a solver configuration, describing a relationship between input cells,
 * constants or summation ranges.
 */
public interface QInternalSolverConstraint extends QSolverConstraint {

    /**
     * Narrows the created constraint to the internal type.
     */
    interface Factory extends QSolverConstraint.Factory {
        @Override
        QInternalSolverConstraint create(String expressionForm, QModel model);

        @Override
        QInternalSolverConstraint create(QExpression expression);
    }

    /**
     * Read-only view of a constraint.
     */
    interface Immutable extends QHasValidity {
        String getUserString();

        DoubleStream calculateCurrentFitness();

        /**
         * Throws NonlinearException when the constraint is not linear over the given ranges.
         */
        List<LinearConstraint> linearize(List<MatrixRange> ranges) throws NonlinearException;

        boolean referencesCell(QCell cell);
    }

    /**
     * Shares the base factory of SolverConstraint.
     */
    static final Factory INTERNAL_FACTORY = SolverConstraint.BASE_FACTORY;


    /**
     * @return the size of the constraint aka the number of inputs.
     */
    int getSize();

    DoubleStream calculateCurrentFitness();

    /**
     * The {@link LinearConstraint}s associated with the constraint.
     *
     * @param ranges the matrix ranges used by the constraint
     * @return the LinearConstraints
     * @throws NonlinearException if this constraint is not linear.
     */
    List<LinearConstraint> linearize(List<MatrixRange> ranges) throws NonlinearException;

    boolean referencesCell(QCell cell);

    QExpression getExpression();
}
