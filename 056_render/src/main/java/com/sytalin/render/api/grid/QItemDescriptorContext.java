package com.sytalin.render.api.grid;

/**
 * Node context that adds a display name for its item.
 */
public interface QItemDescriptorContext extends QNodeContext
{
	/**
	 * Return the String name of the item that can be used for display or other purposes.
	 */
	public String getDescriptor();
}
