package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An "invoker" is responsible for invoking methods on the target object
 *
 */
public abstract class AbstractTypedContextAction<IT> 
	extends AbstractContextAction {
    
	// the class of object expected by the Action
    protected Class<IT> clazz;
    
    // the target object
    protected transient IT target;
    // has the target object been retrieved from the context
    protected transient boolean targetSet = false;
    
    /**
     * @param clazz The class of the object expected as the target of the Action
     */
    protected AbstractTypedContextAction(Class<IT> clazz) {
        super();
        this.clazz = clazz;
    }
    
    /**
     * Get the target object for the action from the context, caching it until the next update.
     * 
     * @param context the context to look the target up in
     */
    protected IT getTarget(IActionContext context) {    	
        // Caches the result of the lookup, including null. The context argument is ignored until
        // update() clears the flag.
        if ( !targetSet ) {
            target = context.getInterface(clazz);
            targetSet = true;
        }
        return target;
    }
    
    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        IT target = getTarget(context);
        
        // Without a target the action does nothing.
        if ( target != null )
            performAction(target, context, event);
    }
    
    /** 
     * Update the action
     */
    public void update(final XAction action, final IActionContext context) {
        // Clearing the flag forces a fresh lookup. Otherwise a target from an earlier context
        // would be reused.
        targetSet = false;
        
        IT target = getTarget(context);
        
        updateAction(target, context, action);
    }
 
    protected boolean isEnabled( final IActionContext context ) {    	
        IT target = getTarget(context);
        return (target != null ? isEnabled(target) : false);
    }
    
    /* FUNCTIONS TO BE IMPLEMENTED OR OVERRIDDEN BY SUBCLASSES */
    protected abstract void performAction(IT target, IActionContext context, XActionEvent event);
    protected boolean isEnabled(final IT target) { return true; }
	/**
	 * By default the action is enabled only when a target exists and isEnabled(target) returns
	 * true.
	 */
	protected void updateAction(IT target, IActionContext context, final XAction action) {
		action.setEnabled( isEnabled(context) );
	}
}
