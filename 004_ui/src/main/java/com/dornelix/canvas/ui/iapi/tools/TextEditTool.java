/*
 * Runs in-place text editing for one canvas object as a tool. The constructor builds a text cell
 * editor, applies a font from the optional text format and wires the editor's action to write the
 * edited text back through the inspector action. startEditing then opens the editor over
 * editorBounds on the canvas drag layer, seeded with the action's current value. When editing
 * stops, the editor's area is repainted and the tool is popped; a press outside the editor bounds
 * ends the tool and hands that press to whichever tool becomes current.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.ui.iapi.ToolAdapter;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.editors.SubxTextCell;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class TextEditTool extends ToolAdapter {

	private XInternalCanvasObjectUI object;
	private SubxTextCell editor;
	private SubxRectangle editorBounds;
	private AbstractSimpleInspectorAction<String> action;

	public TextEditTool( XInternalCanvasObjectUI object, SubxRectangle editorBounds, IHasTextFormat.Single textFormat, 
			AbstractSimpleInspectorAction<String> action ) {
		super(object.getParent());
		this.object = object;
		this.editorBounds = editorBounds;
		this.action = action;
		// The editor has to exist before the font and setAction are applied, because both write to
		// it.
		editor = createTextEditor();
		if ( textFormat != null ) {
			editor.setFont(FontUtilities.getFont(textFormat));
		}
		setAction();
	}

	public void startEditing() {
		editor.edit(editorBounds.getBounds(), getCanvasComponent().getDragLayer(),
				action.getValue());
	}

	protected SubxTextCell createTextEditor() {
		return new SubxTextCell(true,false) {
			// Runs after the base stop logic for both commit and cancel.
			protected void _stopEditing(boolean cancel) {
				super._stopEditing(cancel);
// repaint the area covered by the editor
				TextEditTool.this.getCanvasComponent().repaint(getBounds());
				((XInternalCanvasObjectUI)TextEditTool.this.object.getCanvasUI()).getCanvasComponent().popTool();
			}
		};
	}

	protected void setAction() {
		editor.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Reads the editor's text at the moment its action fires and hands it to the
				// inspector action.
				action.setValue(TextEditTool.this.editor.getText());
			}
		});
	}

	public void mousePressed(MouseEvent e) {
		// A press outside the editor ends this tool, and the same event is then passed to the new
		// current tool so the click is not lost.
		if ( !editorBounds.contains(e.getPoint()) ) {
			getCanvasComponent().doneWithTool(this);
			getCanvasComponent().getCurrentTool().mousePressed(e);
			return;
		}
		editor.redispatchMouse(e);
	}
	
	/**
	 * Drags are forwarded without a bounds check, unlike presses.
	 */
	public void mouseDragged(MouseEvent e) {
		editor.redispatchMouse(e);
	}

	public Cursor getCursor(SubxPoint canvasPoint) {
		if ( editorBounds.contains(canvasPoint) ) {
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		}
		return null;
	}

	public XInternalCanvasObjectUI getObject() {
		return object;
	}

	public SubxTextCell getEditor() {
		return editor;
	}
}
