package com.dornelix.general.ui.api.dnd;

import java.awt.dnd.DnDConstants;

/**
 * Expanded enumeration of java.awt.dnd.DnDConstants.
 */
public enum DropAction {
	
	/**
	 * Copy the transferable bits from <code>Component</code> 
	 * To <code>Drop Target</code>.
	 */
	Copy(DnDConstants.ACTION_COPY),
	/**
	 * Remove the transferable bits from <code>Component</code>
	 * To <code>Drop Target</code>.
	 */
	Move(DnDConstants.ACTION_MOVE),
	/**
	 * Do not transfer data to the <code>Drop Target</code>
	 */
	None(DnDConstants.ACTION_NONE),
	/**
	 * Link the transferable bits from the <code>Component</code>
	 * To <code>Drop Target</code>.
	 */
	Link(DnDConstants.ACTION_LINK),
	;
	
	/**
	 * Holds the matching DnDConstants value, returned by getAction() for AWT calls.
	 */
	private int action;
	
	private DropAction(int dndAction) {
		action = dndAction;
	}
	
	public int getAction() {
		return action;
	}

	/**
	 * Reverse of getAction(); any other value, ACTION_COPY_OR_MOVE included, maps to None.
	 */
	public static DropAction getOperation(int dropAction) {
		
		DropAction op;
		switch (dropAction) {
		case DnDConstants.ACTION_COPY:
			op = DropAction.Copy;
			break;
		case DnDConstants.ACTION_MOVE:
			op = DropAction.Move;
			break;
		case DnDConstants.ACTION_LINK:
			op = DropAction.Link;
			break;
		default:
			op = DropAction.None;
			break;
		}
		
		return op;
	}

}
