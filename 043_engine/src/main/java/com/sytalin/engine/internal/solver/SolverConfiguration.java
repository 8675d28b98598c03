/*
 * Gathers everything one solver run needs: the objective cell, the goal, the input ranges with
 * their bounds, the constraints, the algorithm and its tuning settings. Fluent setters return this
 * so that calls can be chained. While solving, getValueToMinimize reduces the goal to a single
 * number to minimise. The input-cell walkers visit ranges in list order and cells in iterator
 * order, so index i names the same cell in getCurrentInputValues, setCellValuesInternal,
 * forEachInputCell and forEachInputCellBound. isValid and whyNotValid test the same conditions,
 * copy duplicates the configuration, and the XML tag methods persist each field.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolverAlgorithmSettings;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.api.solver.QSolverConstraint;
import com.sytalin.engine.api.solver.QSolverInputRange;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjIntConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class SolverConfiguration
        implements QInternalSolverConfiguration, QInternalSolverConfiguration.Immutable {
    /**
     * The message text comes from the resource bundle. whyNotValid also uses it to suppress a
     * duplicate of the same text.
     */
    public static final String EMPTY_INPUT_RANGE =
            Messages.getString("SolverConfiguration_EmptyInputRangeMessage");

    /** Optional name for the configuration. */
    private String name;

    /** The target cell. */
    private Validated.NodeCoordinate objectiveCell;

    /** The input ranges. */
    private List<SolverInputRange> inputRanges = new ArrayList<>();

    /** The value constraints to satisfy. */
    private List<SolverConstraint> constraints = new ArrayList<>();

    /** The type of goal. */
    private QSolverConfiguration.Goal goal = QSolverConfiguration.Goal.MAX;

    /** If goal type is EQUAL_TO, then this is the value to equal. */
    private double goalValue = 0;

    /** The algorithm to use. */
    private QSolverConfiguration.Algorithm algorithm = QSolverConfiguration.Algorithm.SMOOTH;

    /** Tuning settings for the algorithm. */
    private SolverAlgorithmSettings settings = new SolverAlgorithmSettings();

    @Override
    public SolverConfiguration name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SolverConfiguration objectiveCell(QCell cell) {
        // Convert a QCell into a validated coordinate of its matrix
        final Validated.NodeCoordinate coordinate =
                new Validated.NodeCoordinate(cell.getMatrix().getNodeCoordinate(cell.getLocation()));
        return objectiveCell(coordinate);
    }

    @Override
    public SolverConfiguration objectiveCell(Validated.NodeCoordinate cell) {
        objectiveCell = cell;
        return this;
    }

    @Override
    public Validated.NodeCoordinate getValidatedObjectiveCell() {
        return objectiveCell;
    }

    @Override
    public QCell getObjectiveCell() {
        // Returns null when no objective is set or its coordinate is not valid. Otherwise it
        // resolves the coordinate back to a cell through getCell(null).
        return Optional.ofNullable(objectiveCell).filter(Validated::isValid)
                .map(Validated::get).map(coordinate -> coordinate.getCell(null)).orElse(null);
    }

    @Override
    public SolverConfiguration algorithm(QSolverConfiguration.Algorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    @Override
    public QSolverConfiguration.Algorithm getAlgorithm() {
        return algorithm;
    }

    @Override
    public SolverConfiguration goal(QSolverConfiguration.Goal goal) {
        this.goal = goal;
        return this;
    }

    @Override
    public SolverConfiguration goalEqualsValue(double value) {
        // Stored whatever the goal is, but getValueToMinimize reads it only for EQUAL_TO.
        goalValue = value;
        return this;
    }

    @Override
    public QSolverConfiguration.Goal getGoal() {
        return goal;
    }

    @Override
    public double getGoalEqualsValue() {
        return goalValue;
    }

    @Override
    public double getValueToMinimize() {
        // Requires a resolvable objective cell, because getObjectiveCell returns null otherwise.
        final double cellValue = getObjectiveCell().getValue().getNumberValue();
        // Every goal is recast as a minimisation. With EQUAL_TO, goalValue 10 and a cell value of
        // 7, the result is (7-10)^2 = 9. With MAX and a cell value of 7, the result is -7.
        switch (goal) {
            case MIN:
                return cellValue;
            case MAX:
                return -cellValue;
            case EQUAL_TO:
                return Math.pow(cellValue - goalValue, 2);
            default:
                // Reached only for a goal constant that none of the cases above handle.
                throw new RuntimeException(
                        "QSolverConfiguration must have a goal type.");
        }
    }

    @Override
    public SolverConfiguration addInputRange(QSolverInputRange range) {
        // The cast accepts only SolverInputRange instances. A null is stored as-is, and isValid
        // and whyNotValid then report it.
        inputRanges.add((SolverInputRange) range);
        return this;
    }

    @Override
    public SolverConfiguration inputRanges(Collection<QSolverInputRange> ranges) {
        @SuppressWarnings("unchecked")
        final Collection<SolverInputRange> cast =
                (Collection<SolverInputRange>) ObjectUtilities.cast(ranges);
        // Copies the elements into a new list, so later changes to the caller's collection do not
        // reach this configuration.
        inputRanges = new ArrayList<>(cast);
        return this;
    }

    @Override
    public SolverConfiguration addConstraint(QSolverConstraint constraint) {
        constraints.add((SolverConstraint) constraint);
        return this;
    }

    @Override
    public SolverConfiguration constraints(Collection<QSolverConstraint> constraints) {
        @SuppressWarnings("unchecked")
        final Collection<SolverConstraint> cast =
                (Collection<SolverConstraint>) ObjectUtilities.cast(constraints);
        this.constraints = new ArrayList<>(cast);
        return this;
    }

    @Override
    public List<SolverConstraint> getConstraints() {
        // A read-only view that still reflects any later changes to the field.
        return Collections.unmodifiableList(constraints);
    }

    @Override
    public int getActualNumberOfConstraints() {
        // Sums getSize over every constraint, so one list entry can count as several constraints.
        return constraints.stream()
                .mapToInt(SolverConstraint::getSize)
                .sum();
    }

    @Override
    public List<SolverInputRange> getBoundedInputRanges() {
        return Collections.unmodifiableList(inputRanges);
    }

    @Override
    public List<QNodeRange> getInputRanges() {
        // Skips null and invalid ranges, unlike the cell walkers below, which use every entry.
        return inputRanges.stream()
                .filter(Objects::nonNull)
                .filter(SolverInputRange::isValid)
                .map(SolverInputRange::getRange)
                .collect(Collectors.toList());
    }

    @Override
    public int getNumberOfInputCells() {
        // Volumes are summed as a long so that an overflow past int can be detected before
        // narrowing. Ranges of 3x4 and 1x5 cells give 12 + 5 = 17.
        final long cells =
                inputRanges.stream()
                        .map(SolverInputRange::getRange).map(QNodeRange::getCoordinateRange)
                        .mapToLong(XRange::getVolume).sum();
        if (cells > Integer.MAX_VALUE) {
            throw new RuntimeException("Too many input cells");
        }
        return (int) cells;
    }

    @Override
    public double[] getCurrentInputValues() {
        // Values follow range order, then cell-iterator order. This is the same order in which
        // setCellValuesInternal reads them back.
        return inputRanges.stream()
                .map(SolverInputRange::getRange)
                .flatMap(range -> StreamSupport
                        .stream(range.getCellIterator().spliterator(), false))
                .map(QHasValue.Single::getValue)
                .mapToDouble(XTypedValue::getNumberValue)
                .toArray();
    }

    @Override
    public void setCellValuesInternal(double[] vals) {
        // One counter runs across all ranges, so vals must hold at least one entry per input cell
        // in walk order. Each value is written through the internal setter of Cell.
        int i = 0;
        for (final SolverInputRange range : inputRanges) {
            for (final QCell cell : range.getRange().getCellIterator()) {
                ((Cell) cell).internalSetValue(
                        ValueFactory.instance().createNumberValue(vals[i++]));
            }
        }
    }

    @Override
    public void forEachInputCell(ObjIntConsumer<QCell> inputCellAccepter) {
        // Indices continue across ranges. Ranges of 2 and 3 cells give the indices 0-1 and 2-4.
        int i = 0;
        for (final SolverInputRange range : inputRanges) {
            for (final QCell cell : range.getRange().getCellIterator()) {
                inputCellAccepter.accept(cell, i++);
            }
        }
    }

    @Override
    public void forEachInputCellBound(QInternalSolverConfiguration.InputCellBoundConsumer consumer) {
        int i = 0;
        for (final SolverInputRange range : inputRanges) {
            for (final QCell cell : range.getRange().getCellIterator()) {
                // Each cell's bounds come from its own range, evaluated at that cell's location.
                consumer.accept(i++, range.getEffectiveMin(cell.getLocation()),
                        range.getEffectiveMax(cell.getLocation()));
            }
        }
    }

    @Override
    public void forEachConstraint(ObjDoubleConsumer<Integer> constraintAccepter) {
        // A one-element array serves as the counter because the lambda cannot assign a local
        // variable. Numbering continues across the flattened fitness values of all constraints.
        final int[] index = {0};
        constraints.stream()
                .flatMapToDouble(SolverConstraint::calculateCurrentFitness)
                .forEach(fitness -> constraintAccepter.accept(index[0]++, fitness));
    }

    @Override
    public String toString() {
        return "IR: " + inputRanges + ", TC: " + objectiveCell + ", " + constraints;
    }

    @Override
    public SolverAlgorithmSettings getSettings() {
        return settings;
    }

    @Override
    public SolverConfiguration settings(QSolverAlgorithmSettings settings) {
        this.settings = (SolverAlgorithmSettings) settings;
        return this;
    }

    @Override
    public boolean hasInputValueConstraints() {
        // True when at least one input cell has a non-null constraint list that does not allow any
        // value. Cells without a list are ignored, and with no input cells allMatch is true, so
        // the result is false.
        return !inputRanges.stream()
                .filter(Objects::nonNull)
                .map(SolverInputRange::getRange)
                .flatMap(range -> StreamSupport
                        .stream(range.getCellIterator().spliterator(), false))
                .map(cell -> cell.getMatrix()
                        .getCellValueConstraint(cell.getLocation()))
                .filter(Objects::nonNull)
                .allMatch(QInputCellConstraintList::allowsAnyValue);
    }

    @Override
    public boolean isValid() {
        // The && operators short-circuit, so isCalculated runs only after the objective cell is
        // known to be non-null. The configuration also needs a goal, must not pair LINEAR with
        // EQUAL_TO, needs at least one range, and may contain no null entries and no invalid range
        // or constraint.
        return getObjectiveCell() != null && isCalculated(getObjectiveCell())
                && goal != null
                && (algorithm != QSolverConfiguration.Algorithm.LINEAR || goal != QSolverConfiguration.Goal.EQUAL_TO)
                && !inputRanges.isEmpty()
                && !inputRanges.contains(null)
                && !constraints.contains(null)
                && inputRanges.stream()
                        .allMatch(QHasValidity::isValid)
                && constraints.stream()
                        .allMatch(QHasValidity::isValid);
    }

    private boolean isCalculated(QCell cell) {
        // A cell counts as calculated when its matrix returns a calculator for its location.
        return ((QInternalMatrix) cell.getMatrix()).calculator(cell.getLocation()) != null;
    }

    @Override
    public List<String> whyNotValid() {
        final List<String> explanations = new ArrayList<>();
        // A valid configuration yields an empty list. The checks follow the same order as isValid,
        // with one message per failing condition.
        if (!isValid()) {
            if (getObjectiveCell() == null) {
                // Missing or empty text means no objective was given at all. Otherwise an invalid
                // coordinate is reported either as partially constrained or as plainly invalid.
                if (objectiveCell == null ||
                        objectiveCell.getText() == null ||
                        objectiveCell.getText().isEmpty()) {
                    explanations.add(
                            Messages.getString(
                                    "SolverConfiguration_ObjectiveCellRequired"));
                }
                else if (!objectiveCell.isValid()) {
                    if (objectiveCell.get() != null &&
                            !((QInternalNodeCoordinate) objectiveCell.get()).isFullyConstrained()) {
                        explanations.add(MessageFormat.format(
                                Messages.getString(
                                        "SolverConfiguration_PartiallyConstrainedObjectiveCell"),
                                objectiveCell.getText()));
                    }
                    else {
                        explanations.add(MessageFormat.format(
                                Messages.getString(
                                        "SolverConfiguration_InvalidObjectiveCell"),
                                objectiveCell.getText()));
                    }
                }
            }
            else if (!isCalculated(getObjectiveCell())) {
                explanations.add(
                        Messages.getString(
                                "SolverConfiguration_UncalculatedObjectiveCell"));
            }
            if (goal == null) {
                explanations.add(Messages.getString("SolverConfiguration_GoalTypeRequired"));
            }
            if (algorithm == QSolverConfiguration.Algorithm.LINEAR && goal == QSolverConfiguration.Goal.EQUAL_TO) {
                explanations
                        .add(Messages.getString(
                                "SolverConfiguration_EqualsGoalWithLinearAlgorithm"));
            }
            if (inputRanges.isEmpty()) {
                explanations
                        .add(Messages.getString("SolverConfiguration_InputRangeRequired"));
            }
            final String emptyRange = EMPTY_INPUT_RANGE;
            // A null range has no explanations of its own, so it gets the empty-range message
            // instead.
            if (inputRanges.contains(null)) {
                explanations.add(emptyRange);
            }
            explanations.addAll(inputRanges.stream()
                    .filter(Objects::nonNull)
                    .map(SolverInputRange::whyNotValid)
                    .flatMap(Collection::stream)
                    .distinct()
                    .filter(exp -> !inputRanges.contains(null)
                            || !exp.equals(emptyRange))
                    .collect(Collectors.toList()));
            // Explanations from the constraints are also made distinct, and null constraints are
            // skipped here.
            explanations.addAll(constraints.stream()
                    .filter(Objects::nonNull)
                    .map(SolverConstraint::whyNotValid)
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toList()));
        }
        return explanations;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (algorithm == null ? 0 : algorithm.hashCode());
        result = prime * result + (constraints == null ? 0 : constraints.hashCode());
        result = prime * result + (goal == null ? 0 : goal.hashCode());
        long temp;
        // goalValue is hashed through its bit pattern, folding the high and low halves into one
        // int, which matches the bitwise comparison in equals.
        temp = Double.doubleToLongBits(goalValue);
        result = prime * result + (int) (temp ^ temp >>> 32);
        result = prime * result + (inputRanges == null ? 0 : inputRanges.hashCode());
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + (settings == null ? 0 : settings.hashCode());
        result = prime * result + (objectiveCell == null ? 0 : objectiveCell.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SolverConfiguration other = (SolverConfiguration) obj;
        // The enum fields are compared by identity, which is enough for enum constants.
        if (algorithm != other.algorithm) {
            return false;
        }
        if (constraints == null) {
            if (other.constraints != null) {
                return false;
            }
        }
        else if (!constraints.equals(other.constraints)) {
            return false;
        }
        if (goal != other.goal) {
            return false;
        }
        // The comparison is on bits, so NaN equals NaN while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(goalValue) != Double.doubleToLongBits(other.goalValue)) {
            return false;
        }
        if (inputRanges == null) {
            if (other.inputRanges != null) {
                return false;
            }
        }
        else if (!inputRanges.equals(other.inputRanges)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.equals(other.name)) {
            return false;
        }
        if (settings == null) {
            if (other.settings != null) {
                return false;
            }
        }
        else if (!settings.equals(other.settings)) {
            return false;
        }
        if (objectiveCell == null) {
            if (other.objectiveCell != null) {
                return false;
            }
        }
        else if (!objectiveCell.equals(other.objectiveCell)) {
            return false;
        }
        return true;
    }

    @Override
    public SolverConfiguration mutableCopy() {
        return copy();
    }

    @Override
    public SolverConfiguration immutableCopy() {
        // Returns the same kind of independent copy as mutableCopy.
        return copy();
    }

    public SolverConfiguration copy() {
        // Settings are cloned, but objectiveCell passes the same Validated holder by reference.
        final SolverConfiguration copy = new SolverConfiguration()
                .name(name)
                .objectiveCell(objectiveCell)
                .goal(goal)
                .goalEqualsValue(goalValue)
                .algorithm(algorithm)
                .settings(settings.clone());
        // The lists are assigned directly after the chain. Each non-null entry is copied
        // individually, and null entries are dropped from the copy.
        copy.inputRanges = inputRanges.stream()
                .filter(Objects::nonNull)
                .map(SolverInputRange::copy)
                .collect(Collectors.toList());
        copy.constraints = constraints.stream()
                .filter(Objects::nonNull)
                .map(SolverConstraint::copy)
                .collect(Collectors.toList());

        return copy;
    }

    /* Persistence */

    private static final XMLTag NAME_TAG = XMLTagFactory.createStringTag("name");
    private static final XMLTag OBJECTIVE_CELL_TAG =
            XMLObjectTag.createOpaqueObjectTag("objective-cell");
    /**
     * Both list tags restore their elements into an ArrayList of the named element class.
     */
    private static final XMLTag INPUT_RANGES_TAG =
            XMLTagFactory.createListTag("input-ranges",
                    XMLTagFactory.createObjectTag("input-range",
                            SolverInputRange.class, false),
                    ArrayList.class);
    private static final XMLTag CONSTRAINTS_TAG = XMLTagFactory.createListTag("constraints",
            XMLTagFactory.createObjectTag("constraint",
                    SolverConstraint.class, false),
            ArrayList.class);
    private static final XMLTag GOAL_TAG = XMLTagFactory.createEnumTag("goal", QSolverConfiguration.Goal.class);
    private static final XMLTag GOAL_EQUALS_VALUE_TAG = XMLTagFactory.createDoubleTag("goal-equals-value");
    private static final XMLTag ALGORITHM_TAG = XMLTagFactory.createEnumTag("algorithm",
            QSolverConfiguration.Algorithm.class);
    private static final XMLTag SETTINGS_TAG = XMLTagFactory.createObjectTag("settings",
            SolverAlgorithmSettings.class, false);

    /**
     * Returns a new list on each call, in a fixed order.
     */
    public List<XMLTag> getXMLTags() {
        return Stream.of(NAME_TAG, OBJECTIVE_CELL_TAG,
                INPUT_RANGES_TAG, CONSTRAINTS_TAG,
                GOAL_TAG, GOAL_EQUALS_VALUE_TAG,
                ALGORITHM_TAG, SETTINGS_TAG).collect(Collectors.toList());
    }

    /**
     * Tags are matched by identity. goalValue is returned boxed as a Double.
     */
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        if (tag == NAME_TAG) {
            return name;
        }
        else if (tag == OBJECTIVE_CELL_TAG) {
            return objectiveCell;
        }
        else if (tag == INPUT_RANGES_TAG) {
            return inputRanges;
        }
        else if (tag == CONSTRAINTS_TAG) {
            return constraints;
        }
        else if (tag == GOAL_TAG) {
            return goal;
        }
        else if (tag == GOAL_EQUALS_VALUE_TAG) {
            return goalValue;
        }
        else if (tag == ALGORITHM_TAG) {
            return algorithm;
        }
        else if (tag == SETTINGS_TAG) {
            return settings;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }

    @SuppressWarnings("unchecked")
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == NAME_TAG) {
            name = (String) value;
        }
        else if (tag == OBJECTIVE_CELL_TAG) {
            objectiveCell = (Validated.NodeCoordinate) value;
        }
        else if (tag == INPUT_RANGES_TAG) {
            // The restored list is stored by reference, not copied, and its elements are not
            // type-checked at this point.
            inputRanges = (List) ObjectUtilities.cast(value);
        }
        else if (tag == CONSTRAINTS_TAG) {
            constraints = (List) ObjectUtilities.cast(value);
        }
        else if (tag == GOAL_TAG) {
            goal = (QSolverConfiguration.Goal) value;
        }
        else if (tag == GOAL_EQUALS_VALUE_TAG) {
            // The value must be a non-null Double, because it is unboxed into the primitive field.
            goalValue = (Double) value;
        }
        else if (tag == ALGORITHM_TAG) {
            algorithm = (QSolverConfiguration.Algorithm) value;
        }
        else if (tag == SETTINGS_TAG) {
            settings = (SolverAlgorithmSettings) value;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }
}
