package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An "invoker" is responsible for invoking methods on the target object
 *
 */
public abstract class AbstractTypedInspectorAction<T,V> 
	extends AbstractContextInspectorAction<V> {
    
	// the class of object expected by the Action
    protected Class<T> clazz;
    
    // the target object
    private transient T target;
    // has the target object been retrieved from the context
    private transient boolean targetSet = false;
    
    /**
     * @param clazz The class of the object expected as the target of the Action
     */
    protected AbstractTypedInspectorAction(Class<T> clazz) {
        super();
        this.clazz = clazz;
    }

    public V getValue( IActionContext context ) {
        T target = getTarget(context);
        // Unlike setValue, this passes a null target on, so getValue(T) must accept null.
        return getValue(target);
    }
    
    protected abstract V getValue(T target);

    public void setValue( IActionContext context, V newValue ) {  
        T target = getTarget( context );
        
        // Without a target the new value is dropped.
        if ( target != null )
            setValue( target, newValue );
    }
    
    protected abstract void setValue(T target, V newValue);

    protected boolean isEnabled( final IActionContext context ) {    	
        T target = getTarget( context );
        return (target != null ? isEnabled(target) : false);
    }
    
    protected boolean isEnabled(final T target) { return true; }
    
    /** 
     * Update the action
     */
    public void update(final XAction action, final IActionContext context) {
        // Clearing the flag forces a fresh lookup. Otherwise a target from an earlier context
        // would be reused.
        targetSet = false;
        
        T target = getTarget( context );
        
        updateAction(target, context, action);
    }
    
    /**
     * Get the target object for the action from the context, caching it until the next update.
     * 
     * @param context the context to look the target up in
     */
    protected T getTarget( IActionContext context ) {    	
        // Caches the result of the lookup, including null. The context argument is ignored until
        // update() clears the flag.
        if ( !targetSet ) {
            target = context.getInterface(clazz);
            targetSet = true;
        }
        return target;
    }
 
	/**
	 * By default the action is enabled only when a target exists and isEnabled(target) returns
	 * true.
	 */
	protected void updateAction(T target, IActionContext context, final XAction action) {
		action.setEnabled( isEnabled(context) );
	}
}
