/*
 * Helpers for sink panes that show help text: the area is built at a fixed 450-pixel width on the
 * pane's own background and pinned to the container's left, right and top edges.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import javax.swing.JTextArea;

public abstract class AbstractDataLinkSinkWizletPane extends DataLinkSinkWizletPane implements SubxLayoutConstants

{

	public JTextArea getHelpArea(String text)

	{

		return getHelpArea(text, sMagicWidth, getBackground());

	}

	

	protected void layoutHelpArea(SubxLayout layout)

	{

		layout.addConstraint(sHelpArea, cLeft, "_container", cLeft);

		layout.addConstraint(sHelpArea, cRight, "_container", cRight);

		layout.addConstraint(sHelpArea, cTop, "_container", cTop);

		
	}

	

	protected static int sMagicWidth = 450;

}
