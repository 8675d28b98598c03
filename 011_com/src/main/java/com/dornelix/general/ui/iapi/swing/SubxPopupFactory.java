package com.dornelix.general.ui.iapi.swing;

import java.awt.Component;

import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Makes every popup a SubxPopup in its own window, so popups (tool tips, menus, combo lists) can
 * extend past the window they belong to.
 */
public class SubxPopupFactory extends PopupFactory
{
	@Override
	public Popup getPopup( final Component owner, final Component contents, final int x, final int y )
	{
		return new SubxPopup( owner, contents, x, y, true );
	}
}
