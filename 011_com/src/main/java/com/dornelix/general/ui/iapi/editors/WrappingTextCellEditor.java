/*
 * Wrapping multi-line cell editor: a JTextPane shown through a JViewport that fills this
 * component. Its editor kit's view factory builds section elements as VerticalLayoutView, which
 * shifts the text block within the pane. Horizontal alignment is written as paragraph attributes
 * over the whole document. Vertical alignment is stored in vertical and read by the view during
 * layout. Enter and Tab commit, Ctrl+Enter inserts a line break, and Escape cancels.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Wrapping multi-line editor for text content in table cells.
 * 
 * Commit edits on blur.
 * 
 */
public class WrappingTextCellEditor extends
		AbstractTextCellEditorComponent<JTextPane> {

	/**
	 * Viewport with no scroll bars that holds the pane.
	 */
	private JViewport viewPort;
	private Alignment.VerticalAlignment vertical = Alignment.VerticalAlignment.Middle;

	public WrappingTextCellEditor(final ISelectionManager selectionSink) {
		this(null, selectionSink);
	}

	public WrappingTextCellEditor(final String value, final ISelectionManager selectionSink) {
		super();
		setLayout(new BorderLayout());
		editor = createEditor();
		viewPort = new JViewport();
		viewPort.setView(editor);
		add(viewPort, BorderLayout.CENTER);
		// Runs before the sink is assigned, so the initial text publishes no selection.
		setText(value);
		this.selectionSink = selectionSink;
		wireInputMaps();
		editor.requestFocus();
	}

	protected JTextPane createEditor() {
		final JTextPane pane = new JTextPane();
		pane.setUI(new BasicTextPaneUI());
		// The kit is installed before any text is set, so the document is created with the custom
		// views.
		pane.setEditorKit(new CenterableEditorKit());
		pane.setBackground(Color.white);
		pane.setOpaque(true);
		pane.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				WrappingTextCellEditor.this.focusLost(e);
			}
		});
		pane.setBorder(UIUtilities.NO_BORDER);
		pane.setFocusTraversalKeysEnabled(false);
		return pane;
	}
	
	private void wireInputMaps() {
		final ActionMap amap = editor.getActionMap();
		final InputMap imap = editor.getInputMap();
		final String cEndEditingAction = "EndEdit";
		final String cCancelEditingAction = "CancelEdit";
		amap.put(cEndEditingAction, new SimpleAction(this::stopEditing));
		amap.put(cCancelEditingAction, new SimpleAction(this::cancelEditing));
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cEndEditingAction);
		// Plain Enter commits, so Ctrl+Enter is the binding that inserts a line break.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), DefaultEditorKit.insertBreakAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cCancelEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), cEndEditingAction);
	}

	@Override
	public void setHorizontalAlignment(final Alignment.HorizontalAlignment alignment) {
		int hAlign = StyleConstants.ALIGN_LEFT;
		switch (alignment) {
		case Center:
			hAlign = StyleConstants.ALIGN_CENTER;
			break;
		case Right:
			hAlign = StyleConstants.ALIGN_RIGHT;
			break;
		default:
			break;
		}
		final SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setAlignment(attr, hAlign);
		final StyledDocument doc = (StyledDocument) editor.getDocument();
		// Applies over the range 0 to the current length. Passing false merges the alignment into
		// the existing paragraph attributes instead of replacing them.
		doc.setParagraphAttributes(0, doc.getLength(), attr, false);
		revalidate();
		repaint();
	}

	@Override
	public void setVerticalAlignment(final Alignment.VerticalAlignment alignment) {
		vertical = alignment;
		revalidate();
		repaint();
	}

	/*
	 * ViewFactory that creates the usual views for styled content, except that
	 * section elements get a VerticalLayoutView.
	 */
	class StyledViewFactory implements ViewFactory {
		/**
		 * Maps standard element names to their usual views. A null or unknown name falls back to
		 * LabelView.
		 */
		public View create(final Element elem) {
			final String kind = elem.getName();
			if (kind != null) {
				if (kind.equals(AbstractDocument.ContentElementName)) {
					return new LabelView(elem);
				} else if (kind.equals(AbstractDocument.ParagraphElementName)) {
					return new ParagraphView(elem);
				} else if (kind.equals(AbstractDocument.SectionElementName)) {
					// Section elements get the aligning view, so their paragraph children are
					// offset as one block.
					return new VerticalLayoutView(elem);
				} else if (kind.equals(StyleConstants.ComponentElementName)) {
					return new ComponentView(elem);
				} else if (kind.equals(StyleConstants.IconElementName)) {
					return new IconView(elem);
				}
			}
			// default to text display
			return new LabelView(elem);
		}
	}

	/*
	 * StyledEditorKit that uses StyledViewFactory.
	 */
	class CenterableEditorKit extends StyledEditorKit {
		public ViewFactory getViewFactory() {
			return new StyledViewFactory();
		}
	}

	/*
	 * Vertical BoxView that shifts its children down according to the editor's
	 * vertical alignment when they take less space than is available.
	 */
	class VerticalLayoutView extends BoxView {

		public VerticalLayoutView(final Element elem) {
			super(elem, Y_AXIS);
		}

		/**
		 * targetSpan is the height available. After the box layout places the children, all
		 * offsets move by the same amount. For example, with target 100 and spans 20 and 20,
		 * Middle adds 30 and Bottom adds 60. The shift is clamped to 0 when the text is taller
		 * than the target.
		 */
		protected void layoutMajorAxis(final int targetSpan, final int axis,
				final int[] offsets, final int[] spans) {
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);
			int offset = 0;
			if (vertical != Alignment.VerticalAlignment.Top) {
				int textBlockHeight = 0;
				for (int i = 0; i < spans.length; i++) {
					textBlockHeight += spans[i];
				}
				if (vertical == Alignment.VerticalAlignment.Middle) {
					offset = Math.max((targetSpan - textBlockHeight) / 2, 0);
				} else {
					offset = Math.max(targetSpan - textBlockHeight, 0);
				}
			}
			if (offset != 0) {
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] += offset;
				}
			}
		}
	}
}
