/*
 * Clears the selection of the action context's selectable part when the mouse is pressed, unless
 * another listener has already consumed the press.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DeselectorMouseListener extends MouseAdapter
{
	private IActionContext target;
	
	public DeselectorMouseListener(IActionContext target)
	{
		this.target = target;
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
        ICanSelect ea = getTarget();
		if (!(e.isConsumed()) && ea != null && ea.canSelectNone())
		{
			ea.selectNone();
		}
	}
	
	private ICanSelect getTarget()
	{
		// With no action context, or none offering ICanSelect, the press does nothing.
		if (target != null)
			return target.getInterface(ICanSelect.class);
		return null;
	}
	
}
