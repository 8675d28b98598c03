/*
 * Wraps a Runnable as an inspector action with no value, whose enablement is recomputed from an
 * enabler each time the action is updated. Constructors without an enabler use one that always
 * answers true.
 */
package com.dornelix.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * A simple <tt>VoidInspectorAction</tt>--an action without a value that runs a <tt>Runnable</tt> when performed.
 */
public class VoidInspectorAction extends AbstractInspectorAction<Void> {

	private SimpleAction.Enabler enabler;
	private Runnable runner;
	
	public VoidInspectorAction(Runnable runnable) {
		this((String)null, runnable, () -> true);
	}
	
	public VoidInspectorAction(String name, Runnable runnable) {
		this(name, runnable, () -> true);
	}
	
	public VoidInspectorAction(Runnable runnable, SimpleAction.Enabler enabler) {
		this((String)null, runnable, enabler);
	}
	
	public VoidInspectorAction(String name, Runnable runnable, SimpleAction.Enabler enabler) {
		super(name);
		// A null runnable is rejected here, at construction, rather than when the action fires.
		if (runnable == null)
			throw new IllegalArgumentException("Runnable cannot be null");
		this.enabler = enabler;
		this.runner = runnable;
	}
	
	public VoidInspectorAction(Icon icon, Runnable runnable) {
		this(icon, runnable, () -> true);
	}
	
	public VoidInspectorAction(Icon icon, Runnable runnable, SimpleAction.Enabler enabler) {
		super(icon);
		if (runnable == null)
			throw new IllegalArgumentException("Runnable cannot be null");
		this.enabler = enabler;
		this.runner = runnable;
	}

	@Override
	protected void updateAction() {
		// Asks the enabler on every update, so enablement follows the current state rather than a
		// value fixed at construction.
		setEnabled(enabler.isEnabled());
	}

	@Override
	protected final void performAction(ActionEvent e) {
		runner.run();
	}
}
