/*
 * Handle for a line point: it supplies the hand cursor and takes the undo name for its drags from
 * Messages.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.ui.iapi.AbstractHandleUI;

import java.awt.Cursor;

public class LinePointHandleUI extends AbstractHandleUI{

	@Override
	public Cursor getCursor(){
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	@Override
	public String getDragUndoName(){
		return Messages.getString("LinePointHandleUI_DragMessage");
	}

}
