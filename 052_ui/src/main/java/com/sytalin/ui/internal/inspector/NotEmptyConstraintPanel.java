/*
 * Panel for a constraint that only requires a non-empty cell: it shows a message, and getValue
 * always returns a list holding a single not-empty constraint.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;

import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class NotEmptyConstraintPanel extends PanelWidget<QInputCellConstraintList>
{	
	/**
	 * Created on the first getValue call and then reused, so each later call wraps the same
	 * constraint object.
	 */
	QNotEmptyConstraint constraint;
	
	public NotEmptyConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action)
    {
		setLayout(new MigLayout("ins 0 2 2 2"));
		
		JTextArea area = new TextArea(message, false);
		area.setBackground(getBackground());
		area.setSize(new Dimension(200, 300));
		add(area, "growx, pushx, wrap");
		
		setAction(action);
		
		// Refreshes the inherited widget state once the action is attached.
		update();
    }	
    
	public QInputCellConstraintList getValue()
	{
		if (constraint == null)
			constraint = (QNotEmptyConstraint) QNotEmptyConstraint.cFactory.create();
		
		return (QInputCellConstraintList) QInputCellConstraintList.cFactory.create(constraint);
	}

	public void setValue(QInputCellConstraintList value)
	{
		//Nothing is kept from the value; only the display is refreshed
		update();
	}
}
