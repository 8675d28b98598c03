package com.sytalin.ui.api.grid.render;

import com.dornelix.general.ui.api.IEditor;

import java.awt.event.InputEvent;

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
	 * @return a copy of this editor
	 */
	@Override
	public ICellPainter<C> copy();
}
