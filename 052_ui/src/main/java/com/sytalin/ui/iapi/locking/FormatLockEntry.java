/*
 * Mirrors the tree of formatable objects, starting at the model document when no target is given,
 * and follows children being added or removed while listeners are active.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.NameComparator;

public class FormatLockEntry extends LockEntry<IFormatable>
{
    //listen for when a formatable already in the tree gets or loses a child
    private IListener listener = new IFormatable.Listener()
    {
        @Override
        public void childAdded(IFormatable parent, IFormatable child)
        {
            // The new entry shares this entry's context model and grant factory, is activated at
            // once, and structureChanged lets the name sorter place it among its siblings.
            LockEntry<IFormatable> newLockEntry = new FormatLockEntry(getContext(), child, factory);
            addChild(newLockEntry);
            newLockEntry.activate();
            structureChanged(); //resort
        }

        @Override
        public void childRemoved(IFormatable parent, IFormatable child)
        {
            removeChildWithTarget(child);
        }
    };

    public FormatLockEntry()
    {
    }

    public FormatLockEntry(QModel context, IFormatable formatable, IParentGrantFactory<QModel> factory)
    {
        super(context, formatable, factory);
    }

    @Override
    public void setup()
    {
        getGrant(); //create the grant before the children are set up

        // The no-argument constructor leaves the target null, and this makes the entry the root at
        // the model document.
        if (getTarget() == null)
            setTarget(getModelFrame().getModelDocument());

        for(IFormatable child : getTarget().getFormatableChildren())
            this.addChild(new FormatLockEntry(context, child, factory));

        setSorter(new NameComparator());
    }

    @Override
    public void addListeners()
    {
        getTarget().addListener(listener);  //children
        super.addListeners();
    }

    @Override
    public void removeListeners()
    {
        getTarget().removeListener(listener);  //children
        super.removeListeners();
    }

    @Override
    public String getLabel()
    {
        // The root is recognised by its target being the model document itself, and it takes its
        // label from the factory instead of from a name.
        if (getTarget() == getModelFrame().getModelDocument())
            return factory.getLabel();
        else
            return super.getLabel();
    }
}
