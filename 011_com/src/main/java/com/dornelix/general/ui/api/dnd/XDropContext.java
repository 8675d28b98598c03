/*
 * Describes one drag-and-drop event for a drop handler: its kind, transferred data, component,
 * location and a drop action it may change.
 */
package com.dornelix.general.ui.api.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;

public interface XDropContext {
	enum DragEventType {
		DragEnter,
		DragOver,
		DropActionChange,
		DragExit,
		Drop
	}
	
	DragEventType getDragEvent();
	
	Transferable getTransferable();
	
	DropAction getDropAction();
	
	Component getComponent();
	
	Point getLocation();
	
	void setDropAction(DropAction action);
}
