package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.iapi.actions.AbstractDocumentApplicationAction;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * This is an abstract convenience Action class for Actions that
 * interact with the Application.
 * 
 *
 */
public abstract class AbstractAppAction extends AbstractContextAction {
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#setup(com.dornelix.general.ui.api.actions.XAction, java.util.Map)
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException {
		// The settings map is ignored here; the action is only adjusted for the application
		// context. Subclasses that read their own settings call super.setup first.
		AbstractDocumentApplicationAction.updateActionForApplicationContext(action);
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected final boolean isEnabled(IActionContext context) {
		// With no Application the action is always disabled, and the subclass hook is never asked.
		Application app = SytalinActionUtils.instance.getApplication();
		
		if (app != null)
			return isEnabled(app, context);
		
		return false;
	}
	
	/**
	 * Determines whether the action should be enabled.
	 * The default implementation always returns true.
	 * 
	 * @param app the Application instance
	 * @param context the IActionContext in which the action is executing.
	 * @return true if the Action should be enabled; false if not.
	 */
	protected boolean isEnabled(Application app, IActionContext context) {
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#performAction(com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	@Override	
	public final void performAction(IActionContext context, XActionEvent evt) {
		Application app = SytalinActionUtils.instance.getApplication();
		
		// A null Application makes the action a silent no-op.
		if (app != null) {
			// before we perform any action, end the current inline edit
			app.endCurrentEdit();
			// Subclasses receive the Application only after the current inline edit has been
			// ended.
			performAction(app, context);
		}
	}

	/**
	 * Performs the Action's function.
	 * 
	 * @param app the Application instance.
	 * @param context the IActionContext in which the Action is executing.
	 */
	public void performAction(Application app, IActionContext context) {
		// Not abstract, so a subclass that forgets to override this compiles and fails here at run
		// time.
		throw new RuntimeException("Action not implemented.");
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#runInTransaction()
	 */
	@Override
	public boolean runInTransaction() {
		// Subclass actions run outside a transaction and on the calling thread unless they
		// override these two methods.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#runSynchronously()
	 */
	@Override
	public boolean runSynchronously() {
		return true;
	}
}
