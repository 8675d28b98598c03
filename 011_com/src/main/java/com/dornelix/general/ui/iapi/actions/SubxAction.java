/*
 * Wraps a consumer as a Swing action: each action event goes straight to the consumer given at
 * construction, optionally with a display name passed to the superclass.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

public class SubxAction extends AbstractSubxAction
{
	private Consumer<ActionEvent> perform;

	public SubxAction(Consumer<ActionEvent> perform)
	{
		this.perform = perform;
	}
	
	public SubxAction(String name, Consumer<ActionEvent> perform)
	{
		super(name);
		this.perform = perform;
	}

	@Override
	protected void performAction(ActionEvent e) 
	{
		perform.accept(e);
	}

}
