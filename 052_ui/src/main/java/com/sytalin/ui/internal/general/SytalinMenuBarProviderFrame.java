/*
 * Menu bar provider whose menu bars also pass through ModelFrame.setupMenuBarForOSX with the
 * application before they are returned.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.iapi.MenuBarProviderFrame;
import com.dornelix.general.ui.iapi.swing.SubxMenuBar;

public class SytalinMenuBarProviderFrame extends MenuBarProviderFrame {

	private static final long serialVersionUID = 4661929702942777195L;
	
	public SytalinMenuBarProviderFrame(XDocumentApplicationUI application)
	{
		super(application);
	}
	
	@Override
	public SubxMenuBar createMenuBar() {
		SubxMenuBar bar =  super.createMenuBar();
		// Applied to each bar after the superclass has built it.
		ModelFrame.setupMenuBarForOSX ( bar, application );
		return bar;
	}
}
