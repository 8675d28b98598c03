/*
 * Maintains a lock-tree node whose children are lock entries for the categories of the current
 * model. setup builds one child for each category the model reports and sorts them with
 * CategoryComparator. While listeners are active, a CategoryExistenceListener is attached to the
 * model in addListeners and detached in removeListeners, and it feeds later categories in through
 * addCategory. Subclasses choose the entry type that wraps each category through
 * createNewChildNode.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.CategoryComparator;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;

/**
 * This is an abstract lock entry representing the list of categories in the model
 * It contains LockEntries which wrap the categories themselves
 */
public abstract class AbstractCategoriesLockEntry extends LockEntry<XGrant.NullTarget>{
    private CategoryExistenceListener listener;

    public AbstractCategoriesLockEntry()
    {
        listener = new CategoryExistenceListener(this);
    }

    @Override
    public void setup()
    {
        QInternalModel model = (QInternalModel)getModelFrame().getModel();
        for(QInternalCategory category : model.getAllCategoriesInModel())
            addChild(this.createNewChildNode(category, factory));

        setSorter(new CategoryComparator(true));
    }

    public void addCategory(QInternalCategory category)
    {
        LockEntry<?> child = this.createNewChildNode(category, factory);
        this.addChild(child);
        // The new child is activated only if it is found among the children, and it is missing
        // when addChild dropped it as a duplicate, so an existing entry is never activated a
        // second time.
        for(LockEntry<?> node : this.getChildren())
        {
            if(node == child)
            {
                child.activate();
                break;
            }
        }
        structureChanged(); //resort
    }

    public void addChild(LockEntry<?> lockEntry)
    {
        //linear search over the existing children
        for(LockEntry<?> node : this.getChildren())
        {
            // Targets are compared by identity, so a category that two matrices both report is
            // wrapped only once.
            if(node.getTarget() == lockEntry.getTarget())
                return; //already have a child for this thing
        }
        super.addChild(lockEntry);
    }

    @Override
    public void addListeners()
    {
        QInternalModel model = (QInternalModel)getModelFrame().getModel();
        listener.addToModel(model);
        super.addListeners();
    }

    @Override
    public void removeListeners()
    {
        QInternalModel model = (QInternalModel)getModelFrame().getModel();
        listener.removeFromModel(model);
        super.removeListeners();
    }

    public abstract LockEntry<QInternalCategory> createNewChildNode(QInternalCategory category, IParentGrantFactory<QModel> factory);
}
