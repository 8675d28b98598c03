/*
 * Views list that keeps only views implementing QHasCategorySlicer and wraps each in a
 * CategorySlicerLockEntry; the cast in createNewChildEntry relies on accept having filtered the
 * view first.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class CategorySlicersLockEntry extends AbstractViewsLockEntry
{
    protected boolean accept(QDocumentView view)
    {
        return (view instanceof QHasCategorySlicer);
    }

    protected LockEntry<?> createNewChildEntry(QDocumentView view, IParentGrantFactory factory)
    {
        return new CategorySlicerLockEntry((QHasCategorySlicer)view, factory);
    }
}
