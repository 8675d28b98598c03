package com.sytalin.ui.internal;

import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.ui.internal.spreadsheet.HTMLMouseHandler;
import com.dornelix.framework.IPlugin;

/**
 * The model window's plug-in: the engine's mutators (generated items) run on the window's event
 * thread, and links and pictures in cells show the hand cursor.
 */
public class Plugin extends IPlugin.Adapter
{
	private final HTMLMouseHandler.HotspotCursorProvider hotspotCursor = new HTMLMouseHandler.HotspotCursorProvider();

	@Override
	public String getId()
	{
		return "com.sytalin.ui";
	}

	@Override
	public void start() throws Exception
	{
		QMutatorContract.cInstance.setMutatorContractEnforcer( new SytalinUIMutatorContractEnforcer() );
		MatrixCursorRegistry.register( hotspotCursor );
	}

	@Override
	public void stop() throws Exception
	{
		MatrixCursorRegistry.unregister( hotspotCursor );
	}
}
