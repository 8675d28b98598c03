package com.dornelix.general.ui.api.swing;

import javax.swing.JOptionPane;

/**
 * The option pane the program's code calls for its message, confirm and option dialogs; the
 * static show methods are JOptionPane's.
 */
public class SOptionPane extends JOptionPane
{
}
