package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.NameComparator;

/**
 * This is the base class for lock entries which represent the views in the model, but only displays the ones
 * accepted by the subclasses accept() method. Each subclass is responsible for determining
 * which views to display and how to display them.
 */
public abstract class AbstractViewsLockEntry extends LockEntry<XGrant.NullTarget>
{
    /**
     * Protected so that subclasses share the one listener that addListeners registers.
     */
    protected ViewExistenceListener listener;

    public AbstractViewsLockEntry()
    {
        listener = new ViewExistenceListener(this);
    }

    /**
     * Called when a view appears. Views that accept rejects get no entry. An accepted view's entry
     * is activated and the list is re-sorted.
     */
    public void insertView(QDocumentView view)
    {
        if(this.accept(view))
        {
            LockEntry<?> child = this.createNewChildEntry(view, factory);
            this.addChild(child);
            child.activate();
            structureChanged(); //resort
        }
    }

    /**
     * Builds one child for each accepted view present at setup time. The children are then sorted
     * by name.
     */
    public void setup()
    {
        for(QDocumentView view : getModelFrame().getModelDocument().getViews())
        {
            if(this.accept(view))
                addChild(this.createNewChildEntry(view, factory));
        }
        setSorter(new NameComparator());
    }

    public void addListeners()
    {
        listener.addToModelFrame(getModelFrame());
        super.addListeners();
    }

    public void removeListeners()
    {
        listener.removeFromModelFrame(getModelFrame());
        super.removeListeners();
    }

    protected abstract boolean accept(QDocumentView view); //which views get an entry
    protected abstract LockEntry<?> createNewChildEntry(QDocumentView view, IParentGrantFactory factory);
}
