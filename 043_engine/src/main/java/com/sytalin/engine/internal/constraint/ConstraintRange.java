/*
 * Pairs a matrix range with a list of input-cell constraints so the range-list machinery can
 * store, split, merge and serialize it. Construction requires a non-null list, and clone
 * deep-copies that list. XML reading either restores the list from a "constraints" tag or falls
 * back to a list holding a single no-constraint entry.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.AbstractHasRange;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.List;

public class ConstraintRange extends AbstractHasRange<ConstraintRange> {

    /**
     * Never null after construction or after didReadXML. Ranges made by createRange share this
     * same object.
     */
    ConstraintList constraints;

    public ConstraintRange() {
        super();
    }

    public ConstraintRange(XRange range, QInputCellConstraintList constraint) {
        super(range);

        if (constraint == null)
            throw new NullPointerException("Constraint cannot be null"); //$NON-NLS-1$
        // The cast requires the list to be a ConstraintList; any other QInputCellConstraintList
        // implementation fails here with a ClassCastException.
        constraints = (ConstraintList) constraint;
    }

    public QInputCellConstraintList getConstraints() {
        return constraints;
    }

    @Override
    public ConstraintRange clone() {
        ConstraintRange clone = (ConstraintRange) super.clone();
        // Copies the list so that edits to the clone's constraints do not reach this range.
        clone.constraints = constraints.clone();
        return clone;
    }

    @Override
    public ConstraintRange createRange(XRange newRange) {
        // The new range reuses this range's list object rather than a copy.
        return new ConstraintRange(newRange, constraints);
    }

    @Override
    protected ConstraintRange self() {
        return this;
    }

    private static final XMLTag sConstraintsTag = XMLTagFactory.createListTag("constraints", XMLObjectTag.createGlobalObjectTag("constraint", QInputCellConstraint.cRegistry), ArrayList.class); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sConstraintsTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sConstraintsTag)
            return constraints.getConstraints();
        else
            return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sConstraintsTag)
            constraints = new ConstraintList((List<QInputCellConstraint>) value);
        else
            super.setXMLTagValue(tag, value);
    }

    @Override
    public void didReadXML() {
        super.didReadXML();

        // Applies when the XML carried no constraints tag.
        if (constraints == null)
            constraints = (ConstraintList) QInputCellConstraintList.cFactory
                    .create((QInputCellConstraint) QNoConstraint.cFactory
                            .create());
    }

    @Override
    public boolean canMerge(ConstraintRange other) {
        // Adjacent ranges merge only when their constraint lists are equal, on top of the base
        // range merge rules.
        if (constraints.equals(other.constraints) && super.canMerge(other))
            return true;
        return false;
    }

}
