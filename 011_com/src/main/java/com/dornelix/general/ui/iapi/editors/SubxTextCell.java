/*
 * Hosts a JTextPane inside a JViewport, either as an in-place editor or as a transparent display
 * cell drawn over a rectangle of some parent container. edit places the cell, loads the text, adds
 * the cell to the parent and grabs focus. Enter, Escape or a permanent focus loss then remove the
 * cell and fire the stored stop or cancel Action. The pane is made wider than the viewport by
 * platform-dependent buffers, and is placed vertically by its preferred height according to
 * verticalAlignment. Listener registration is forwarded to the pane so outside code hears its key
 * and focus events.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.IEditor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class SubxTextCell extends JViewport implements FocusListener, IEditor
{
	protected boolean rich;
	protected JTextPane textComponent = new JTextPane()
	{
		// Returning false lets the pane's height differ from the viewport's, so the height set
		// below comes from the pane's preferred size instead of being stretched.
		@Override
		public boolean getScrollableTracksViewportHeight() { return  false; }
		
		// The bounds are first applied as given, then the height is replaced by the preferred
		// height and y is recomputed. For a 20-pixel viewport and a 14-pixel preferred height,
		// Middle gives y=3 and Bottom gives y=6. Top keeps y unless it is 0, which becomes
		// -cTopBuffer, so the pane's top inset is scrolled out of view.
		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			height = textComponent.getPreferredSize().height;
			int viewportHeight = SubxTextCell.this.getHeight();
			switch (verticalAlignment) {
			case Top:
				y = y == 0 ? -cTopBuffer : y;
				break;
			case Middle:
				y = (viewportHeight - height) / 2;
				break;
			case Bottom:
				y = viewportHeight - height;
				break;
			}
			super.setBounds(x, y, width, height);
		}
	};
	protected Alignment.VerticalAlignment verticalAlignment;
	protected Action action;
	protected Action cancelAction;
	private static final String cEndEditingAction = "EndEditing";
	private static final String cCancelEditingAction = "CancelEditing";
	/**
	 * The buffers are in pixels (4, 3 and 3 elsewhere; 1, 0 and 0 on OSX). They push the pane's
	 * edges outside the viewport so those margins are clipped.
	 */
	protected static final int cTopBuffer = Platform.isOSX() ? 1 : 4;
	protected static final int cLeftBuffer = Platform.isOSX() ? 0 : 3;
	protected static final int cRightBuffer = Platform.isOSX() ? 0 : 3;

	
	/**
	 * Defaults rich to true.
	 */
	public SubxTextCell(boolean editor) {this(editor, true);}
	public SubxTextCell(boolean editor, boolean rich)
	{
		super();
		this.rich = rich;
		textComponent.setEnabled(true);
		// A display-only cell takes no focus and gets a fully transparent, non-opaque pane so the
		// parent shows through. An editor cell gets white on both the viewport and the pane
		// through the setBackground override.
		textComponent.setFocusable(editor);
		if (! editor)
		{
			textComponent.setBackground(new Color(0, 0, 0, 0));
			textComponent.setOpaque(false);
		}
		else
		{
			setBackground(Color.white);
		}
		verticalAlignment = Alignment.VerticalAlignment.Bottom;
		textComponent.setAlignmentX(0.5f);
		
		// now wire up the editing keys for ending and cancelling
		ActionMap amap = textComponent.getActionMap();
		// The WHEN_FOCUSED map makes Enter and Escape act only while the pane itself has focus.
		InputMap imap = textComponent.getInputMap(JComponent.WHEN_FOCUSED);
		configureActionMaps(amap, imap);

	}
	
	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers have executed.
	 */
	protected void configureActionMaps(ActionMap amap, InputMap imap)
	{
		amap.put(cEndEditingAction,
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e) {
					stopEditing();
				}});
		amap.put(cCancelEditingAction,
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e) {
					cancelEditing();
				}});
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), cEndEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cCancelEditingAction);
	}
	
	public void setTextBorder(Border border) {textComponent.setBorder(border);}
	public void setAction(Action action) {this.action = action;}
	public void setCancelAction(Action action) {cancelAction = action;}
	public void setVerticalAlignment(Alignment.VerticalAlignment alignment) {verticalAlignment = alignment;}
	public void setFont(Font font)
	{
		// These null checks matter because the JViewport constructor may call these setters before
		// the field initializer has created the pane.
		if (textComponent != null) textComponent.setFont(font);
	}
	public void setForeground(Color color)
	{
		if (textComponent != null) textComponent.setForeground(color);
	}
	public void setBackground(Color color)
	{
		if (textComponent != null) textComponent.setBackground(color);
		// The viewport is also coloured, so any area the pane leaves uncovered matches it.
		super.setBackground(color);
	}
	public void setText(String text)
	{
		if (textComponent != null) {textComponent.setText(text);}
	}

	public String getText() {return textComponent.getText();}
	/**
	 * A cell counts as editing exactly while it has a parent: edit adds it and _stopEditing
	 * removes it.
	 */
	public boolean isEditing()
	{
		if (getParent() != null)
			return true;
		else
			return false;
	}

	public void forwardEvent(AWTEvent e) {textComponent.dispatchEvent(e);}
	
	@Override
	public void stopEditing() {_stopEditing(false);}
	@Override
	public void cancelEditing() {_stopEditing(true);}
	/**
	 * The cell is detached first, so isEditing is already false when the action runs. A nested
	 * stop, such as one from the focus loss the removal can trigger, therefore finds no parent and
	 * does nothing. At most one of the two actions fires, with this cell as the event source and
	 * the command StopEditing or CancelEditing.
	 */
	protected void _stopEditing(boolean cancel)
	{
		if (isEditing())
		{
			getParent().remove(this);
			setView(null);
			if ((cancel == false) && (action != null))
			{
				ActionEvent e =
					new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, "StopEditing",
						EventQueue.getMostRecentEventTime(), 0);
				action.actionPerformed(e);
			}
			if (cancel && (cancelAction != null))
			{
				ActionEvent e =
					new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, "CancelEditing",
						EventQueue.getMostRecentEventTime(), 0);
				cancelAction.actionPerformed(e);
			}
		}
	}

	/**
	 * A null value keeps the pane's previous text. Otherwise the caret goes to the end of the new
	 * text, so "abc" puts it at position 3. The focus listener is removed before being added so
	 * repeated edit calls register it only once.
	 */
	public void edit(Rectangle bounds, Container parent, String value)
	{
		setBounds(bounds);
		if (value != null) { textComponent.setText(value); }
		if (value != null) { textComponent.setCaretPosition(value.length()); }
		setView(textComponent);
		parent.add(this);
		repaint();
		textComponent.removeFocusListener(this);
		textComponent.addFocusListener(this);
		textComponent.grabFocus();
	}
	
	/**
	 * The pane is shifted left by cLeftBuffer and widened by both buffers; off OSX a width of 100
	 * gives the pane x=-3 and width 106. A zero or negative width or height leaves the pane
	 * untouched.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		if ((w > 0) && (h > 0))
		{
			textComponent.setBounds(-cLeftBuffer, 0, w + cLeftBuffer + cRightBuffer, h);
		}
	}
	public JTextComponent getTextPane() {return textComponent;}

	/**
	 * Reapplies the horizontal buffer rule while keeping the pane's current y and height. The
	 * pane's own setBounds then recomputes the vertical placement, and the reported sizes are
	 * simply the pane's.
	 */
	private class SubxTextCellLayoutManager implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component c) {/* unused */}

		@Override
		public void layoutContainer(Container parent) {
			textComponent.setBounds(-cLeftBuffer, textComponent.getY(), getWidth() + cLeftBuffer + cRightBuffer, textComponent.getHeight());
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return textComponent.getMinimumSize();
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return textComponent.getPreferredSize();
		}

		@Override
		public void removeLayoutComponent(Component c) {/* unused */}
		
	}
	@Override
	protected LayoutManager createLayoutManager() 
	{
		return new SubxTextCellLayoutManager();
	}
	public void focusGained(FocusEvent e) { /* unused */ }
	/**
	 * Temporary losses are ignored; a permanent loss commits the edit through stopEditing rather
	 * than cancelling it.
	 */
	public void focusLost(FocusEvent e) {
		if (! e.isTemporary())
			stopEditing();
	}
	// support text listener add/remove to child text component
	@Override
	public void addFocusListener(FocusListener listener) {
		if (textComponent != null) textComponent.addFocusListener(listener);
		super.addFocusListener(listener);}
	@Override
	public void removeFocusListener(FocusListener listener) {
		if (textComponent != null) textComponent.removeFocusListener(listener);
		super.removeFocusListener(listener);}
	
	@Override
	public void addKeyListener(KeyListener listener) {
		if (textComponent != null) textComponent.addKeyListener(listener);
		super.addKeyListener(listener);}
	@Override
	public void removeKeyListener(KeyListener listener) {
		if (textComponent != null) textComponent.removeKeyListener(listener);
		super.removeKeyListener(listener);}
	
	public void setCaretPosition(int position) {textComponent.setCaretPosition(position);}
	
	/**
	 * The event is converted from its source's coordinates into pane coordinates before dispatch,
	 * so the source must be a Component.
	 */
	public void redispatchMouse(MouseEvent e)
	{
		// send the event to the text pane for handling
		textComponent.dispatchEvent(
				SwingUtilities.convertMouseEvent((Component)e.getSource(), e, textComponent));
	}
}
