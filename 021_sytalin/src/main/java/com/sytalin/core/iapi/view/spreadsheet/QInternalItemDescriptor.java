/*
 * Declares an item descriptor bound to an axis node, together with a nested factory that builds
 * the ItemDescriptor implementation from an axis node and a descriptor string.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.internal.view.spreadsheet.ItemDescriptor;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalItem;

public interface QInternalItemDescriptor extends QItemDescriptor 
	{
	static Factory cFactory = new Factory();
	
	public static class Factory 
		{
		public QInternalItemDescriptor create(QAxisNode<? extends QItem> in_forAxisNode, String in_descriptor)
			{
			// Returns a new ItemDescriptor on every call; no instance is cached.
			return new ItemDescriptor(in_forAxisNode, in_descriptor);
			}
		}
	
	QInternalItem getItem();
	/**
	 * The item and the axis node are narrowed to their internal types.
	 */
	QInternalAxisNode<? extends QInternalItem> getAxisNode();

	}
