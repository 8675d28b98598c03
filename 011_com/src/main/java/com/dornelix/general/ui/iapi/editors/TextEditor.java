/*
 * Describes an in-place text editor that notifies listeners and can end editing with a direction
 * telling where to move next. It also defines the matching listener interface and an adapter whose
 * callbacks do nothing.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.ui.api.IEditor;

public interface TextEditor extends INotifier, IEditor
{
	public static enum Direction {cUp, cDown, cLeft, cRight, cHere};
	
	public void sendEndEdit(Direction dir);

	/**
	 * Gives the editor the keyboard focus (text editors are components).
	 */
	public void requestFocus();

	public static interface Listener extends IListener
	{
		public void endEdit(TextEditor textEditor, Direction dir);
		public void cancelEdit(TextEditor textEditor);

		public void lostFocus(TextEditor textCellEditor);
	}

	/**
	 * Subclass this to override only the callbacks you need.
	 */
	public static class ListenerAdapter implements Listener
	{	
		@Override
		public void endEdit(TextEditor textCellEditor, Direction dir) {/* unused */}
		@Override
		public void cancelEdit(TextEditor textCellEditor) {/* unused */}
		@Override
		public void lostFocus(TextEditor textCellEditor) {/* unused */}
	}
}
