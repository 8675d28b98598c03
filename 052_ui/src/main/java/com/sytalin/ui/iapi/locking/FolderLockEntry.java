package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.ui.iapi.tristate.TriState;

/**
 * ComponentLockEntry.createNew picks this class for folder nodes.
 */
public class FolderLockEntry extends ComponentLockEntry
{

    public FolderLockEntry(QFolderNode folder, IParentGrantFactory<QModel> factory)
    {
        super(folder, factory);
    }

    //a folder keeps its own grant when a child is unselected; only refresh and pass it up
    public void propagateParentRevoke(LockEntry<?> entry)
    {
        stateChanged();
        if(getParent() != null)  //safety
            getParent().propagateParentRevoke(this);
    }

    //a folder takes the state itself as well as its leaves
    protected void setLeaves(TriState newState)
    {
        // The folder takes the state before its descendants do.
        setLocalState(newState);
        super.setLeaves(newState);
    }

}
