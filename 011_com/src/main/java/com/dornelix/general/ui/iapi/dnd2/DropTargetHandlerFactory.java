/*
 * Gives each drop-target handler factory a sort order: the integer "order" parameter when it
 * parses, otherwise one past the last order assigned.
 */
package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;

import java.util.Map;

public class DropTargetHandlerFactory<T extends IDropTargetHandler<?>> extends GenericFactory<T> {
	
	/**
	 * Shared by every factory, so the order sequence depends on configuration order.
	 */
	private static int last = 0;
	
	private int order;
	
	@Override
	public void configure(Map<String,Object> params) {
		super.configure(params);
		final String val = (String) params.get("order");
		try {
			order = Integer.parseInt(val);
			last = order;
		} catch (Exception e) {
			order = ++last;
		} 
	}
	
	public int getOrder() {
		return order;
	}

}
