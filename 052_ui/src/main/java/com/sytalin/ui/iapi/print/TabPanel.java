package com.sytalin.ui.iapi.print;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with a border layout and an empty border.
 */
public class TabPanel extends JPanel {
	
	/**
	 * Creates a new tab panel. 
	 * @param borderWidth the width of the border in pixels.
	 */
	public TabPanel(int borderWidth) {
		super(new BorderLayout());
		// The top inset is one pixel less than the other three; for example, 8 gives insets of 7,
		// 8, 8 and 8.
		setBorder(BorderFactory.createEmptyBorder(borderWidth - 1, borderWidth, borderWidth, borderWidth));
	}	
}
