/*
 * Plain BorderLayout panel with an empty border whose top inset is one less than the others; width
 * 5 gives insets 4, 5, 5, 5.
 */
package com.sytalin.ui.internal.inspector;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TabPanel extends JPanel
{

	public TabPanel(int borderWidth) 
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(borderWidth - 1, borderWidth, borderWidth, borderWidth));
	}
}
