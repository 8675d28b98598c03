/*
 * Finds the topmost SubxFrame for a component or an action context and, through that frame, its
 * IImageManagerClient adapter.
 */
package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.value.IImageManagerClient;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.swing.SubxFrame;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class SubxUtilities {
	public static IImageManagerClient findImageManagerClient(Component component) {
		SubxFrame rootFrame = findRootFrame(component);
		
		// Null when no root frame is found; otherwise whatever AdaptableUtilities returns for that
		// frame.
		return rootFrame == null ? null : AdaptableUtilities.getInterface(rootFrame, IImageManagerClient.class);
	}
	
	public static SubxFrame findRootFrame(IActionContext actionContext) {
		// A context that supplies a SubxFrame directly wins; otherwise its Component is resolved
		// by walking up the windows.
		Component c = (Component)actionContext.getInterface(SubxFrame.class);
			
		if(c != null) {
			return (SubxFrame)c;
		}
		
		c = actionContext.getInterface(Component.class);
		
		if(c != null) {
			return findRootFrame(c);
		}
		
		return null;
	}

	public static SubxFrame findRootFrame(Component component) {
		if(component instanceof SubxFrame) {
			return (SubxFrame)component;
		}
		else {
			Window rootWindow = SwingUtilities.getWindowAncestor(component);
			
			// Climbs owners to the top: a dialog owned by a dialog owned by a SubxFrame resolves
			// to that frame, while a topmost window of another type gives null.
			while(rootWindow != null && rootWindow.getOwner() != null) {
				rootWindow = rootWindow.getOwner();
			}
			
			if(rootWindow instanceof SubxFrame) {
				return (SubxFrame)rootWindow;
			}
			else {
				return null;
			}
		}
	}
}
