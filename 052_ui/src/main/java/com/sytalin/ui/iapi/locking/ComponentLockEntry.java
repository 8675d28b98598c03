/*
 * Mirrors the model document's node tree as tri-state lock entries that grant or revoke rights on
 * the current role. An entry with a null target is the root: it stands for the document root and
 * takes its label from the factory. Every entry registers its listener on the document root, so
 * each one hears all node events and filters them by its own target. Selection flows down through
 * addChild and setLeaves, and unselecting a child flows up through propagateParentRevoke.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.NameComparator;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;

public class ComponentLockEntry extends LockEntry<QModelDocumentNode>
{

    protected ComponentLockEntry()
    {
    }

    public ComponentLockEntry(QModelDocumentNode node, IParentGrantFactory<QModel> factory) //factory will create the grant
    {
        // A null node, or a node without a model document, gives a null context model instead of
        // failing.
        super(node == null ? null : node.getModelDocument() == null ? null : node.getModelDocument().getModel(), node,
                factory);
    }

    @Override
    public void setup()
    {
        //derive this node's grant from the factory
        grant = factory.create(context).deriveGrant(super.getTarget());

        if (getTarget() != null)
            for (QModelDocumentNode child : getTarget().getChildren())
                addChild(this.createNew(child));

        setSorter(new NameComparator());
    }

    protected ComponentLockEntry createNew(QModelDocumentNode child)
    {
        // Folders get a FolderLockEntry and all other nodes a ComponentLockEntry, so children
        // built here can be cast to ComponentLockEntry.
        if (child instanceof QFolderNode)
            return new FolderLockEntry((QFolderNode) child, factory);
        else
            return new ComponentLockEntry(child, factory);
    }

    public void addListeners()
    {
        getRoot().addListener(listener);
        super.addListeners();
    }

    public void removeListeners()
    {
        getRoot().removeListener(listener);
        super.removeListeners();
    }

    private QModelDocumentNode getRoot()
    {
        return getModelFrame().getModelDocument().getRoot();
    }

    protected QModelDocumentNode.Listener listener = new QModelDocumentNode.ListenerAdapter()
    {
        @Override
        public void childDidAdd(QModelDocumentNode root, QModelDocumentNode parent, QModelDocumentNode child, int index)
        {
            // Only a live node added directly under this entry's target, and not already present,
            // gets a new entry; the other entries ignore the event.
            if (child.isAlive() && getTarget() == parent && !contains(child))
            {
                ComponentLockEntry entry = createNew(child);
                addChild(entry);
                entry.activate();
                structureChanged();
            }
        }

        //checks if one of the current children of the ComponentEntry has the target of node
        private boolean contains(QModelDocumentNode node)
        {
            for(LockEntry<?> entry : getChildren())
            {
                if(entry.getTarget() == node)
                    return true;
            }
            return false;
        }

        @Override
        public void childDidRemove(QModelDocumentNode root, QModelDocumentNode parent, QModelDocumentNode child, int index)
        {
            // The entry whose target was removed takes itself out of its parent; the root has no
            // parent and stays.
            if (getTarget() == child && getParent() != null)
            {
                getParent().removeChild(ComponentLockEntry.this);
            }
        }

        @Override
        public void nodeChanged(QModelDocumentNode root, QModelDocumentNode node)
        {
            //keep the name in sync
            if (getTarget() == node && !node.getName().equals(getLabel()))
                setLabel(node.getName());
        }
    };

    public void setLocalState(TriState newState)
    {
        switch(newState)
        {
            // Selecting the root first unselects every descendant, so one grant covering the whole
            // document replaces the scattered grants below it.
            case SELECTED:
                if(this.isRoot())
                    clear();

                getCurrentRole().grant(getGrant());
                stateChanged();
                break;
            case UNSELECTED:
                if(this.isRoot())
                    clear();   //clear out other grants if this is root

                getCurrentRole().revoke(getGrant());
                flushAllStateCaches();
                stateChanged();
                break;
        }
    }

    public void propagateParentRevoke(LockEntry<?> entry)
    {
        // Example: entry A is SELECTED with children B, C and D; when B is unselected, A's grant
        // is revoked and the leaves under C and D are granted one by one, so only B's branch loses
        // the right. The recursive call then repeats the check on each ancestor.
        if(entry.getLocalState() == TriState.UNSELECTED && this.getState() == TriState.SELECTED)
        {
            //replace our grant by grants on the leaves of the other children
            getCurrentRole().revoke(getGrant());
            for(LockEntry<?> child : getChildren())
            {
                if(child != entry)
                    ((ComponentLockEntry)child).setLeaves(TriState.SELECTED);
            }
        }
        stateChanged();

        if(getParent() != null)  //safety
            getParent().propagateParentRevoke(this);
    }

    public TriState getState()
    {
        if(state == null)
        {
            // Computed only while state is null. SELECTED if this entry's own grant is held or the
            // role passes the check for the factory's grant; otherwise MIXED as soon as one child
            // is SELECTED or MIXED, else UNSELECTED.
            if(getLocalState() == TriState.SELECTED || getCurrentRole().can(factory.create(context))) //ok if folder IS selected or inherits selection
                state = TriState.SELECTED;
            else
            {
                state = TriState.UNSELECTED;
                for (AbstractTriStateTreeNode child : getChildren())
                {
                    TriState childState = child.getState();
                    if (childState == TriState.SELECTED || childState == TriState.MIXED)
                    {
                        state = TriState.MIXED; //if we have a SELECTED OR MIXED child, we're partially selected
                        break;
                    }
                }
            }
        }
        return state;
    }

    protected boolean isRoot()
    {
        //if target is null, then that means we're the root entry
        if(super.getTarget() == null)
            return true;
        else
            return false;
    }

    protected void setLeaves(TriState newState)
    {
        //set leaf nodes to the desired value
        if (getChildren().isEmpty())
            setLocalState(newState);
        for(LockEntry<?> child : getChildren())
            ((ComponentLockEntry)child).setLeaves(newState);
    }

    protected void clear()
    {
        // unselect this entry and all descendants, skipping the root
        if(!isRoot())
            setLocalState(TriState.UNSELECTED);

        for (LockEntry<?> child : getChildren())
           ((ComponentLockEntry)child).clear();
    }

    public void addChild(final LockEntry<?> lockEntry)
    {
        super.addChild(lockEntry);
        CurrentSession.performInsecurely(new VoidOperation()
        {
            public void execute()
            {
                // A child added under a locally selected entry is selected as well, so newly
                // arriving nodes inherit the selection.
                if (getLocalState() == TriState.SELECTED)
                    lockEntry.setLocalState(TriState.SELECTED);
            }
        });
    }

    public QModelDocumentNode getTarget()
    {
        return super.getTarget() == null ? getRoot() : super.getTarget();
    }

    @Override
    public String getLabel()
    {
        if(super.getTarget() == null)
            return factory.getLabel();
        else
            return getTarget().getFullName();
    }
}
