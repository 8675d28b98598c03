/*
 * Single-line cell editor: a JTextField inside this component, positioned by VerticalAlignLayout
 * according to vAlign. The constructor sets the layout, creates and binds the field, adds it and
 * sets the initial text. Only then does it assign the sink, so that first setText publishes no
 * selection. Enter and Tab commit, Escape cancels, and focus loss is forwarded to the inherited
 * focusLost.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Single-line editor for text content in table cells.
 * 
 * Commit edits on blur.
 * 
 */
public class PlainTextCellEditor extends AbstractTextCellEditorComponent<JTextField> {
	
	/**
	 * Stacks the children top to bottom, each at the parent's width minus insets and its preferred
	 * height, with the whole block shifted by vAlign.
	 */
	private class VerticalAlignLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(final String name, final Component comp) {
		}

		@Override
		public void removeLayoutComponent(final Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(final Container parent) {
			// Width is the widest child and height is the sum of all child heights.
			int w = 0;
			int h = 0;
			for (final Component comp:parent.getComponents()) {
				final Dimension size = comp.getPreferredSize();
				if (size.width > w) {
					w = size.width;
				}
				h += size.height;
			}
			return new Dimension(w, h);
		}

		@Override
		public Dimension minimumLayoutSize(final Container parent) {
			int w = 0;
			int h = 0;
			for (final Component comp:parent.getComponents()) {
				final Dimension size = comp.getMinimumSize();
				if (size.width > w) {
					w = size.width;
				}
				h += size.height;
			}
			return new Dimension(w, h);
		}

		@Override
		public void layoutContainer(final Container parent) {
			final Dimension size = parent.getSize();
			final Dimension prefSize = preferredLayoutSize(parent);
			final Insets insets = parent.getInsets();
			int y = 0;
			if (vAlign == Alignment.VerticalAlignment.Top) {
				y = insets.top;
			} else if (vAlign == Alignment.VerticalAlignment.Bottom) {
				// Bottom: with height 30, bottom inset 2 and preferred height 16, y is 12. It
				// never goes above the top inset.
				y = Math.max(size.height - insets.bottom - prefSize.height, insets.top);
			} else {
				// Middle: with height 30 and preferred height 16, y is 7 plus the top inset.
				// Insets are not subtracted before centering.
				y = Math.max((size.height - prefSize.height) / 2, 0) + insets.top;
			}
			for (final Component comp:parent.getComponents()) {
				final Dimension sz = comp.getPreferredSize();
				comp.setBounds(insets.left, y, size.width - insets.right - insets.left, sz.height);
				y += sz.height;
			}
		}
		
	}
	
	protected Alignment.VerticalAlignment vAlign = Alignment.VerticalAlignment.Middle;
	
	public PlainTextCellEditor(final ISelectionManager sink) {
		this(null, sink);
	}

	public PlainTextCellEditor(final String value, final ISelectionManager sink) {
		super();
		setLayout(new VerticalAlignLayout());
		editor = createEditor();
		wireInputMaps();
		add(editor);
		setText(value);
		this.selectionSink = sink;
		editor.requestFocus();
	}

	@Override
	protected JTextField createEditor() {
		final JTextField field = new JTextField();
		// An explicit basic UI delegate, so the field does not take the installed look and feel's
		// text field UI.
		field.setUI(new BasicTextFieldUI());
		field.setBackground(Color.white);
		field.setOpaque(true);
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				PlainTextCellEditor.this.focusLost(e);
			}

		});
		field.setBorder(UIUtilities.NO_BORDER);
		// Disabling traversal keys lets Tab reach the input map and commit instead of moving
		// focus.
		field.setFocusTraversalKeysEnabled(false);
		return field;
	}
	
	private void wireInputMaps() {
		final ActionMap amap = editor.getActionMap();
		final InputMap imap = editor.getInputMap();
		final String cEndEditingAction = "EndEdit";
		final String cCancelEditingAction = "CancelEdit";
		// The no-argument stopEditing is the commit overload.
		amap.put(cEndEditingAction, new SimpleAction(this::stopEditing));
		amap.put(cCancelEditingAction, new SimpleAction(this::cancelEditing));
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cEndEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cCancelEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), cEndEditingAction);
	}

	@Override
	public void setHorizontalAlignment(final Alignment.HorizontalAlignment alignment) {
		// Any alignment other than Center or Right maps to LEFT.
		int hAlign = SwingConstants.LEFT;
		switch (alignment) {
		case Center:
			hAlign = SwingConstants.CENTER;
			break;
		case Right:
			hAlign = SwingConstants.RIGHT;
			break;
		default:
			break;
		}
		editor.setHorizontalAlignment(hAlign);
	}

	@Override
	public void setVerticalAlignment(final Alignment.VerticalAlignment alignment) {
		vAlign = alignment;
		// revalidate reruns layoutContainer, which reads the new vAlign.
		revalidate();
		repaint();
	}
}
