/*
 * Toggle-button delegate built on the project's button delegate: it reads its defaults under the
 * "ToggleButton." prefix, drops the border, and keeps the label still when the button is pressed.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.ui.iapi.UIUtilities;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SubxToggleButtonUI extends SubxButtonUI {

	public static ComponentUI createUI(final JComponent b) {
		return new SubxToggleButtonUI();
	}

	private static final String propertyPrefix = "ToggleButton.";

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		// Set after the superclass so it replaces whatever border the defaults installed.
		b.setBorder(UIUtilities.NO_BORDER);
	}

	@Override
	protected String getPropertyPrefix() {
		return propertyPrefix;
	}

	@Override
	protected int getTextShiftOffset() {
		// Zero means text and icon do not shift while the button is pressed.
		return 0;
	}
}
