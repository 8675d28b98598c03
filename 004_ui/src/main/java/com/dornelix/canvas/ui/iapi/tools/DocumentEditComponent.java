/*
 * Edits a text object's styled HTML document in place, as an overlay on the canvas drag layer. The
 * overlay offers a styled view and a raw HTML view, and a toggle button swaps between them. The
 * constructor builds both views, sized from the zoomed object bounds. beginEdit attaches the
 * overlay and starts listening to keyboard focus changes. Moving focus elsewhere,
 * menu-shortcut+Enter or the OK button calls stopEditing; Escape or the cancel button calls
 * cancelEditing. Both go through handleHide to detach. stopEditing copies raw HTML back if that
 * view is active, then, if any document event fired, commits through an undoable operation that
 * also refits the object's height.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.AbstractCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.XTextObjectUI;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.canvas.ui.internal.tools.Images;
import com.dornelix.general.core.api.document.ISubxStyledDocument;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.document.XHTMLDocument;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.PaintUtilities;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.document.DocumentUtilities;
import com.dornelix.general.core.iapi.document.SubxHTMLEditorKit;
import com.dornelix.general.core.iapi.document.SubxHTMLSanitizer;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.selection.TextSelection;
import com.dornelix.general.ui.iapi.swing.SubxRichTextPane;
import com.dornelix.general.ui.iapi.syntax.SyntaxHighlighter;
import com.dornelix.general.ui.iapi.syntax.rules.DelimiterRule;
import com.dornelix.general.ui.iapi.syntax.rules.RegexRule;
import com.dornelix.general.ui.iapi.syntax.rules.RuleScanner;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FontComboBox;
import com.dornelix.general.ui.iapi.widgets.PaintChooserPopup;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class DocumentEditComponent extends JComponent implements IEditor, PropertyChangeListener {
	protected static final int MIN_WIDTH = 150;
	protected static final int MIN_HEIGHT = 100;

	/**
	 * Action keys, bound the same way in both editors' action and input maps by wireInputMaps.
	 */
	protected static final String cEndEditingAction = "EndEditing";
	protected static final String cCancelEditingAction = "CancelEditing";

	private XTextObjectUI objectUi;
	private Point location;
	private SubxRichTextPane editor;
	private JTextPane rawEditor;
	private TextSelection rawTextSelection;
	private CanvasComponent comp;
	/**
	 * Set by the document listener on any insert, remove or attribute change, including
	 * setBodyHTML calls from the raw view; stopEditing commits only when this is true, and nothing
	 * resets it.
	 */
	private boolean changed = false;

	public DocumentEditComponent(XTextObjectUI object, CanvasComponent comp) {
		this.objectUi = object;
		this.comp = comp;

		XInternalCanvasObject canvasObject = (XInternalCanvasObject) object.getTextObject();
		// getScaledBounds scales this rectangle in place, so location is taken from the zoomed
		// bounds before widening. For example, zoom 2 turns 100x40 into 200x80; width becomes
		// max(218, 150) = 218 and height max(82, 100) = 100.
		SubxRectangle bounds = getScaledBounds(canvasObject.getCanvasBounds());
		location = bounds.getBounds().getLocation();
		bounds.width = Math.max(bounds.width + 18, MIN_WIDTH);
		bounds.height = Math.max(bounds.height + 2, MIN_HEIGHT);
		int boundsWidth = bounds.intWidth();
		int height = bounds.intHeight();

		setLayout(new MigLayout("insets 0, fill"));
		setOpaque(false);
		
		// only simple opaque colours are used as editor backgrounds; gradient
		// and pattern backgrounds are not drawn
		Color background = Optional.of(object.getTextObject())
				.map(o -> o.getBackgroundColor())
				.filter(p -> p.getTransparency() == Transparency.OPAQUE)
				.map(p -> PaintUtilities.getBestMatchingColor(p))
				.orElse(null);
		
		editor = new SubxRichTextPane(comp.getCanvasUI(), true);
		editor.setEditorKit(new SubxHTMLEditorKit());
		// Without a usable colour the editor stays transparent, so the canvas rendering shows
		// through.
		editor.setOpaque(background != null);
		if (background != null) {
			editor.setBackground(background);
		}

		ISubxStyledDocument document = objectUi.getTextObject().getTextDocument();
		// The editor works on the text object's own document, so the listener below sees every
		// edit made in the styled view.
		editor.setDocument(document);
		document.addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				changed = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed = true;
			}
		});
		// Keeps the selection highlighted after focus leaves the editor; see HighlightCaret.
		editor.setCaret(new HighlightCaret());

		// Grows the editor so the whole document fits when wrapped at the box width, never
		// shrinking below the box height.
		height = Math.max(height, DocumentUtilities.calculateHeight(document, boundsWidth));
		editor.setSize(new Dimension(boundsWidth, height));

		// Two cards: the styled editor's scroll pane is added first and the raw editor's last, so
		// first and last switch between them.
		CardLayout layout = new CardLayout();
		JPanel editPanel = new JPanel(layout);
		JScrollPane sp = new JScrollPane(editor, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// set opaque on all the wrappers around the editor view
		editPanel.setOpaque(background != null);
		sp.setOpaque(background != null);
		((JComponent) editor.getParent()).setOpaque(background != null);
				
		// Uses the widened box size rather than the document-fitted height, so long text scrolls
		// instead of enlarging the overlay.
		Dimension spSize = new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
		sp.setSize(spSize);
		editPanel.add(sp);

		rawEditor = new JTextPane();
		rawTextSelection = new TextSelection(comp.getCanvasUI(), rawEditor);
		rawEditor.setSize(new Dimension(boundsWidth, height));
		JScrollPane sp2 = new JScrollPane(rawEditor, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The raw view is always painted white, whatever the object's background.
		sp2.setBackground(Color.WHITE);
		sp2.setOpaque(true);
		sp2.setSize(spSize);
		// Colours the raw editor's text as HTML while the user types; see createHighlighter.
		SyntaxHighlighter hl = createHighlighter();
		hl.setDocument(rawEditor.getStyledDocument());
		hl.setFont(rawEditor.getFont());
		hl.setForeground(rawEditor.getForeground());
		editPanel.add(sp2);
		layout.first(editPanel);

		// The "#" pattern stops MessageFormat inserting grouping separators; a width of 1218 would
		// otherwise become "1,218" and break the layout constraint. Width has a minimum of 40 and
		// prefers the box width, while the box height is the minimum height.
		add(editPanel, MessageFormat.format("w 40:{0,number,#}:,hmin {1,number,#}, growy, pushy, wrap 0",
				spSize.width, spSize.height));

		wireInputMaps();

		JPanel tbp = new JPanel(new BorderLayout());
		JToolBar tb = new JToolBar(SwingConstants.HORIZONTAL);
		tb.setFloatable(false);
		tb.setFocusable(false);
		tb.setRollover(true);
		tbp.add(tb);
		tbp.setBackground(Color.WHITE);
		
		JToggleButton switchButton = new JToggleButton();
		String styledEditToolTip = Messages.getString("DocumentEditComponent.StyledEditTip");
		String rawHtmlEditToolTip = Messages.getString("DocumentEditComponent.RawHtmlEditTip");

		// Selected means switch to raw: the body HTML is copied into the raw editor. Deselected
		// means the raw text is written back with setBodyHTML before the styled card is shown
		// again.
		switchButton.setAction(new SimpleAction(Images.instance().getIcon("HTML.png"), () -> {
			if (switchButton.isSelected()) {
				XHTMLDocument doc = (XHTMLDocument) editor.getStyledDocument();
				String html = doc.getBodyHTML();
				rawEditor.setText(html);
				layout.last(editPanel);
				switchButton.setToolTipText(styledEditToolTip);

				// position caret
				int index = html.indexOf('>');
				if (index > 0) {
					rawEditor.setCaretPosition(index + 1);
				}

				// force selection to get updated
				rawTextSelection.makeCurrent();
				rawEditor.requestFocus();
			} else {
				String html = rawEditor.getText();
				XHTMLDocument doc = (XHTMLDocument) editor.getStyledDocument();
				doc.setBodyHTML(html);
				layout.first(editPanel);
				switchButton.setToolTipText(rawHtmlEditToolTip);
				// force selection to get updated
				editor.getSelection().makeCurrent();
				editor.requestFocus();
			}
		}));
		switchButton.setToolTipText(rawHtmlEditToolTip);

		tb.add(switchButton);

		// OK and Cancel are not focusable, so clicking them leaves keyboard focus in the active
		// editor.
		JButton okButton = new JButton(new SimpleAction(Images.instance().getIcon("Check_green.png"), this::stopEditing));
		if (Platform.isOSX()) {
			okButton.setToolTipText(Messages.getString("DocumentEditComponent.OSX_OK_Tip"));
		} else {
			okButton.setToolTipText(Messages.getString("DocumentEditComponent.OK_tip"));
		}
		okButton.setFocusable(false);
		tb.add(okButton);

		JButton cancelButton = new JButton(new SimpleAction(Images.instance().getIcon("Cancel.png"), this::cancelEditing));
		cancelButton.setFocusable(false);
		cancelButton.setToolTipText(Messages.getString("DocumentEditComponent.Cancel_tip"));
		tb.add(cancelButton);
		add(tbp, "alignx right");
	}

	/**
	 * Mutates and returns the rectangle it is given; at zoom 1.0 it is returned unchanged.
	 */
	protected SubxRectangle getScaledBounds(SubxRectangle bounds) {
		double zoom = comp.getCanvas().getZoom();
		if (zoom != 1.0) {
			bounds.scale(zoom, zoom);
		}
		return bounds;
	}

	/**
	 * Rules are added in this order: comments green, quoted strings teal, opening or closing tags
	 * whose names are in the sanitizer whitelist blue, any other tag text red, closing "/>" and
	 * ">" blue, and attribute names before "=" light teal. The whitelist is joined with "|", so
	 * tags b and i give "</?(b|i)[\s|>]".
	 */
	private SyntaxHighlighter createHighlighter() {
		SyntaxHighlighter hl = new SyntaxHighlighter();
		RuleScanner scanner = new RuleScanner();
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, Color.GREEN);
		scanner.addRule(new RegexRule("(<!--.*-->)", set));

		set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, new Color(0, 140, 140));
		scanner.addRule(new DelimiterRule("\"", "\"", set));

		SimpleAttributeSet blueSet = new SimpleAttributeSet();
		StyleConstants.setForeground(blueSet, Color.BLUE);

		String whiteList = SubxHTMLSanitizer.WHITE_LIST_TAGS.stream().collect(Collectors.joining("|"));
		scanner.addRule(new RegexRule("</?(" + whiteList + ")[\\s|>]", blueSet));

		set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, Color.RED);
		scanner.addRule(new RegexRule("</?[a-z]*[^>]*>?", set));
		scanner.addRule(new RegexRule("(/>)", blueSet));
		scanner.addRule(new RegexRule("(>)", blueSet));

		set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, new Color(0, 190, 190));
		scanner.addRule(new RegexRule("(\\w*)\\=", set));
		
		hl.setScanner(scanner);
		return hl;
	}

	/**
	 * Only fills a background when opaque; the constructor sets this component non-opaque, so
	 * normally nothing is drawn here and the children paint themselves.
	 */
	@Override
	protected void paintComponent(Graphics g) {		
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * The same bindings go on both editors so the keys work in either view. Enter with the menu
	 * shortcut modifier commits, plain Escape cancels, and plain Enter keeps its usual newline
	 * behaviour.
	 */
	private void wireInputMaps() {
		ActionMap amap = editor.getActionMap();
		InputMap imap = editor.getInputMap();
		amap.put(cEndEditingAction, new SimpleAction(this::stopEditing));
		amap.put(cCancelEditingAction, new SimpleAction(this::cancelEditing));
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyboardUtilities.cMenuShortcutKeyMask), cEndEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cCancelEditingAction);

		amap = rawEditor.getActionMap();
		imap = rawEditor.getInputMap();
		amap.put(cEndEditingAction, new SimpleAction(this::stopEditing));
		amap.put(cCancelEditingAction, new SimpleAction(this::cancelEditing));
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyboardUtilities.cMenuShortcutKeyMask), cEndEditingAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cCancelEditingAction);
	}

	/**
	 * Editing means the overlay is attached; handleHide removes it from its parent.
	 */
	public boolean isEditing() {
		return getParent() != null;
	}

	/**
	 * Size is set before location because ensureOnCanvas reads getSize. The focus listener is
	 * registered last; a focus event naming the editor is ignored by propertyChange anyway.
	 */
	public void beginEdit() {
		comp.getCanvasUI().clearSelection();

		objectUi.setIsEditingText(true);
		comp.getDragLayer().add(this);
		comp.revalidate();
		setSize(getPreferredSize());
		setLocation(ensureOnCanvas(location));
		editor.requestFocus();
		// force selection to get updated
		editor.getSelection().makeCurrent();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
	}

	/**
	 * Clamps so the overlay stays inside the zoomed canvas bounds. With a canvas from 0 to 800
	 * wide and a 300-wide overlay, x 650 becomes min(650, 500) = 500. If the overlay is wider than
	 * the canvas, the result is 0.
	 */
	private Point ensureOnCanvas(Point location) {
		Dimension size = getSize();
		SubxRectangle bounds = getScaledBounds(comp.getCanvasUI().getCanvasBounds());
		int x = (int) Math.max(0, Math.min(location.x, (bounds.x + bounds.width) - size.width));
		int y = (int) Math.max(0, Math.min(location.y, (bounds.y + bounds.height) - size.height));
		return new Point(x, y);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// This local shadows the comp field; a null new value, when focus leaves the application's
		// components, is ignored.
		Component comp = (Component) evt.getNewValue();
		if (comp != null && comp != editor && !shouldKeepEditing(comp)) {
			stopEditing();
		}
	}

	/**
	 * Returns true when focus has moved to a place that is part of editing: either editor, a
	 * dialog, a property inspector, any toolbar, a paint chooser popup, a combo box's text field
	 * or a root pane.
	 */
	private boolean shouldKeepEditing(Component c) {
		if (c == rawEditor || c == editor) {
			return true;
		}
		// keep editing when focus moves into a dialog
		if (SwingUtilities.getWindowAncestor(c) instanceof Dialog) {
			return true;
		}
		// keep editing when focus moves into a property inspector
		if (SwingUtilities.getAncestorOfClass(PropertyInspectorWidget.class, c) != null) {
			return true;
		}

		// Do not end editing if a toolbar component gets focus. This includes
		// font and color pickers in the text toolbar.
		if (SwingUtilities.getAncestorOfClass(JToolBar.class, c) != null) {
			return true;
		}

		if (SwingUtilities.getAncestorOfClass(PaintChooserPopup.class, c) != null) {
			return true;
		}

		// Any other text field ends editing.
		if (c instanceof JTextField) {
			// Allow a FontComboBox or ComboBox text field to keep editing
			return c.getParent() instanceof FontComboBox || c.getParent() instanceof ComboBox;
		}

		if (c instanceof JRootPane) {
			return true;
		}

		return false;
	}

	/**
	 * Does nothing once detached, so a second call after stopEditing or cancelEditing has no
	 * effect. Otherwise it detaches, stops listening for focus, clears the editing flag, pops the
	 * tool and reselects the object.
	 */
	public void handleHide() {
		if (getParent() != null) {
			getParent().remove(this);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
			objectUi.setIsEditingText(false);
			comp.popTool();
			comp.getCanvasUI().select(objectUi.getTextObject(), false, false);
		}
	}

	public void stopEditing() {
		if (isEditing() == false) {
			return;
		}

		// Captured before handleHide so the commit below still refers to this editor's document.
		XHTMLDocument newDoc = (XHTMLDocument) editor.getDocument();

		// if the raw editor is in use, put its html into the document body
		if (editor.isShowing() == false) {
			String text = rawEditor.getText();
			newDoc.setBodyHTML(text);
		}

		handleHide();

		XTextObject textObject = objectUi.getTextObject();

		// only commit if the text has changed
		if (changed) {
			// Runs setDocument as a named operation through the canvas component.
			comp.performOperation(Messages.getString("DocumentEditComponent.SetTextUndoName"),
					(VoidOperation) (() -> setDocument(textObject, newDoc)));
		}
	}

	/**
	 * Installs the edited document, or its plain text, on the object. For a non-empty document on
	 * an AbstractCanvasObject, it then refits the object's height to the text.
	 */
	private void setDocument(XTextObject textObject, ISubxStyledDocument newDoc) {
		// Text objects hold styled documents; other documents give their plain text.
		if (newDoc instanceof SubxStyledDocument) {
			textObject.setTextDocument((SubxStyledDocument) newDoc);
		} else {
			try {
				textObject.setText(newDoc.getText(0, newDoc.getLength()));
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (newDoc.getLength() > 0 && textObject instanceof AbstractCanvasObject) {
			AbstractCanvasObject co = (AbstractCanvasObject) textObject;
			SubxRectangle textBounds = textObject.getTextBounds();
			SubxRectangle objectBounds = co.getObjectBounds();
			// dh is the space between object and text heights. For example, an object 60 high with
			// text 50 high gives dh 10; a preferred height of 80 yields 90. With a constrained
			// aspect ratio and width 120, the new width is 90 / 60 * 120 = 180.
			double dh = objectBounds.height - textBounds.height;
			// measure the preferred height at the current text width
			editor.setSize(textBounds.intWidth(), textBounds.intHeight());
			double height = editor.getPreferredScrollableViewportSize().height;

			// new height is the larger of preferred and text height,
			// plus the space around the text
			height = Math.max(height, textBounds.height) + dh;
			
			// text growing affects width as well, if aspect ratio is constrained
			if (co.isConstrainAspectRatio()) {
				double newWidth = (height / objectBounds.height) * objectBounds.width; 
				co.setObjectBounds(new SubxRectangle(objectBounds.x, objectBounds.y, newWidth, height));
				
			} else {
				co.setObjectBounds(new SubxRectangle(objectBounds.x, objectBounds.y, objectBounds.width, height));	
			}
			comp.getCanvasUI().select(co, false, false);
		}
	}

	/**
	 * Only detaches; no operation is performed and the changed flag is not consulted.
	 */
	public void cancelEditing() {
		handleHide();
	}

	/**
	 * Re-shows the selection after focus loss while the editor is enabled. The selected range then
	 * stays visible while toolbar or popup controls hold focus.
	 */
	private class HighlightCaret extends DefaultCaret {

		@Override
		public void focusLost(FocusEvent e) {
			super.focusLost(e);
			if (editor.isEnabled()) {
				this.setSelectionVisible(true);
			}
		}
	}
}
