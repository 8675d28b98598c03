/*
 * Fills a toolbar from ToolBarManager's configuration for its name and rebuilds it whenever
 * ToolBarManager reports that a toolbar with exactly this name changed or was removed.
 */
package com.dornelix.general.ui.iapi.config;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.config.XToolBarManager;
import com.dornelix.general.ui.iapi.swing.ToolBar;

/**
 * This class implements a toolbar based on toolbar configurations.
 */

public class ManagedToolBar extends ToolBar {

    IActionContext  context;
    IListener listener;

    public ManagedToolBar(String name, IActionContext  aContext) {
        super(name, true);
        context = aContext;
        
        listener = new XToolBarManager.ListenerAdapter() {
            public void toolbarStructureChanged(XToolBarManager sender, String name) {reset(name); }
            public void toolbarStructureRemoved(XToolBarManager sender, String name) { reset(name); }
        };
        
        ToolBarManager.instance().configureToolbar(this, name, context);
        ToolBarManager.instance().addListener(WeakReferenceListener.create(listener));
    }    
    
    public void reset(String toolbar) {
    	// only reset that which needs reseting
    	if(this.getName().equals(toolbar)) {
    		// Clears every component before ToolBarManager configures the bar again, so items are
    		// not added twice; revalidate and repaint then make Swing lay out and draw the new
    		// contents.
    		removeAll();
    		ToolBarManager.instance().configureToolbar(this, getName(), context);
    		revalidate();
    		repaint();
    	}	
    }
}
