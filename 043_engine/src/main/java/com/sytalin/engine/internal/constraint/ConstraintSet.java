/*
 * Keeps an ordered list of constraint ranges for a matrix, where later entries override earlier
 * ones and entry 0 is a default range over the whole matrix. Adding, removing or replacing entries
 * activates or deactivates dynamic constraints against the matrix. setConstraint follows each
 * addition with a cleanup that drops lower entries fully covered by the new range. Lookups scan
 * from the top of the list down, so the last matching entry wins. XML reloads restore the default
 * entry when it is absent or has the wrong arity.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.IDynamicConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.RangeList;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConstraintSet extends RangeList<ConstraintRange> implements
        IXMLable {

    public ConstraintSet() {
        super();
    }

    public ConstraintSet(Matrix matrix) {
        super(matrix);
    }

    @Override
    public void setMatrix(QMatrix matrix) {
        super.setMatrix(matrix);

        if (matrix != null) {
            // Ranges read before a matrix was known get their dynamic constraints activated now;
            // an empty list instead receives the default entry.
            if (!masterFormatList.isEmpty()) {
                for (ConstraintRange cr : masterFormatList)
                    activate(cr.getConstraints());
            } else
                addDefault();
        }
    }

    public void setConstraint(QInputCellConstraintList constraint, XRange range) {
        addRange(new ConstraintRange(range, constraint));
    	cleanUp();
    }

    /**
     * Inserted at index 0 so it sits below every other range and only answers for cells that no
     * later range covers.
     */
    protected void addDefault() {
        masterFormatList
                .add(
                        0,
                        new ConstraintRange(
                                matrix.getFullRange(),
                                QInputCellConstraintList.cFactory.create((QInputCellConstraint) AnyValueNonConstraint.cFactory
                                        .create())));
    }

    public void ensureDefaults(boolean force) {
    	// Starts at 1 to leave the default entry alone. cleanUp(current) removes entries below
    	// current, so current is pulled back by the number removed. With current 3 and entries 1
    	// and 2 removed, current becomes 1, which now holds the same range, and the loop then
    	// moves on to 2.
    	for(int current = 1; current < masterFormatList.size(); current++) {
    		int before = masterFormatList.size();
    		cleanUp(current);
    		current -= before - masterFormatList.size();
    	}
    }

    @Override
    protected void cleanUp() {
    	int index = masterFormatList.size() - 1;
    	cleanUp(index);
    }
    
    @Override
    protected void cleanUp(int height) {
    	ConstraintRange top = masterFormatList.get(height);
    	
    	// Walks downward so that removing entry i shifts only the entries above it, leaving the
    	// indices still to be visited unchanged. It stops before 0, so the default entry is never
    	// removed here.
    	for(int i = height - 1; i > 0; i--) {
    		ConstraintRange current = masterFormatList.get(i);
    		if(top.getRange().contains(current.getRange()))
    			this.removeRange(i);
    	}
    }
    
    public QInputCellConstraintList getCellValueConstraint(XCoordinate coordinate) {
        if (coordinate == null)
            return null;

        // Top-down, so the most recently added range covering the cell wins; returns null when
        // nothing covers it.
        for (int ct = masterFormatList.size() - 1; ct >= 0; ct--) {
            if (masterFormatList.get(ct).getRange().contains(coordinate))
                return (masterFormatList.get(ct).getConstraints());
        }
        return null;
    }

    public QInputCellConstraintList getCellValueConstraint(final XRange range)
            throws MultipleValueException {
        QInputCellConstraintList constraint = null;
        XRange targetRange = null;

        for (int ct = masterFormatList.size() - 1; ct >= 0; ct--) {
            ConstraintRange cr = masterFormatList.get(ct);
            // The first overlapping range from the top supplies the answer. A lower overlapping
            // range with a different list throws MultipleValueException, unless that first range
            // already contains the whole requested range, since then the lower range is hidden.
            if (cr.getRange().overlaps(range)) {
                if (constraint == null) {
                    constraint = cr.getConstraints();
                    targetRange = cr.getRange();
                } else
                    if (!targetRange.contains(range))
                        if (!constraint.equals(cr.getConstraints()))
                            throw new MultipleValueException(constraint);
            }
        }

        return constraint;
    }

    protected void activate(QInputCellConstraintList constraints) {
        for (QInputCellConstraint constraint : constraints)
            if (constraint instanceof IDynamicConstraint)
                ((IDynamicConstraint) constraint).activate(matrix);
    }

    protected void deactivate(QInputCellConstraintList constraints) {
        for (QInputCellConstraint constraint : constraints)
            if (constraint instanceof IDynamicConstraint)
                ((IDynamicConstraint) constraint).deactivate(matrix);
    }

    @Override
    public void clearAll() {
        for (ConstraintRange cr : masterFormatList)
            deactivate(cr.getConstraints());
        super.clearAll();
        addDefault();
    }

    @Override
    public void addRange(ConstraintRange range) {
        super.addRange(range);
        activate(range.getConstraints());
    }

    @Override
    public void removeRange(int index) {
        ConstraintRange old = masterFormatList.get(index);
        if (old != null)
            deactivate(old.getConstraints());
        super.removeRange(index);
    }

    @Override
    public void setRange(int index, ConstraintRange range) {
        ConstraintRange old = masterFormatList.get(index);
        if (old != null)
            if (range == null || range.constraints != old.constraints)
                deactivate(old.getConstraints());
        super.setRange(index, range);
        if (range != null)
            if (old == null || range.constraints != old.constraints)
                activate(range.getConstraints());
    }

    @Override
    public void moveItems(QCategory category, int from, int to, int count) {
        super.moveItems(category, from, to, count);
    	cleanUp();
    }

    public List<XRange> getRanges(QInputCellConstraint constraint) {
        List<XRange> ranges = CollectionUtilities.createArrayList();
        int from = -1;
        for (int ct = masterFormatList.size() - 1; ct >= 0; ct--) {
            QInputCellConstraintList rangeConstraints = masterFormatList.get(ct)
                    .getConstraints();
            // Uses the topmost range whose list contains the constraint, then subtracts every
            // range above it. If it is found at index 1 in a list of four, entries 2 and 3 are cut
            // from its area and the remaining pieces are returned.
            if (rangeConstraints.contains(constraint)) {
                XRange.Mutable mutable = masterFormatList.get(ct).getRange()
                        .mutableCopy();
                from = ct;
                while (++from < masterFormatList.size()) {
                    XRange range = masterFormatList.get(from).getRange();
                    ranges.add(range);
                }
                return mutable.subtract(ranges);
            }
        }
        return Collections.emptyList();
    }

    // XML Stuff

    static final XMLTag sFormatsTag = XMLObjectArrayTag
            .createObjectArrayTag("constraint-ranges", ConstraintRange.class, null, false); //$NON-NLS-1$

    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = new ArrayList<XMLTag>();
        list.add(sFormatsTag);
        return list;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sFormatsTag)
            return masterFormatList;
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sFormatsTag) {
            List<ConstraintRange> formatList = ObjectUtilities.cast(value);
            // Copies the read entries into a new change list that replaces the current one.
            masterFormatList = ChangeList.createCopy(formatList);
        } else
            throw new InvalidTagException(this, tag);
    }

    @Override
    public void postReadCleanup() {
        if (matrix != null) {
            if (masterFormatList.isEmpty())
                addDefault();
            else if (masterFormatList.get(0).getArity() != matrix.getArity()) {
                removeRange(0);
                addDefault();
            }
        }

        super.postReadCleanup();
    }

    @Override
    public ConstraintSet clone() {
        return (ConstraintSet) super.clone();
    }

    public int countInvalidCells() {
        int count = 0;

        Set<XRange> alreadyTested = CollectionUtilities.createHashSet();
        // Calculation ranges are excluded from the start.
        alreadyTested.addAll(matrix.getCalculationRanges().getRegions());

        // Goes from the top entry down and subtracts every range already handled, so each cell is
        // checked only against the highest range covering it.
        for (ConstraintRange range : CollectionUtilities
                .reversed(masterFormatList)) {
            for (XRange remaining : range.getRange().subtract(alreadyTested)) {
                if (matrix.getModel() != null)
                    ((Model) matrix.getModel()).calculationYield();
                for (XCoordinate location : remaining) {
                    QInternalCell cell = matrix.getCell(location);
                    // Only cells without a formula are checked. A cell adds one to the count for
                    // each of its constraints that returns a message, so one cell can count more
                    // than once.
                    if (cell.getFormula() == null)
                        for (QInputCellConstraint constraint : range
                                .getConstraints())
                            if (constraint.validate(cell) != null)
                                count++;
                }
            }
            alreadyTested.add(range.getRange());
        }
        return count;
    }
}
