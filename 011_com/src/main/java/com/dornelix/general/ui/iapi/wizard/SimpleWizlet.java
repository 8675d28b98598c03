package com.dornelix.general.ui.iapi.wizard;

import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.IWizlet;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;

/**
 * A simple wizlet with shared data contained in a state object.
 *
 */
public class SimpleWizlet extends AbstractWizlet implements IWizlet {

	/**
	 * Shared data for the wizlet, held as given; null is allowed, and getState returns whatever
	 * was last set.
	 */
	protected Object	state				= null;
	
	/**
	 * Create a new wizlet with the given state and no wizard set.
	 * 
	 * @param state the shared state object
	 */
	public SimpleWizlet(Object state) {
		this(null, state, null);
	}
	
	/**
	 * Create a simple wizlet with parent wizard and shared state.
	 * 
	 * @param parentWizard the parent wizard
	 */
	public SimpleWizlet(XWizard parentWizard, Object state) {
		this(parentWizard, state, null);
	}
	
	/**
	 * Create a simple wizlet with parent wizard, shared state and initial pane.
	 * 
	 * @param parentWizard the parent wizard
	 */
	public SimpleWizlet(XWizard parentWizard, Object state, WizardPane initialPane) {
		super(parentWizard);
		this.state = state;
		// The shorter constructors pass null here, so they start with no initial pane.
		setInitialPane(initialPane);
	}

	public void setState(Object state) {
		this.state	= state;
	}
	
	public Object getState() {
		return state;
	}
	
}
