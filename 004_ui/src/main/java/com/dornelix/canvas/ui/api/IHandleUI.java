package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.Cursor;
import java.awt.Graphics2D;

/**
 * IHandleUI represents the view component of a user selectable handle.  Handles
 * comprise a Model which details the handle semantics and the UI implementation
 * (represented by this class) which determines how it appears graphically.
 */
public interface IHandleUI extends IPluginReferencable
{
	/**
	 * The handle model and the owning object UI are set separately here.
	 */
	public void setHandle(IHandle handle);
	public void setObjectUI(XCanvasObjectUI ui);
	public void paint(Graphics2D g2);
	/**
	 * Hit test for this handle at point.
	 */
	public boolean contains(SubxPoint point);
	
	/**
	 * Returns the bounds required to be repainted so that handles display properly.
	 * Ie: if handle changes its position it might be in a different location and require a 
	 * a larger or smaller repaint area than the current handle bounds. 
	 * @return
	 */
	public SubxRectangle getObjectRepaintBounds();
	
	/**
	 * Cursor shown while the pointer is over this handle.
	 */
	public Cursor getCursor();
	public IHandle getHandle();
	
	/**
	 * Returns the handle-dependent tooltip text.
	 * @return
	 */
	public String getTooltip();
	
	
	/**
	 * Returns the undo name to apply to a drag for this handle type.  Note
	 * that this name should describe the drag in terms of the effect on the model,
	 * irrespective of the UI implementation of this particular handle UI.
	 * @return
	 */
	public String getDragUndoName();	
}
