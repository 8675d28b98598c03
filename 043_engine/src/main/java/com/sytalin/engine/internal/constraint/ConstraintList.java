/*
 * Holds a non-empty set of cell constraints and validates as an AND: the first member's non-null
 * message is returned, otherwise null. clone goes through deepClone, toString joins member names
 * with ", ", and convertLegacyDates reaches only members whose class is exactly ListConstraint.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.dornelix.general.core.iapi.collection.SubxArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConstraintList extends SubxArrayList<QInputCellConstraint>
        implements QInputCellConstraintList {

    public ConstraintList(Collection<? extends QInputCellConstraint> c) {
        // Rejects an empty collection, so every ConstraintList starts with at least one
        // constraint.
        super((Collection) c);
        if ( this.size() == 0 ) {
            throw new IllegalArgumentException("Must have at least one constraint in the ConstraintList");
        } 
    }

    public List<QInputCellConstraint> getConstraints() {
        // A read-only view backed by this list.
        return Collections.unmodifiableList(this);
    }
    
    @Override
    public ConstraintList clone() {
        // clone is routed through deepClone.
        return deepClone();
    }

    @Override
    public ConstraintList deepClone() {
        return (ConstraintList) super.deepClone();
    }

    @Override
    public boolean contains(QInputCellConstraint constraint) {
        // Exposes the inherited membership test under the interface's typed signature.
        return super.contains(constraint);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (QInputCellConstraint cons : this) {
            if ( b.length() > 0 ) {
                b.append(", ");
            }
            b.append(cons.getName());
        }
        return b.toString();
    }

    /**
     * Turns the number values of the plain list constraints into the dates they stand for, as in
     * a model converted to date values.
     */
    public void convertLegacyDates() {
        for (QInputCellConstraint constraint : this) {
            // The exact class check skips subclasses such as CategoryConstraint.
            if (constraint.getClass() == ListConstraint.class) {
                ((ListConstraint) constraint).convertLegacyDates();
            }
        }
    }

    public String validate(QValue value) {
        // Members [A, B] where A passes and B fails return B's message; if all pass the result is
        // null.
        for (QInputCellConstraint constraint : this) {
            String msg = constraint.validate(value);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    public String validate(String value) {
        for (QInputCellConstraint constraint : this) {
            String msg = constraint.validate(value);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }
}
