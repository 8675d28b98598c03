/*
 * Models one solver input: a range of spreadsheet cells plus optional lower and upper bounds that
 * every cell in the range must respect. The with-methods set fields in place and return this, so
 * calls can be chained. isValid gives a yes/no answer, and whyNotValid rebuilds the same checks to
 * produce user messages. The XML tag methods read and write the same three fields that equals,
 * hashCode and copy use.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolverInputBound;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.solver.QInternalSolverInputBound;
import com.sytalin.engine.iapi.solver.QInternalSolverInputRange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class SolverInputRange implements QInternalSolverInputRange, QInternalSolverInputRange.Immutable {
    
    /**
     * A null bound means no limit was set; the effective getters substitute defaults for it.
     */
    private QInternalSolverInputBound min = null;
    private QInternalSolverInputBound max = null;
    /**
     * Starts as an empty validated range rather than null; getRange returns null until the range
     * validates.
     */
    private Validated.NodeRange range = new Validated.NodeRange();

    @Override
    public SolverInputRange withRange(QNodeRange range) {
        // Wraps the raw range for validation, then delegates to the overload that stores it.
        return withRange(new Validated.NodeRange(range));
    }
    
    @Override
    public SolverInputRange withRange(Validated.NodeRange range) {
        this.range = range;
        return this;
    }
    
    @Override
    public SolverInputRange withMin(QSolverInputBound min) {
        // The cast throws ClassCastException for a bound that is not a QInternalSolverInputBound.
        this.min = (QInternalSolverInputBound) min;
        return this;
    }
    
    @Override
    public SolverInputRange withMax(QSolverInputBound max) {
        this.max = (QInternalSolverInputBound) max;
        return this;
    }

    @Override
    public Optional<QInternalSolverInputBound> getMin() {
        return Optional.ofNullable(min);
    }

    @Override
    public double getEffectiveMin(XCoordinate slice) {
        // With no min bound the result is 0.0; otherwise it is the bound's value at the given cell
        // location.
        return getMin().map(bound -> bound.getBoundValue(slice)).orElse(0.0);
    }

    @Override
    public Optional<QInternalSolverInputBound> getMax() {
        return Optional.ofNullable(max);
    }

    @Override
    public double getEffectiveMax(XCoordinate slice) {
        // With no max bound the result is 1,000,000.0, so a min of 5 with no max passes the min <=
        // max check.
        return getMax().map(bound -> bound.getBoundValue(slice)).orElse(1_000_000.0);
    }

    @Override
    public Validated.NodeRange getValidatedRange() {
        return range;
    }

    @Override
    public QNodeRange getRange() {
        // Returns null when the range is unset or invalid, which streamCells and whyNotValid rely
        // on to skip cell checks.
        return (range != null && range.isValid()) ? range.get() : null;
    }

    private Stream<? extends QCell> streamCells() {
        // Builds a fresh sequential stream on each call, so callers can stream the cells more than
        // once.
        return (getRange() == null) ? Stream.empty() : StreamSupport.stream(getRange().getCellIterator().spliterator(), false);
    }
    
    @Override
    public boolean isValid() {
        // The && order matters: the range is checked first so the cell streams only run on a valid
        // range. An empty range passes both cell checks, because allMatch on an empty stream is
        // true.
        return (range != null &&
                range.isValid() &&
                (min == null || min.isValid()) &&
                (max == null || max.isValid()) &&
                streamCells().allMatch(QCell::canSetValue) &&
                streamCells().map(QCell::getLocation)
                             .allMatch(slice -> getEffectiveMin(slice) <= getEffectiveMax(slice)));
    }

    @Override
    public List<String> whyNotValid() {
        List<String> explanations = new ArrayList<>();
        // An empty list therefore always means the input is valid.
        if (isValid()) {
            return explanations;
        }
        
        /* Check NodeRange */
        if (range == null || range.getText() == null || range.getText().isEmpty()) {
            // A null range, null text and empty text all give the same message; only a non-empty
            // invalid text is quoted back.
            explanations.add(SolverConfiguration.EMPTY_INPUT_RANGE);
        } else if (!range.isValid()) {
            explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_InvalidRange"), range.getText()));
        }

        if (getRange() != null) {
            
            /* Must not be formulas or Internal Calculations */
            Predicate<QCell> isCalculated = (cell) -> ((QInternalMatrix) cell.getMatrix()).calculator(cell.getLocation()) != null;
            if (streamCells().anyMatch(isCalculated)) {
                explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_CalculatedCellsInInputRange"), range.getText()));
            }

            // Calculated cells are excluded here so that the same cell does not also raise the
            // permission message.
            if (streamCells().anyMatch(cell -> !cell.canSetValue() && !isCalculated.test(cell))) {
                explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_CellValuePermissionError"), range.getText()));
            }
        }
        
        if (min != null && !min.isValid()) {
            // Uses an empty string as the range argument when there is no range.
            explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_InvalidMin"), range == null ? "" : range.getText(), min.getUserString()));
        }

        if (max != null && !max.isValid()) {
            explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_InvalidMax"), range == null ? "" : range.getText(), max.getUserString()));
        }
        
        // Runs only when the range and any set bounds are valid; a missing bound is compared
        // through its default.
        if (getRange() != null && Stream.<QHasValidity>of(min, max).allMatch(x -> x == null || x.isValid()) &&
            !streamCells().map(QCell::getLocation).allMatch(slice -> getEffectiveMin(slice) <= getEffectiveMax(slice))) {
            explanations.add(MessageFormat.format(Messages.getString("SolverInputRange_MinsMustBeBelowMaxes"), range.getText()));
        }

        return explanations;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same three fields that equals compares.
        result = prime * result + ((max == null) ? 0 : max.hashCode());    
        result = prime * result + ((min == null) ? 0 : min.hashCode());
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so subclasses never equal this class.
        if (getClass() != obj.getClass())
            return false;
        SolverInputRange other = (SolverInputRange) obj;

        if (max == null) {
            if (other.max != null)
                return false;
        } else if (!max.equals(other.max))
            return false;
        if (min == null) {
            if (other.min != null)
                return false;
        } else if (!min.equals(other.min))
            return false;
        if (range == null) {
            if (other.range != null)
                return false;
        } else if (!range.equals(other.range))
            return false;
        
        return true;
    }

    public SolverInputRange copy() {
        // The copy shares the same range object, while each bound is duplicated through its own
        // copy method.
        SolverInputRange copy = new SolverInputRange().withRange(range);
        if (min != null) copy.withMin(min.copy());
        if (max != null) copy.withMax(max.copy());
        return copy;
    }
    
    @Override
    public String toString() {
        return "Input Range: " + Objects.toString(range) + " " + Arrays.asList(min, max);
    }
    
    
    /* ************************************
     * XMLOBject
     * ************************************/
    private static final XMLTag RANGE_TAG = XMLObjectTag.createOpaqueObjectTag("range");
    /**
     * The min and max tags resolve their objects through the bound registry, while the range tag
     * is stored opaquely.
     */
    private static final XMLTag MIN_TAG   = XMLTagFactory.createObjectTag("min", QInternalSolverInputBound.REGISTRY, false);
    private static final XMLTag MAX_TAG   = XMLTagFactory.createObjectTag("max", QInternalSolverInputBound.REGISTRY, false);

    public List<XMLTag> getXMLTags() {
        return Stream.of(RANGE_TAG, MIN_TAG, MAX_TAG).collect(Collectors.toList());
    }

    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity, so only these three constants are accepted; any other tag
        // throws InvalidTagException.
        if (tag == RANGE_TAG) {
            return range;
        } else if (tag == MIN_TAG) {
            return min;
        } else if (tag == MAX_TAG) {
            return max;
        } else throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == RANGE_TAG) {
            // Assigns fields directly with no validation; a value of the wrong type fails with
            // ClassCastException.
            range = (Validated.NodeRange) value;
        } else if (tag == MIN_TAG) {
            min = (QInternalSolverInputBound) value;
        } else if (tag == MAX_TAG) {
            max = (QInternalSolverInputBound) value;
        } else throw new InvalidTagException(this, tag);
    }
}
