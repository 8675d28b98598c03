/*
 * Toolbar delegate that gives buttons the same empty 3-pixel border on each side whether rollover
 * is on or off, so button size and look don't change between the two modes; each call returns a
 * new border.
 */
package com.dornelix.general.ui.iapi.plaf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

public class SubxToolbarUI extends BasicToolBarUI {

	public static ComponentUI createUI(final JComponent c) {
		return new SubxToolbarUI();
	}

	@Override
	protected Border getRolloverBorder(final AbstractButton b) {
		return new EmptyBorder(3, 3, 3, 3);
	}

	@Override
	protected Border getNonRolloverBorder(final AbstractButton b) {
		return new EmptyBorder(3, 3, 3, 3);
	}

}
