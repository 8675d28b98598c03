/*
 * Mirrors a tree of category slicers, with each entry wrapping one QHasCategorySlicer. In setup an
 * entry builds a child entry for each of the target's current children, and while listeners are
 * active it follows children being added or removed. The context model is taken from the target's
 * category slicer.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class CategorySlicerLockEntry extends LockEntry<QHasCategorySlicer>
{
    //listen for when a category slicer gets or loses a child
    private IListener listener = new QHasCategorySlicer.Listener() {
        @Override
        public void childAdded(QHasCategorySlicer parent, QHasCategorySlicer child) {
            // A child that appears after setup gets a new entry sharing this entry's grant
            // factory. The entry is activated at once and the tree is told its structure changed.
            CategorySlicerLockEntry newLockEntry = new CategorySlicerLockEntry(child, CategorySlicerLockEntry.this.factory);
            CategorySlicerLockEntry.this.addChild(newLockEntry);
            newLockEntry.activate();
            CategorySlicerLockEntry.this.structureChanged();
        }

        @Override
        public void childRemoved(QHasCategorySlicer parent, QHasCategorySlicer child) {
            // Removal goes by target, so whichever child entry wraps the removed slicer is
            // dropped.
            CategorySlicerLockEntry.this.removeChildWithTarget(child);
        }
    };

    public CategorySlicerLockEntry(QHasCategorySlicer sliceable, IParentGrantFactory<QModel> factory)
    {
        super(sliceable.getCategorySlicer().getModel(), sliceable, factory);
    }

    @Override
    public void setup()
    {
        for(QHasCategorySlicer slicer : getTarget().getChildren())
            this.addChild(new CategorySlicerLockEntry(slicer, factory));

        //no sorter: children keep the order of the slicer's children
    }

    public void addListeners()
    {
        getTarget().addListener(listener);
        super.addListeners();
    }

    public void removeListeners()
    {
        getTarget().removeListener(listener);
        super.removeListeners();
    }

    @Override
    public String getLabel()
    {
        // The label is read from the target's full name on each call.
        return getTarget().getFullName();
    }
}
