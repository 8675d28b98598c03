/*
 * A formula term whose value at a slice is the list of values from one right-hand-side range. It
 * forwards context, activation, visiting, printing and interest calculation to that range, and it
 * caches results per slice. It also turns those values into linear functions for the solver.
 * During pre-activation, the expression context may hand back a substitute term, which is used in
 * place of this one.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFormulaRHSRange;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.ValueList;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a slice view on a range.
 */
public class RangeTerm extends Term implements QRangeTerm {

    public static final RangeTerm.Factory cFactory = new RangeTerm.Factory();

    public static class Factory extends GenericFactory<QRangeTerm> implements QRangeTerm.Factory {
        public Factory() {
            super(RangeTerm.class);
        }
        public QRangeTerm create(QFormulaRHSRange range) {
            // The cast accepts only FormulaRHSRange instances; any other QFormulaRHSRange
            // implementation throws ClassCastException.
            return new RangeTerm((FormulaRHSRange) range);
        }
    }


    private RangeTerm() {}

    public RangeTerm(AbstractRHSRange range) {
        this.range = range;
    }

    private AbstractRHSRange range;

    /**
     * Fails on a dummy matrix. Otherwise a substitute from the context is returned when one is
     * offered, and only without one are the range and this term pre-activated.
     */
    public Term preActivate(ExpressionContext context, FunctionParameterType type, boolean canRequestSummary) throws TermException {
        if (range.getMatrix().isDummy()) {
            throw new TermException("Invalid matrix for the specified range");
        }
        Term substitute = context.createUsingTerm(this.range, type, canRequestSummary);
        if (substitute != null) {
            return substitute;
        } else {
            range.preActivate(context, type, canRequestSummary);
            return super.preActivate(context, type, canRequestSummary);
        }
    }

    public void setContext(QExpressionContext context) {
        super.setContext(context);
        range.setContext((ExpressionContext) context);
    }

    public ValueList evaluateSlice(XCoordinate slice) {
        // The range is read only on a cache miss, and its result is stored for later calls with
        // the same slice.
        ValueList results = getCachedResults(slice);
        if (results == null) {
            results = range.getValues(slice);
            cacheResults(slice, results);
        }
        return results;
    }

    void activate() throws TermException {
        // The range is activated before the term and deactivated after it, so the range stays
        // active for as long as the term is.
        range.activate();
        super.activate();
    }

    void deactivate(ExpressionContext context) {
        super.deactivate(context);
        range.deactivate();
    }

    public void visitSlice(IFormulaVisitor visitor, XCoordinate slice, boolean visitAllBranches) {
        range.visitSlice(visitor, slice);
    }

    protected XCoordinate calculateInterestVector() {
        return range.calculateInterestVector();
    }

    protected void printTree(StringBuffer buff, int indentLevel) {
        indent(buff, indentLevel);
        range.append(buff, true);
        buff.append("\n"); //$NON-NLS-1$
    }

    public String generateTermString() {
        return generateTermString(false);
    }

    public String generateTermString(boolean forceTables) {
        StringBuffer out = new StringBuffer();
        range.append(out, true, forceTables);
        return out.toString();
    }

    @Override
    public boolean referencesCell(QCell cell) {
        // True when the cell is in the range's matrix and its location lies inside the range's
        // extent.
        return range.getMatrix() == cell.getMatrix() && range.getXRange().contains(cell.getLocation());
    }

    /**
     * Each cell the range gives at the slice: a solver input is its variable, a calculated cell
     * the linear form of the formula calculating it, any other cell the constant of its value.
     */
    @Override
    public List<LinearFunction> linearize(XCoordinate slice, List<MatrixRange> inputs) {
        List<LinearFunction> result = new ArrayList<LinearFunction>();
        for (QValue value : evaluateSlice(slice)) {
            // A value that is not a cell becomes a constant.
            if (!(value instanceof QInternalCell)) {
                result.add(LinearFunction.constant(value));
                continue;
            }
            QInternalCell cell = (QInternalCell) value;
            XCoordinate location = cell.getLocation();
            LinearFunction variable = LinearFunction.variable(inputs, cell.getMatrix(), location);
            // The calculator is looked up only for a cell that is not a solver input, so an
            // input's own formula is ignored. A calculated cell contributes the first linear
            // function of its formula's right-hand side, linearized at the cell's location.
            QInternalFormula formula = variable == null ? cell.getMatrix().calculator(location) : null;
            if (variable != null)
                result.add(variable);
            else if (formula != null)
                result.add(((Term) formula.getRightHandSide()).linearize(location, inputs).get(0));
            else
                result.add(LinearFunction.constant(value));
        }
        return result;
    }

    public AbstractRHSRange getRange() {
        return this.range;
    }

    public void gatherReferences(boolean onlyForeign, Collection<String> into, boolean forceTables) {
        // With onlyForeign set, only intertable ranges are collected, and each one is added as the
        // range's text.
        if (onlyForeign && !range.isIntertableRange()) return;
        into.add(range.toString(forceTables));
    }
}
