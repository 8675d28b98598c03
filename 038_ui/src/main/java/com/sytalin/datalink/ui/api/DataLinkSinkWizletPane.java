/*
 * Base pane for the sink wizlet's steps. It pads itself with a 10-pixel border and refreshes its
 * registered actions on every update. It allows finish only when the wizlet's sink can process,
 * and before each transition it builds a configuration from the link and hands it to the wizlet.
 */
package com.sytalin.datalink.ui.api;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.border.EmptyBorder;

public class DataLinkSinkWizletPane extends WizardPane

{
	

	public DataLinkSinkWizletPane()
	{
		setBorder(new EmptyBorder(10, 10, 10, 10));			
	}

	
	public WizardPane getNextPane()
	{

		// Returns null, so this pane offers no following pane of its own.
		return null;
		
	}

	protected void addAction(AbstractSubxAction action)

	{

		actions.add(action);

	}

	protected void _update()

	{

		super._update();

		// Actions are updated after the base update, in the order they were added.
		Iterator<IUpdatable> iter = actions.iterator();

		while(iter.hasNext())

			iter.next().update();

	}

	

	

	private final ArrayList<IUpdatable> actions = new ArrayList<IUpdatable>();

	

	@Override

	public DataLinkSinkWizlet getWizardContext()

	{

		// Assumes the pane is hosted by a DataLinkSinkWizlet; any other context throws
		// ClassCastException.
		return (DataLinkSinkWizlet) super.getWizardContext();

	}

	
	public boolean canFinish()
	
	{
	
		if(getWizardContext().getSink() != null && getWizardContext().getSink().canProcess()) return true;
		
		return false;
		
	}
	
	
	@Override

	public void transition(boolean forward, XWizard.Transition cause)

	{
		// Configuration is pushed on both forward and backward moves, before the base transition
		// runs; with no wizlet attached this step is skipped.
		if(getWizardContext() != null)

		{		
			Map<String, Object> config = getWizardContext().getState().createConfiguration();
			getWizardContext().updateConfiguration(getWizardContext().getModelDocument().getModel(), config);

		}

		super.transition(forward, cause);

	}

}
