package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.Collection;
import java.util.Collections;

/**
 * <p>This allows you build an action using reflection.  Use this when
 * reflection would be simpler.  for example:</p>
 * <code>
 * new SimpleWidgetAction("Preview", "Preview", receiver).setEnabled(...);
 * </code>
 * <p>This code will look for a method named actionDoPreview in receiver, and
 * it will call it passing the widget.  It will also look for a method named 
 * actionCanPreview and call it if it exists.  If it doesn't exist it will
 * enable the action always.</p>
 */
public class SimpleWidgetAction<T> extends AbstractWidgetAction<T> {

	Object target;
	Method actionMethod;
	boolean actionTakesWidget;
	Method enabledMethod;
	Method updateMethod;
	Method possibleValuesMethod;
	private static final String sActionPrefix = "actionDo";
	private static final String sEnabledPrefix = "actionCan";
	private static final String sUpdatePrefix = "actionUpdate";
	private static final String sPossibleValuesPrefix = "actionGetOptions";
	
	public SimpleWidgetAction(String actionName, Object target) {
		this("", actionName, target);
	}
	
	private static final Class<?>[] sWidgetClassArg = new Class<?>[]{IWidget.class};
	private static final Class<?>[] sMultipleWidgetClassArg = new Class<?>[]{IMultipleWidget.class};
	private static final Class<?> sCollectionClass = Collection.class;
	private static final Class<?>[] sNoArgClasses = new Class<?>[0];

	
	public SimpleWidgetAction(String title,  String actionName, Object target)	{
		super(target instanceof IUpdatable ? (IUpdatable)target : null);
		
		setName(title);
		
		this.target = target;
		
		actionTakesWidget = true;
		// Lookup order is an IWidget parameter, then IMultipleWidget, then none. Parameter types
		// must match exactly, so a method taking a narrower widget type is not found.
		actionMethod = findMethod(sActionPrefix + actionName, sWidgetClassArg);
		if (actionMethod==null) {
			actionMethod = findMethod(sActionPrefix + actionName, sMultipleWidgetClassArg);
		}
		if (actionMethod==null) {
			actionTakesWidget = false;
			actionMethod = findMethod(sActionPrefix + actionName, sNoArgClasses);
		}
		if (actionMethod==null) {
			throw new RuntimeException ("SimpleWidgetAction requires that target implement actionDo" + actionName);
		}
		// actionCan must take no arguments and return boolean or Boolean.
		enabledMethod = findMethod(sEnabledPrefix + actionName, sNoArgClasses );
		if (enabledMethod!=null) {
			Class<?> type = enabledMethod.getReturnType();
			if (type!=Boolean.TYPE && type!=Boolean.class) {
				throw new RuntimeException("SimpleWidgetAction requires that actionCan" + actionName + " return a boolean.");
			}
		}
		// The parameter type is the runtime class of this action, so a subclass instance needs
		// actionUpdate declared with that subclass.
		updateMethod = findMethod(sUpdatePrefix+actionName, new Class<?>[]{getClass()});
		possibleValuesMethod = findMethod(sPossibleValuesPrefix+actionName, sNoArgClasses);
		// The return type must be exactly Collection; a method declared to return List is
		// rejected.
		if(possibleValuesMethod != null && possibleValuesMethod.getReturnType() != sCollectionClass)
			throw new RuntimeException("SimpleWidgetAction requires that actionGetOptions"+actionName+" return a Collection.");
	}
	
	protected Object getTarget() {
	    return target;
	}
	
	/**
	 * Searches the target's class, then each superclass, including private methods. Any exception
	 * at a level moves on to the superclass. Returns null if nothing matches.
	 */
	private Method findMethod(final String name, final Class<?>[] argClasses) {
		Method m = null;
		Class<?> c = getTarget().getClass();
		try {  //just catch anything here
			while(c!=null && m==null) {
				try {//not found here, so try the superclass
					m = AccessController.doPrivileged(Priv.getDeclaredMethod (c, name, 
					    argClasses));
					AccessController.doPrivileged(Priv.setAccessible(m));
				} catch (Exception e) {
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {	}
		return m;
	}

	@Override
	public void performAction(IWidget<T> widget) {
		try {
			if (actionTakesWidget) {
				actionMethod.invoke(target, new Object[]{widget});
			}
			else {
				actionMethod.invoke(target, new Object[0]);
			}
		} catch (Exception e) {
			// Reflection failures, and exceptions thrown by the target method, surface as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.actions.AbstractWidgetAction#updateAction()
	 */
	@Override
	protected void updateAction() {
		if (enabledMethod!=null) {
		    try {
                // A null result throws NullPointerException below and leaves the action disabled.
                Boolean state = (Boolean)enabledMethod.invoke(target, new Object[0]);
                setEnabled(state.booleanValue());
            } catch (Exception e) {
            	//probably enabledMethod threw a NPE or ClassCastException, so disable action
                setEnabled(false);
                throw new RuntimeException(e);
            }
		} else {
			setEnabled(true);
		}
		if(possibleValuesMethod != null) {
			try {
				setCurrentOptions((Collection<? extends T>)possibleValuesMethod.invoke(target));
			} catch (Exception e) {
				//if you get a classcastexception here, find out what the target class is and make sure the method returns T
				throw new RuntimeException(e);
			}	
		} else {
			// Without actionGetOptions, the options are reset to an empty list on every update.
			setCurrentOptions(sEmptyPossibleValues);
		}
		// Runs last, after the enabled state and options are set, so actionUpdate can override
		// both.
		if (updateMethod!=null) {
			try {
				updateMethod.invoke(target, new Object[]{this});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private final Collection<T> sEmptyPossibleValues = Collections.emptyList();
}
