package com.dornelix.general.ui.iapi.dnd2;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

/**
 * Class that acts as a JComponent-specific drop target for SubX-DnD.
 * This is a wrapper class around the IDropTarget interface so that 
 * SubX controls can work with cross-platform JAVA-standard DnD.
 */
public class SubxDropTarget extends DropTarget {

	private DropTargetListener target;
	

	public SubxDropTarget(JComponent control, IDropTarget target) {
		// Only move and copy drops are accepted, not link. No listener is given to the base class;
		// each override forwards to the wrapped target.
		super(control, DnDConstants.ACTION_MOVE|DnDConstants.ACTION_COPY, null);
		this.target = new DropTargetAdapter(target);
	}

	
	@Override
	public void dragEnter( DropTargetDragEvent dtde ) {
		// On enter the base class runs first so its state is ready before the target sees the
		// event.
		super.dragEnter(dtde);
		target.dragEnter(dtde);
	}

	
	@Override
	public void dragExit(DropTargetEvent dte) {
		// On exit, over, drop and action change the target sees the event before the base class
		// handles it.
		target.dragExit(dte);
		super.dragExit(dte);
	}


	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		target.dragOver(dtde);
		super.dragOver(dtde);
	}


	@Override
	public void drop(DropTargetDropEvent dtde) {
		target.drop(dtde);
		super.drop(dtde);
	}


	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		target.dropActionChanged(dtde);
		super.dropActionChanged(dtde);
	}
	
}
