package com.dornelix.docking.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Makes the windows that docking windows float in, so the program's own dialog and frame classes
 * are used.
 */
public interface WindowFactory
{
	public JDialog createDialog( Component parent );

	public JFrame createFrame();
}
