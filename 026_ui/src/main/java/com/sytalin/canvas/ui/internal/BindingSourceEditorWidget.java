/*
 * Text-field editor for a binding source: the text is parsed into a node coordinate by the frame's
 * model, Enter commits, Escape reverts, and a red cross is painted while the text does not parse.
 * The stored value changes only through setValue, which also rewrites the text, so typing alone
 * never changes getValue.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BindingSourceEditorWidget extends PanelWidget<IPropertyObject.Mutable> {
	
	protected IPropertyObject.Mutable value;
	
	protected JTextField editor;
	
	protected QModelDocumentFrame frame;
	
	public BindingSourceEditorWidget(QModelDocumentFrame frame) {
		
		setLayout(new BorderLayout());
		
		this.frame = frame;
		
		editor = new JTextField();
		editor.addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					endEditing(true);
				}
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					endEditing(false);
				}
			}
		});
		editor.addCaretListener(new CaretListener() {
			@Override public void caretUpdate(CaretEvent e) {
				update();
			}
		});
		add(editor, BorderLayout.CENTER);
	}
	
	/**
	 * Enter with text that parses stores the parsed value. Escape, or Enter with text that does
	 * not parse, re-sets the previous value, which restores its text. Listeners are notified in
	 * every case.
	 */
	protected void endEditing(boolean commit) {
		IPropertyObject.Mutable val = parseValue();
		setValue(val != null && commit ? val : value);
		fireAction();
	}
	
	/**
	 * Every caret move calls update, which repaints, so the marker follows typing; the text is
	 * parsed again on each paint. The cross is a 4-pixel square drawn just inside the field's
	 * top-right corner.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (parseValue() == null) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(Color.red);
			int x = editor.getLocation().x + editor.getWidth() - 2;
			int y = editor.getLocation().y + 1;
			g2.drawLine(x, y, x-4, y+4);
			g2.drawLine(x-4, y, x, y+4);
		}
	}
	
	private IPropertyObject.Mutable parseValue() {
		return frame.getModel().getNodeCoordinate(editor.getText());
	}

	@Override
	public IPropertyObject.Mutable getValue() {
		return value;
	}

	@Override
	public void setValue(IPropertyObject.Mutable value) {
		this.value = value;
		editor.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}

	@Override
	public void update() {
		super.update();
		repaint();
	}

}
