package com.dornelix.general.ui.api.actions.swing;

import javax.swing.Icon;

/**
 * A <tt>SimpleAction</tt> is a simple implementation of <tt>AbstractSimpleAction</tt> that can be instantiated with 
 * a <tt>Runnable</tt> to perform and, optionally, a variable enablement function.
 * <br>
 * If possible, using is simpler than creating a new subclass of <tt>AbstractSimpleAction</tt> just to use lambdas.
 */
public class SimpleAction extends AbstractSimpleAction {
	
	/** The <tt>Runnable</tt> to perform */
	private Runnable performer;
	
	/** Check if this action should be enabled */
	private Enabler enabler;

	/**
	 * Basic constructor for a simple action without an enabler.
	 * 
	 * @param performer the method to run when this action is selected.
	 */
	public SimpleAction(Runnable performer) {
		// A null enabler makes getIsEnabled fall back to the AbstractSimpleAction logic.
		this(performer, null);
	}
	
	/**
	 * Basic constructor for an enabled simple action.
	 * 
	 * @param performer the method to run when this action is selected
	 * @param enabler the function to determine if/when this action is enabled
	 */
	public SimpleAction(Runnable performer, Enabler enabler) {
		// There is no super(name) call here, so the superclass's no-argument constructor runs and
		// the action gets no name.
		this.performer = performer;
		this.enabler = enabler;
	}
	
	/**
	 * Basic constructor for an un-enabled simple action with a name.
	 * 
	 * @param name the action name
	 * @param performer the method to run when this action is selected
	 */
	public SimpleAction(String name, Runnable performer) {
		this(name, performer, null);
	}
	
	/**
	 * Basic constructor for an enabled simple action with a name.
	 * 
	 * @param name the action name
	 * @param performer the method to run when this action is selected
	 * @param enabler the function to determine if/when this action is enabled
	 */
	public SimpleAction(String name, Runnable performer, Enabler enabler) {
		super(name);
		this.performer = performer;
		this.enabler = enabler;
	}
	
	/**
	 * Basic constructor for an un-enabled simple action with an icon.
	 * 
	 * @param icon the action's icon
	 * @param performer the method to run when this action is selected
	 */
	public SimpleAction(Icon icon, Runnable performer) {
		this(icon, performer, null);
	}
	
	/**
	 * Basic constructor for an enabled simple action with an icon.
	 * 
	 * @param icon the action's icon
	 * @param performer the method to run when this action is selected
	 * @param enabler the function to determine if/when this action is enabled
	 */
	public SimpleAction(Icon icon, Runnable performer, Enabler enabler) {
		// setIcon runs after the fields are assigned. This constructor also calls no super(name),
		// so the action is unnamed.
		this.performer = performer;
		this.enabler = enabler;
		setIcon(icon);
	}
	
	/**
	 * Basic constructor for a named, un-enabled simple action with an icon.
	 * 
	 * @param name the action name
	 * @param icon the action's icon
	 * @param performer the method to run when this action is selected
	 */
	public SimpleAction(String name, Icon icon, Runnable performer) {
		this(name, icon, performer, null);
	}
	
	/**
	 * Basic constructor for a named, enabled simple action with an icon.
	 * 
	 * @param name the action name
	 * @param icon the action's icon
	 * @param performer the method to run when this action is selected
	 * @param enabler the function to determine if/when this action is enabled
	 */
	public SimpleAction(String name, Icon icon, Runnable performer, Enabler enabler) {
		// Same as the icon constructor, but with a name passed to the superclass.
		super(name);
		this.performer = performer;
		this.enabler = enabler;
		setIcon(icon);
	}
	
	/**
	 * Run the <tt>performer</tt>.
	 */
	@Override
	protected void perform() {
		// No constructor checks performer for null, so a null performer fails only when the action
		// is performed.
		performer.run();
	}
	
	/**
	 * If no enabler is configured, will use the default <tt>AbstractSimpleAction</tt> enablement logic; if an enabler is configured, 
	 * then will run that to retrieve enablement.
	 */
	@Override
	public boolean getIsEnabled() {
		// A configured enabler replaces the base enablement check entirely instead of being
		// combined with it.
		return enabler == null ? super.getIsEnabled() : enabler.isEnabled();
	}

	/**
	 * A simple interface used to configure enablement 
	 */
	public static interface Enabler {
		/**
		 * Check if this action should be enabled.
		 * 
		 * @return true if this action should be enabled
		 */
		public boolean isEnabled();
	}
}
