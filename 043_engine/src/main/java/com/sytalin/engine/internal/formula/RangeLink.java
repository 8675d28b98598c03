/*
 * A right-hand-side range marked as intertable and tied to a second matrix, foreignTable.
 * Recurrence bases are stripped from both endpoint coordinates before they are stored, so a link
 * never follows the current cell. Its map from this matrix's axes to the foreign matrix's axes is
 * built lazily by matching category names, and each out-of-bounds read yields a shared
 * #LINK_MISMATCH error value.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;

import java.util.Iterator;

public class RangeLink extends FormulaRHSRange {

    QInternalMatrix foreignTable;

    public RangeLink() {
        isIntertableRange = true;
        type = FunctionParameterType.cValue;
    }

    private void clean(FormulaNodeCoordinate c) {
        // Each recurrence reference is reset to offset 0 with no base, which makes it a plain
        // whole-node reference. setOffsetBase cannot throw with cNone, so the wrap never fires
        // here.
        for (NodeReference ref : c.getNodeReferences()) {
            if (ref.isRecurrence()) {
                ref.setOffset(0);
                try {
                    ref.setOffsetBase(NodeReference.RefType.cNone);
                } catch (InternalParseException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    void setFrom(FormulaNodeCoordinate from) {
        clean(from);
        super.setFrom(from);
    }

    @Override
    public void setTo(FormulaNodeCoordinate to) {
        clean(to);
        super.setTo(to);
    }

    protected void setForeignTable(QInternalMatrix foreignTable) {
        this.foreignTable = foreignTable;
    }

    protected boolean areRecurrenceRangesAllowed() {
        return true;
    }

    protected boolean isLegalRange(XCoordinate from, XCoordinate to) {
        if (!super.isLegalRange(from, to)) return false;

        // Beyond the inherited checks, both corners must lie inside this range's own extent.
        if (!(getXRange().contains(from) && getXRange().contains(to))) {
            return false;
        }

        return true;
    }

    protected XIndexMap getIntertableMap() {
        if (!isIntertableRange)
            throw new RuntimeException("Can't access intertable map in non-intertable range."); //$NON-NLS-1$

        // The map is built once and then cached, and foreignTable must be set before the first
        // call. Categories are matched by name in this matrix's order: with A, B here and B, A in
        // the foreign matrix, axis 0 maps to 1 and axis 1 maps to 0. A category whose foreign axis
        // is negative stays unmapped.
        if (intertableMap == null) {
            intertableMap = XIndexMap.cFactory.create(table.getArity());
            int baseFormulaAxis = 0;
            Iterator<Category> i = table.getCategories().iterator();
            while (i.hasNext()) {
                String catName = i.next().getName();
                int foreignAxis = foreignTable.getAxisOf(foreignTable.getCategoryNamed(catName));
                if (foreignAxis >= 0) intertableMap.mapIndex(baseFormulaAxis, foreignAxis);
                baseFormulaAxis++;
            }
        }

        return intertableMap;
    }

    /**
     * One shared error value, returned for every out-of-bounds read.
     */
    private final static Value sLinkMismatch = ValueFactory.instance().createErrorValue("#LINK_MISMATCH");

    protected Value outOfBoundsErrorValue() {
        return sLinkMismatch;
    }

}
