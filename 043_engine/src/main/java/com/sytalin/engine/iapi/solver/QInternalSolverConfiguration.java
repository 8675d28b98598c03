package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolverAlgorithmSettings;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.api.solver.QSolverConstraint;
import com.sytalin.engine.api.solver.QSolverInputRange;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.internal.solver.SolverConfiguration;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;
import java.util.List;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjIntConsumer;

/**
 * Every setter returns this type for chaining. immutableCopy produces the snapshot read while
 * solving; mutableCopy converts back.
 */
public interface QInternalSolverConfiguration extends QSolverConfiguration {
    /**
     * Creates SolverConfiguration instances under this interface's simple name.
     */
    static final IFactory<QInternalSolverConfiguration> INTERNAL_FACTORY = new GenericFactory(
            QInternalSolverConfiguration.class.getSimpleName(), SolverConfiguration.class);

    /**
     * Property "solver-configuration", which holds an Immutable snapshot.
     */
    XAnonymousProperty<Immutable> CELL_CONFIG_PROPERTY = XAnonymousProperty.cFactory.get("solver-configuration",
            "Solver Configuration", Immutable.class, true, false);

    /**
     * Receives one input cell index together with its lower and upper bound.
     */
    public static @FunctionalInterface
    interface InputCellBoundConsumer {
        void accept(int cellIndex, double min, double max);
    }

    /**
     * Input cells share one index order. Position i in getCurrentInputValues, the index passed by
     * forEachInputCell and entry i of the solution inputs must denote the same cell;
     * QInternalSolver.solve relies on this when restoring and applying values.
     */
    public interface Immutable extends QHasValidity {

        String getName();

        /**
         * the objective cell.
         *
         * @return the objective cell.
         */
        QCell getObjectiveCell();

        /**
         * @return the algorithm
         */
        Algorithm getAlgorithm();

        /**
         * The objective cell's goal.
         *
         * @return the goal.
         */
        Goal getGoal();

        /**
         * The target value of the objective cell, when the goal is to reach a specified value.
         *
         * @return the target cell value.
         */
        double getGoalEqualsValue();

        /**
         * @return the input cell ranges.
         */
        List<QNodeRange> getInputRanges();

        List<? extends QInternalSolverConstraint.Immutable> getConstraints();

        /**
         * All bounded input ranges.
         *
         * @return the list of input cell ranges' bounds.
         */
        Collection<? extends QInternalSolverInputRange.Immutable> getBoundedInputRanges();

        QInternalSolverAlgorithmSettings.Immutable getSettings();

        Validated.NodeCoordinate getValidatedObjectiveCell();

        /**
         * @return the value the solver minimizes.
         */
        double getValueToMinimize();

        int getActualNumberOfConstraints();

        /**
         * Length of every array indexed by input cell.
         */
        int getNumberOfInputCells();

        double[] getCurrentInputValues();

        void setCellValuesInternal(double values[]);

        void forEachInputCell(ObjIntConsumer<QCell> action);

        void forEachInputCellBound(InputCellBoundConsumer action);

        void forEachConstraint(ObjDoubleConsumer<Integer> action);

        boolean hasInputValueConstraints();

        QInternalSolverConfiguration mutableCopy();
    }

    @Override
    QInternalSolverConfiguration name(String name);

    @Override
    QInternalSolverConfiguration objectiveCell(QCell objectiveCell);
    /**
     * Overload that takes an already validated coordinate.
     */
    QInternalSolverConfiguration objectiveCell(Validated.NodeCoordinate objectiveCoordinate);

    @Override
    QInternalSolverConfiguration algorithm(Algorithm algorithm);




    /**
     * Specify objective goal.
     *
     * @param G the objective cell's goal.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration goal(Goal G);

    /**
     * Specify objective cell's value goal, a target value for which the solution should attempt to
     * produce by generating new values for input cells.
     *
     * @param value the target value.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration goalEqualsValue(double value);

    /**
     * Add the input cell boundary, comprising the range of the possible values that can be
     * assigned to an input cell.
     *
     * @param inputRange input cell range.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration addInputRange(QSolverInputRange inputRange);

    /**
     * Add a collection of input cell boundaries, comprising the range of the possible values that
     * can be assigned to an input cell.
     *
     * @param inputRanges collection of input cell ranges.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration inputRanges(Collection<QSolverInputRange> inputRanges);

    /**
     * Narrowed to the internal input range type.
     */
    @Override
    List<? extends QInternalSolverInputRange> getBoundedInputRanges();

    /**
     * Add an input constraint, which describes a relationship between input cells, constants or
     * ranges.
     *
     * @param constraint the input cell relationship.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration addConstraint(QSolverConstraint constraint);

    /**
     * Add a collection of input constraints (see {@link #addConstraint(QSolverConstraint)}).
     *
     * @param constraints the collection of constraints to be applied during the search.
     * @return this solver configuration, for fluid use.
     */
    @Override
    QInternalSolverConfiguration constraints(Collection<QSolverConstraint> constraints);

    @Override
    List<? extends QInternalSolverConstraint> getConstraints();

    /**
     * Not an override; it accepts the public settings type.
     */
    QInternalSolverConfiguration settings(QSolverAlgorithmSettings settings);

    @Override
    QInternalSolverAlgorithmSettings getSettings();

    /**
     * Snapshot used while solving.
     */
    Immutable immutableCopy();

    boolean hasInputValueConstraints();

    Validated.NodeCoordinate getValidatedObjectiveCell();
}
