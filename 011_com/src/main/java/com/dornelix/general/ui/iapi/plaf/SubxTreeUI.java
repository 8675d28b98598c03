package com.dornelix.general.ui.iapi.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The program's tree look: the basic tree, which views adjust by overriding its hooks (when a
 * click toggles a node, how rows are laid out).
 */
public class SubxTreeUI extends BasicTreeUI
{
	public static ComponentUI createUI( final JComponent c )
	{
		return new SubxTreeUI();
	}
}
