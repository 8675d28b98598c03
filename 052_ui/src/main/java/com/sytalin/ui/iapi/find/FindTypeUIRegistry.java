/*
 * Shared registry that maps find types to an icon and a tooltip. Registering a type again replaces
 * both entries, and lookups for a type that was never registered return null.
 */
package com.sytalin.ui.iapi.find;

import com.dornelix.general.core.iapi.find.XFindOptions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class FindTypeUIRegistry {
	public static final FindTypeUIRegistry INSTANCE = new FindTypeUIRegistry();
	
	private Map<XFindOptions.Type, Icon> icons = new HashMap<>();
	private Map<XFindOptions.Type, String> tooltips = new HashMap<>();
	
	public void register(XFindOptions.Type type, Icon icon, String tooltip) {
		icons.put(type, icon);
		tooltips.put(type, tooltip);
	}
	
	public Icon getIcon(XFindOptions.Type type) {
		return icons.get(type);
	}
	
	public String getTooltip(XFindOptions.Type type) {
		return tooltips.get(type);
	}
	
}
