package com.sytalin.ui.api.grid.render;

import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QCellContext;
import com.dornelix.general.ui.api.IEditor;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * An ICellEditor is an extension of it's parent, the ICellPainter. It maintains all of the context information for
 * painting the cell but, as expected, it also includes an additional method for retrieving the actual UI editor.
 */
public interface ICellEditor<C extends QCellContext> extends ICellPainter<C>
{
	/**
	 * Returns an editor component. This method will be called every time the editor is to be used. The component
	 * returned is constrained by the bounds returned by the method getTargetBounds in the edit context, since the
	 * same component might be used for editing multiple cell types.
	 * 
	 * @param initialEvent the triggering event to initiate editing or null if specifically requested
	 * @param context The contextual cell information
	 * @param editContext The editing context allowing the component to manage its internal & external state.
	 */
	IEditor getEditorComponent(InputEvent initialEvent, C context, QEditContext editContext);
	
	/**
	 * A press on the cell before any editor component exists (e.g. the box of a check box cell).
	 * 
	 * @param cellBounds the bounds of the cell
	 * @return true if the editor handled the press
	 */
	default boolean handleMousePressed(MouseEvent pressedEvent, C context, QEditContext editContext, Rectangle cellBounds)
	{
		return false;
	}

	/**
	 * @return a copy of this editor
	 */
	@Override
	public ICellPainter<C> copy();
}
