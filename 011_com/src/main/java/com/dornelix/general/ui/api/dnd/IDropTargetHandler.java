package com.dornelix.general.ui.api.dnd;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.datatransfer.DataFlavor;

/**
 * Protocol for drop-target implementations.
 * 
 * @param <T> component type
 */
public interface IDropTargetHandler<T> extends IPluginReferencable {

	/**
	 * Binds this handler to the component of type T that it serves.
	 */
	public void setTarget(T target);

	public boolean supportsFlavor(DataFlavor flavor);

	public DataFlavor getPreferredDataFlavor();

	/**
	 * Event that drag has been updated.
	 * 
	 * @param dropContext the current drop context
	 * @return true if drop action is valid for this drag.
	 */
	public boolean updateDrag(XDropContext dropContext);

	public void dragExit(XDropContext dropContext);

	/**
	 * Returns whether the handler accepted the drop.
	 */
	public boolean acceptDrop(XDropContext dropContext);

}
