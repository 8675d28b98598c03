package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.role.RoleUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Extends AbstractInspectorAction so that the action is performed within its context.
 * Implements IActionContext.Listener so that the action is updated when the current context changes
 * 
 * 
 */
public abstract class AbstractSwingContextAction<T> extends AbstractInspectorAction<T> implements IActionContext.Listener {    
	/**
	 * Specification for context menu name in ActionSettings. Value will be String
	 */
	public final static String cContextMenuName = "context-menu-name";
	/**
	 * The context of this action. This is used to decide whether this action is enabled.
	 */
	protected IActionContext context = IActionContext.cNullContext;
	
	/**
	 * @return the context for this action 
	 */
    public IActionContext getContext() {
        return this.context;
    }
    
    /**
     * Set the context for this action and update the action immediately.
     * @param context a Context, or null to set the default cNullContext.
     */
    public void setContext(IActionContext context) {
    	setContext(context,true);
    }
    
    /**
     * Set the context for the action, and conditionally update the action
     * 
     * @param context a Context object or null
     * @param updateNow whether to update the action immediately
     */
    public void setContext(IActionContext context, boolean updateNow) {
        // Detach from the old context first; otherwise it would keep calling contextChanged on
        // this action.
        if (this.context != null)
            this.context.removeListener(this);
        
        // Null becomes cNullContext, so the field is never null afterwards and updateAction can
        // call isContextDisabled without a check.
        if (context == null)
        	context = IActionContext.cNullContext;
    
        this.context = context;
        if (this.context != null)
            this.context.addListener(this);
            
        // Pass false when more setup must happen before the first update.
        if (updateNow)
            update();
    }

    public void _actionPerformed(final ActionEvent e) {
		// On OS X the action runs inside the session context that RoleUtilities sets up for this
		// action's context. On other platforms it runs directly.
		if ( Platform.isOSX() ) {
			RoleUtilities.runInSessionContext(context, new Runnable() {
				public void run() {
					perform(e);
				}
			});
		} else {
			perform(e);
		}
    }
    
    private void perform(final ActionEvent e) {
		VoidOperation operation =
			new VoidOperation() {
				public void execute() {
					// Calls the inherited _actionPerformed, not the override in this class, so
					// there is no recursion.
					AbstractSwingContextAction.super._actionPerformed(e);
				}
			};

		// Four paths. Synchronous runs go through context.perform when transactional, or execute
		// directly. Asynchronous runs go to AsyncUtilities with either the action context or
		// cNullContext.
		if (runSynchronously()) {
			if ( runInTransaction() )
				getContext().perform(getName(), operation);
			else
				operation.execute();
		} else {
			Component c = getContext().getInterface( Component.class );

			if ( runInTransaction() )
				AsyncUtilities.runOperation( c, getName(), getContext(), operation);
			else
				AsyncUtilities.runOperation( c, getName(), IOperationContext.cNullContext, operation);	
		}

    }
    
    /**
     * Called when the context changes this class to update its enabled/value state
     */
    public void contextChanged(IActionContext context) {
        update();
    }
    
    /**
     * Final so that a disabled context always disables the action. Subclasses customise
     * _updateAction instead.
     */
    final protected void updateAction() {
        if (this.context.isContextDisabled()) 
            setEnabled(false);
        else 
            _updateAction();
    }
    
    protected void _updateAction() {
        setEnabled(true);
    }
    
    /**
     * Remove the context for this action. 
     */
    public void teardown() {
        // Removes the listener and leaves cNullContext in place. Because of setContext(null), this
        // also triggers an update.
        setContext(null);
    }
    
	/**
	 * @return <code>true</code> if this action must be run within a transaction.
	 */
	public boolean runInTransaction() {
		// By default actions are transactional and asynchronous; override both to change this.
		return true;
	}
	/**
	 * @return <code>true</code> if this action must be run synchronously.
	 */	
	public boolean runSynchronously() {
		return false;
	}	    
}
