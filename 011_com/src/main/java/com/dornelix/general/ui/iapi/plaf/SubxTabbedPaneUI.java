package com.dornelix.general.ui.iapi.plaf;

import javax.swing.JComponent;

/**
 * The tabbed panel look: the docking windows tell it which tabbed panel the pointer is over.
 */
public class SubxTabbedPaneUI {

	/** The tabbed panel under the pointer, or null */
	public static JComponent hoveredTabPanel;

}
