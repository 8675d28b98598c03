package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.ui.iapi.AbstractHandleUI;

import java.awt.Cursor;

/**
 * Rotation handles use one shared hand cursor, created once.
 */
public class RotationHandleUI extends AbstractHandleUI{

	private static final Cursor					sRotationCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	@Override
	public Cursor getCursor(){
		return sRotationCursor;
	}

}
