/*
 * Registers a node renderer for headers and a primary key renderer for categories with the shared
 * cell renderer extension manager when the plug-in starts, and unregisters them when it stops.
 */
package com.sytalin.datalink.render.internal;

import com.sytalin.datalink.render.iapi.DataLinkIndicatorRenderer;
import com.sytalin.datalink.render.iapi.PrimaryKeyCategoryRenderer;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.dornelix.framework.IPlugin;

/**
 * This is the plug-in for the data link rendering extension.
 */
public class Plugin extends IPlugin.Adapter {

    /**
     * Held in static fields so that stop unregisters the same objects that start registered.
     */
    private static DataLinkIndicatorRenderer.NodeRenderer dataLinkIndicatorRenderer = new DataLinkIndicatorRenderer.NodeRenderer();
    private static PrimaryKeyCategoryRenderer primaryKeyRenderer = new PrimaryKeyCategoryRenderer();

    public String getId() {
	return "com.sytalin.datalink.render"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see IPlugin#start()
     */
    @Override
    public void start() throws Exception {
	// The base start runs before the renderers are registered; stop does it the other way round.
	super.start();

	//register renderers
	CellRendererExtensionManager.instance().registerRenderer(dataLinkIndicatorRenderer, 40, CellRendererExtensionManager.RendererType.HEADER);	
	CellRendererExtensionManager.instance().registerRenderer(primaryKeyRenderer, 35, CellRendererExtensionManager.RendererType.CATEGORY);	
    }

    /* (non-Javadoc)
     * @see IPlugin#stop()
     */
    @Override
    public void stop() throws Exception {

	//unregister renderers
	CellRendererExtensionManager.instance().unregisterRenderer(dataLinkIndicatorRenderer);
	CellRendererExtensionManager.instance().unregisterRenderer(primaryKeyRenderer);

	// The base stop runs only after both renderers have been removed.
	super.stop();
    }
}
