/*
 * Projection that adds a list of non-projected axes to those the superclass manages, and reports
 * them after the projected ones from getAxes. It supplies a PartialProjectionState and a listener
 * that republishes each state property change to this projection's own property listeners. Sorting
 * is always refused, and scaling is refused when both the row and the column axis have no
 * categories. A non-projected axis that hides empty offsets makes cell changes count as
 * structural.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Iterator;
import java.util.List;

public class PartialProjection extends AbstractProjection implements QInternalPartialProjection {

    /**
     * Axes added through addNonProjectedAxis, in insertion order; they are cloned separately from
     * the rest of the projection.
     */
    protected ChangeList<AbstractCategoryAxis> otherAxes = ChangeList.create();

    public PartialProjection() {
    }

    public PartialProjection(QInternalMatrix table, QFormatSource formatSource) {
        super(table, formatSource);
    }

    public PartialProjection(QInternalMatrix table) {
        super(table);
    }

    @Override
    protected ProjectionState createProjectionState(FormatSource formatSource) {
        return new PartialProjectionState(formatSource);
    }

    @Override
    protected ProjectionState.Listener createProjectionStateListener() {
        return new ProjectionState.Listener() {
            public <V> void projectionPropertyDidChange(ProjectionState sender,
                                                        XProperty<? extends IPropertyObject, V> property,
                                                        V oldValue,
                                                        V newValue) {
                // The raw cast lets the state's property be passed on with this projection as the
                // sender.
                PartialProjection.this.notifyPropertyChanged((XProperty) property, oldValue, newValue);
            }
        };
    }

    private <V> void notifyPropertyChanged(XProperty<? super PartialProjection, V> property,
                                           V oldValue,
                                           V newValue) {
        IPropertyObject.Mutable.Listener[] listeners
                = getListenerArray(IPropertyObject.Mutable.Listener.class);

        // Listeners are called in array order with this projection as the source.
        int i = listeners.length;
        for (int j = 0; j < i; j++) {
            IPropertyObject.Mutable.Listener listener = listeners[j];
            listener.propertyDidChange(this, property, oldValue, newValue);
        }
    }

    public void addNonProjectedAxis(QCategoryAxis axis) {
        otherAxes.add((AbstractCategoryAxis) axis);
    }

    public List<? extends QCategoryAxis> getNonProjectedAxes() {
        return CollectionUtilities.createArrayList(otherAxes);
    }

    /**
     * Superclass axes come first, then the non-projected ones.
     */
    public List<AbstractCategoryAxis> getAxes() {
        List<AbstractCategoryAxis> axes = super.getAxes();

        axes.addAll(otherAxes);

        return axes;
    }

    public boolean canSort() {
        return false;
    }

    public PartialProjection clone() {
        // begin and end bracket the clone in XCloneContext; end runs in finally even if cloning
        // throws.
        XCloneContext.cInstance.begin();
        try {
            PartialProjection projection
                    = (PartialProjection) XCloneContext.cInstance.clone(this, (PartialProjection) super.clone());

            // Replaces the clone's otherAxes with otherAxes.deepClone() in place of this
            // projection's own list.
            projection.otherAxes = otherAxes.deepClone();

            return projection;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    public PartialProjection createCopy() {
        return (PartialProjection) super.createCopy();
    }

    /**
     * True as soon as one non-projected axis has empty-offset hiding on, since a cell change can
     * then alter which offsets are empty; otherwise the superclass decides.
     */
    protected boolean cellChangeAffectsStructure() {
        Iterator<AbstractCategoryAxis> abstractCategoryAxisIterator = otherAxes.iterator();
        while (abstractCategoryAxisIterator.hasNext()) {
            QCategoryAxis axis = abstractCategoryAxisIterator.next();
            if (axis instanceof QCanHideEmptyOffsets) {
                if (((QCanHideEmptyOffsets) axis).isHideEmptyOffsets()) {
                    return true;
                }
            }
        }

        return super.cellChangeAffectsStructure();
    }

    public boolean canSetScale() {
        // Returns false without asking the superclass when neither the row nor the column axis has
        // categories.
        if (getRowAxis().getCategories().isEmpty() && getColumnAxis().getCategories().isEmpty()) {
            return false;
        }
        return super.canSetScale();
    }

    public boolean hasCollapsedItems() {
        if (super.hasCollapsedItems()) {
            return true;
        }
        Iterator<AbstractCategoryAxis> abstractCategoryAxisIterator = otherAxes.iterator();
        while (abstractCategoryAxisIterator.hasNext()) {
            QCategoryAxis otherAxis = abstractCategoryAxisIterator.next();
        }

        return false;
    }

}
