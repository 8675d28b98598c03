package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.internal.general.SytalinView;
import com.sytalin.ui.internal.widgets.SytalinAutoCompletion;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompleteHarness;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompleteProvider;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompletion;
import com.dornelix.general.ui.iapi.autocomplete.GenericAutoCompletion;
import com.dornelix.general.ui.iapi.editors.TextEditor;
import com.dornelix.general.ui.iapi.editors.TextEditorHelp;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;
import com.dornelix.general.ui.iapi.widgets.RichTextArea;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JToolTip;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.Position;

/**
 * A JTextArea-based editor which tracks updates to the Document.
 */
public class FormulaTextEditor extends RichTextArea implements TextEditor, IFormulaTextEditor {
	/** Notifies the Listeners waiting for begin/endEdit events. */
	protected IndirectNotifier notifier = new IndirectNotifier();

	/** The frame with the table for which this is editing a formula. */
	protected final QModelDocumentFrame frame;
	/** The selection change listener which updates the text. */
	protected FormulaCellSelectionChangeListener selectionChangeListener;
	/** The key handler which resets the selection change listener. */
	protected TextEditorKeyListener keyListener;
	/** The mouse handler which resets the selection change listener. */
	protected TextEditorMouseListener mouseListener;
	/** Completes the names of matrices, categories, items and functions */
	protected com.sytalin.ui.internal.spreadsheet.FormulaCompletionProvider completionProvider;
	protected SytalinAutoCompletion autoComplete;
	/** The table for which this is editing a formula. */
	protected QInternalMatrix table;
	/** Grey hint painted while the editor is empty; null for none. */
	protected String prompt;

	/**
	 * Standard constructor.
	 */
	public FormulaTextEditor(QModelDocumentFrame frame) {
		this(frame, null);
	}

	/**
	 * Standard constructor.
	 */
	public FormulaTextEditor(QModelDocumentFrame frame, AbstractInspectorAction<String> action) {
		this(frame, action, false);
	}

	/**
	 * @param inExpression the text is an expression (a term), not a whole formula
	 */
	public FormulaTextEditor(QModelDocumentFrame frame, AbstractInspectorAction<String> action, boolean inExpression) {
		super(action);
		this.frame = frame;
		new TextEditorHelp(this);
		completionProvider = new com.sytalin.ui.internal.spreadsheet.FormulaCompletionProvider(frame.getDocument().getModel(), inExpression);
		autoComplete = new SytalinAutoCompletion(frame, completionProvider);
		installAutoCompleteHarness();
		// The custom caret keeps the selection visible while listening and colors contributed
		// references differently.
		setCaret(new Caret());
	}

	@Override
	public JToolTip createToolTip() {
		return FormulaToolTipManager.getManager().getCurrentToolTip();
	}

	public void setTable(QInternalMatrix newTable) {
		this.table = newTable;
		completionProvider.setTargetMatrix(newTable);
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
		repaint();
	}

	/** The prompt shows while the editor is empty and unfocused. */
	protected boolean shouldPaintPrompt() {
		return (getText() == null || getText().isEmpty()) && !hasFocus();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (prompt != null && shouldPaintPrompt()) {
			Insets insets = getInsets();
			FontMetrics fm = g.getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(Color.GRAY);
			g.drawString(prompt, insets.left, insets.top + fm.getAscent());
		}
	}

	public com.sytalin.ui.internal.spreadsheet.FormulaCompletionProvider getCompletionProvider() {
		return completionProvider;
	}

	/** Completion pops up as the user types */
	public void installAutoCompleteHarness() {
		autoComplete.uninstall();
		autoComplete.install(this);
	}

	public void uninstallAutoCompleteHarness() {
		autoComplete.uninstall();
	}

	/**
	 * Only a changed text is set, and the comparison uses getText(), which passes the document
	 * text through translateSeparatorsInFormula. When the locale's decimal separator is not '.',
	 * the text is rewritten first. Outside quotes, a '.' directly before a digit becomes the
	 * separator. If that separator is ',', commas inside parentheses become ';'. With a ','
	 * separator, "=SUM(1.5,2)" becomes "=SUM(1,5;2)".
	 */
	@Override
	public void setText(String text) {
		String oldText = getText();
		if (oldText == null || !oldText.equals(text)) {
			char sep = LocaleManager.instance().getDecimalSeparatorChar();
			if (sep != '.' && text != null) {
				StringBuffer buf = new StringBuffer(text);
				int parenCount = 0;
				char last = 0;
				char quote = 0; // 0 when outside a quoted string.
				int length = buf.length();
				for (int i = 0; i < length; i++) {
					char ch = buf.charAt(i);
					if (quote != 0) {
						if (quote == ch) { // end of quote
							quote = 0;
						}
					} else {
						switch (ch) {
						case '\"':
						case '\'':
							quote = ch;
							break;
						case '(':
							parenCount++;
							break;
						case ')':
							parenCount--;
							break;
						case ',':
							if (parenCount > 0 && sep == ',') {
								buf.setCharAt(i, ';');
							}
							break;
						default:
							// The '.' was already copied unchanged on the previous pass, so it is
							// overwritten here at i - 1. 'last' keeps the original character, so
							// the rewrite cannot chain.
							if (last == '.' && Character.isDigit(ch)) {
								buf.setCharAt(i - 1, sep);
							}
							break;
						}
					}
					last = ch;
				}
				text = buf.toString();
			}
			_setText(text);
		}
	}

	public String getText() {
		String text = super.getText();
		return QInternalFormula.Util.translateSeparatorsInFormula(text);
	}

	/**
	 * Add listeners to start monitoring for changes in the selection.
	 */
	public void listenToSelectionChanges() {
		// The listener registers with the frame and resets itself in its constructor.
		selectionChangeListener = new FormulaCellSelectionChangeListener();
		keyListener = new TextEditorKeyListener();
		addKeyListener(keyListener);
		mouseListener = new TextEditorMouseListener();
		addMouseListener(mouseListener);
	}

	/**
	 * Remove listeners to stop monitoring for changes in the selection.
	 */
	public void unlistenToSelectionChanges() {
		// Clearing the field makes isListeningForSelectionChange false, which lets Caret hide the
		// selection again.
		if (selectionChangeListener != null) {
			selectionChangeListener.unregister();
		}
		selectionChangeListener = null;
		this.removeKeyListener(keyListener);
		this.removeMouseListener(mouseListener);
	}

	/**
	 * Returns true if the editor is listening for selection change events.
	 */
	protected boolean isListeningForSelectionChange() {
		return selectionChangeListener != null;
	}

	/**
	 * Reset the selection change listener
	 */
	public void resetSelectionChangeListener() {
		if (selectionChangeListener != null) {
			selectionChangeListener.reset();
		}
	}

	/**
	 * Implementation of TextEditor interface that defines the BeginEdit/EndEdit
	 * state of the text editor.
	 * @param listener
	 */
	public boolean addListener(IListener listener) {
		return notifier.addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}

	public void sendEndEdit(final Direction direction) {
		TextEditor.Listener[] ears = notifier.getListenerArray(TextEditor.Listener.class);
		for (TextEditor.Listener l : ears) {
			l.endEdit(FormulaTextEditor.this, direction);
		}
	}

	/**
	 * Stops the editor and cancel the gesture that started it.
	 */
	public void cancelEditing() {
		moveParentFrameToFront();
		TextEditor.Listener[] ears = notifier.getListenerArray(TextEditor.Listener.class);
		for (TextEditor.Listener l : ears) {
			l.cancelEdit(FormulaTextEditor.this);
		}
	}

	/**
	 * Stops the editor and end the gesture that started it.
	 */
	public void stopEditing() {
		stopEditing(true);
	}

	/**
	 * Stops the editor and end the gesture that started it; specify whether to
	 * also move focus to the parent frame.
	 */
	public void stopEditing(boolean raiseFrame) {
		if (raiseFrame) {
			moveParentFrameToFront();
		}
		sendEndEdit(null);
	}

	/**
	 * Tells the listeners relying on our TextEditor events that the editor
	 * lost focus.
	 */
	protected void lostFocus() {
		TextEditor.Listener[] ears = notifier.getListenerArray(TextEditor.Listener.class);
		for (TextEditor.Listener l : ears) {
			l.lostFocus(FormulaTextEditor.this);
		}
	}

	protected class TextEditorMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			FormulaTextEditor.this.resetSelectionChangeListener();
		}
	}

	/**
	 * Strip out multi-click events: mouse presses with a click count of two or
	 * more are passed on as single clicks.
	 */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Multi-click presses become single clicks, so DefaultCaret never selects a word or line
		// on double-click.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() >= 2) {
			e = SubxMouseEvent.convert(e, 1);
		}
		super.processMouseEvent(e);
	}

	/**
	 * The event is re-created with this editor as its source before it is processed. The frame is
	 * raised only for keys that type a character.
	 */
	public void localDispatchKeyEvent(KeyEvent e) {
		// Create a fake KeyEvent where we, the editor, are the originator.
		KeyEvent ev2 = new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(),
				e.getKeyLocation());
		processKeyEvent(ev2);
		if (shouldGrabKeyEvent(ev2)) {
			moveParentFrameToFront();
		}
	}

	protected class TextEditorKeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent ev) {
			if (shouldGrabKeyEvent(ev)) {
				FormulaTextEditor.this.resetSelectionChangeListener();
			}
		}
	}

	/**
	 * Only printable, assigned characters count. A KEY_PRESSED for an arrow key carries
	 * CHAR_UNDEFINED, which is UNASSIGNED, so it returns false.
	 */
	private boolean shouldGrabKeyEvent(KeyEvent e) {
		char c = e.getKeyChar();
		if (!KeyboardUtilities.isModifier(e) && !Character.isISOControl(c) && Character.getType(c) != Character.UNASSIGNED) {
			return true;
		}
		return false;
	}

	/**
	 * Bring the document frame containing the editor to the front.
	 */
	private void moveParentFrameToFront() {
		// Stops at the first Window, JInternalFrame or SytalinView ancestor. A vetoed frame
		// selection is ignored.
		Component comp = getParent();
		while (comp != null) {
			if (comp instanceof Window) {
				((Window) comp).toFront();
				break;
			} else if (comp instanceof JInternalFrame) {
				try {
					if (!((JInternalFrame) comp).isSelected()) {
						((JInternalFrame) comp).setSelected(true);
					}
				} catch (PropertyVetoException e) {
					// TOO BAD WE TRIED
				}
				break;
			} else if (comp instanceof SytalinView) {
				((SytalinView) comp).restoreFocus();
				break;
			}
			comp = comp.getParent();
		}
	}

	/**
	 * A Listener for changes in the front document's selection. We use this to
	 * keep the text editor up to date as the selection changes.
	 */
	protected class FormulaCellSelectionChangeListener extends IActionContext.ListenerAdapter {
		boolean needsReset = false;

		public FormulaCellSelectionChangeListener() {
			frame.addListener(this);
			reset();
		}

		public void unregister() {
			frame.removeListener(this);
		}

		/**
		 * After contribute() the inserted reference stays selected, so picking another cell
		 * replaces it. Once the user types or presses the mouse, the selection collapses to its
		 * end, and the next pick is inserted after it instead.
		 */
		public void reset() {
			if (needsReset) {
				select(getSelectionEnd(), getSelectionEnd());
				moveParentFrameToFront();
			}
			needsReset = false;
		}

		/**
		 * Here we snag a QMatrixViewSelection instance from the current
		 * context. If there is none, then nothing gets done.
		 */
		public void contextChanged(IActionContext context) {
			int startOffset = getSelectionStart();
			int endOffset = getSelectionEnd();

			QMatrixViewSelection selection = context
					.getInterface(QMatrixViewSelection.class);
			if (selection != null) {
				QInternalProjectionRange spreadsheetSelection = (QInternalProjectionRange) selection
						.getSelectedProjectionRange();
				// The cell selection is contributed only if it is not empty and the text selection
				// lies within the document, start <= end <= length.
				if (!spreadsheetSelection.isEmptySelection() && startOffset <= endOffset && startOffset >= 0
						&& endOffset <= getDocument().getLength()) {
					String newSelectionString = spreadsheetSelection.stringify(table);
					if (newSelectionString != null) {
						// make sure we don't still think we're in an
						// autocomplete
						autoComplete.commit();
						contribute(newSelectionString);
					} else {
						// bad selection
						autoComplete.commit();
						contribute(Messages.getString("FormulaTextEditor_InvalidSelection"));
					}
				}
			}
		}

		/**
		 * Replaces the selection with the reference and then selects just the inserted text. With
		 * the caret at 5 and "A1:B2" inserted, the selection becomes 5..10. The doingReplacement
		 * flag is true only during the replacement, which lets Caret choose its highlight color.
		 * The finally block clears it even if the replacement throws.
		 */
		public void contribute(String newSelectionString) {
			doingReplacement = true;
			try {
				replaceSelection(newSelectionString);
				select(getSelectionEnd() - newSelectionString.length(), getSelectionEnd());
				needsReset = true;
			} finally {
				doingReplacement = false;
			}
		}

	}

	/**
	 * This object completes names of nodes, tables, or functions. It will
	 * partition the document to determine what is being entered.
	 */
	protected class FormulaCompletionProvider implements AutoCompleteProvider {
		/**
		 * Because && binds tighter than ||, whitespace is accepted only when allowWhiteSpace is
		 * true, and dots only when both flags are true.
		 */
		private boolean isNameChar(char ch, boolean allowWhiteSpace, boolean allowEmbeddedDots) {
			// embedding white space is only allowed in the context of a
			// quoted name or an aggregate dimension.
			return Character.isJavaIdentifierPart(ch) || allowWhiteSpace && (Character.isWhitespace(ch)
					|| allowEmbeddedDots && ch == '.');
		}

		/**
		 * The first backward walk never accepts dots. If the stop is at a single '.' (not "..")
		 * and dots are allowed, the search continues before the dot, so a dotted member name
		 * counts as one name. Leading whitespace is then skipped. In "=Sales + Year.Q", with dots
		 * allowed and the offset at the end, the result is the index of 'Y'.
		 */
		private int findStartOfName(final String txt, int offset, boolean allowWhiteSpace,
				boolean allowEmbeddedDots) {
			// walk backwards until you find a non-name character.
			// Anything longer than one character will be the name.
			int startOffset = offset;
			if (offset > 0) {
				while (startOffset > 0
						&& isNameChar(txt.charAt(startOffset - 1), allowWhiteSpace, false)) {
					startOffset--;
				}
				if (startOffset > 1 && allowEmbeddedDots && txt.charAt(startOffset - 1) == '.'
						&& txt.charAt(startOffset - 2) != '.') {
					// the dot was preceded by a non-dot. It should be
					// an embedded dot in an aggregated member name.
					return findStartOfName(txt, startOffset - 1, allowWhiteSpace, allowEmbeddedDots);
				}
				while (startOffset < offset && Character.isWhitespace(txt.charAt(startOffset))) {
					startOffset++;
				}
			}

			return startOffset;
		}

		/**
		 * The last "::" before the offset is returned only if everything between it and the offset
		 * is name characters, colons or single-quoted runs. Otherwise -1 is returned, and the text
		 * is not treated as a Table::name reference.
		 */
		private int findLastColonColon(String text, int offset) {
			// First find the last index of the double colon.
			int dotDotIndex = text.lastIndexOf("::", offset);
			if (dotDotIndex > 0) {
				// next invalidate the index if this is within single quotes.
				for (int i = dotDotIndex + 2; i < offset; i++) {
					char c = text.charAt(i);
					if (c == '\'') {
						// find matching quote. brute force way.
						for (i++; i < offset; i++) {
							c = text.charAt(i);
							if (c == '\'') {
								break;
							}
						}
					} else if (!isNameChar(c, true, true) && c != ':') {
						// bad name. invalidate the index.
						return -1;
					}
				}
			}
			return dotDotIndex;
		}

		/**
		 * Matches the name ending at the offset. Uses the table named before "::", or the editing
		 * table. Returns with no matches if the named table does not exist. A skip clause always
		 * searches only the editing table and offers no table names.
		 */
		protected void gatherNodeNameMatches(List<AutoCompletion> matches, final String txt,
				int offset, boolean isSkipClause) {
			int startOffset = findStartOfName(txt, offset, true, false);
			final int startLength = offset - startOffset;

			QInternalMatrix searchTable;
			if (!isSkipClause) {
				int dotDotIndex = findLastColonColon(txt, offset);
				if (dotDotIndex >= 0) {
					// find the table name.
					int dotDotStart = findStartOfName(txt, dotDotIndex, true, false);
					QInternalMatrix t = FormulaTextEditor.this.table.getModel()
							.getMatrixNamed(txt.substring(dotDotStart, dotDotIndex));
					if (t == null) {
						// no such table
						return;
					}
					searchTable = t;
				} else {
					searchTable = FormulaTextEditor.this.table;
				}
			} else {
				searchTable = FormulaTextEditor.this.table;
			}

			// walk backwards until you find a non-name character.
			// Anything longer than one character will be the name.
			int parentStart = findStartOfName(txt, startOffset, true, true);
			if (parentStart == startOffset) {
				// look in all categories
				Iterator<? extends QInternalCategory> cats = searchTable.getCategories().iterator();
				while (cats.hasNext()) {
					cats.next().visit(new AbstractNodeVisitor() {
						public void afterChildren(QNode n) {
							if (n.getName().regionMatches(true, 0, txt, startOffset, startLength)) {
								// this matches.
								matches.add(new GenericAutoCompletion(n
										.getMinimalName(searchTable, false), n.getMinimalName(
										searchTable, true), startLength));
							}
						}
					});
				}
			} else {
				// For "Year.Q", startOffset is at 'Q' and parentStart at 'Y', so the text up to
				// the dot, "Year", names the parent node whose children are searched.
				String parentName = txt.substring(parentStart, startOffset - 1);
				QInternalNode parent = searchTable.getNodeNamed(parentName);
				if (parent != null && parent.getChildren() != null) {
					Iterator<? extends QInternalNode> it = parent.getChildren().iterator();
					while (it.hasNext()) {
						QInternalNode n = it.next();
						// we'll include invisible nodes. If they start to conflict,
						// I guess we'll have to handle them separately.
						if (n.getName().regionMatches(true, 0, txt, startOffset, startLength)) {
							// this matches.
							matches.add(new GenericAutoCompletion(n.getName(), n.getMinimalName(
									searchTable, true), startLength));
						}
					}
				}
			}
			// Other visible tables are offered only when no "Table::" prefix was typed, and they
			// are inserted as the quoted name followed by "::".
			if (!isSkipClause && searchTable == FormulaTextEditor.this.table) {
				// gather the appropriate table names.
				Iterator<? extends QInternalMatrix> it = FormulaTextEditor.this.table.getModel().getMatrices().iterator();
				while (it.hasNext()) {
					QInternalMatrix t = it.next();
					if (!t.isHidden() && t != FormulaTextEditor.this.table) {
						if (t.getName().regionMatches(true, 0, txt, startOffset, startLength)) {
							// this matches. use the quoted name (doesn't know
							// about context/category?)
							matches.add(new GenericAutoCompletion(
									t.getName(),
									t.getQuotedName() + "::", startLength));
						}
					}
				}

			}
		}

		private boolean isInName(String txt, int offset) {
			// Look at the last non-whitespace character before the offset; it
			// must be a name character, a dot or a colon.
			char c = findLastNonWhitespaceCharacter(txt, offset);
			if (isNameChar(c, true, true) || c == ':') {
				// we're in a name.
				return true;
			}
			return false;
		}

		private char findLastNonWhitespaceCharacter(String txt, int offset) {
			int ch = offset - 1;
			while (ch >= 0 && Character.isWhitespace(txt.charAt(ch))) {
				ch--;
			}
			// Returns 0 when only whitespace, or nothing, precedes the offset.
			return ch < 0 ? 0 : txt.charAt(ch);
		}

		/**
		 * Name characters right before the offset, or a non-name before the offset, mean a
		 * function name is being typed. Prefix functions are then offered, inserting "Name(" and
		 * shown as "Name()". Otherwise a name was followed by whitespace, and infix functions are
		 * offered with nothing replaced. No infix functions are offered after '.' or ':'.
		 */
		protected void gatherFunctionNameMatches(List<AutoCompletion> matches, final String txt, int offset) {
			// walk backwards until you find a non-name character.
			// If you arrive at the beginning of the string or whitespace
			// that is not preceded by another non-name character, then
			// the common string is everything from the beginning of
			// the magic string to where you arrived at.
			int startOffset = findStartOfName(txt, offset, false, false);
			if (startOffset < offset || !isInName(txt, startOffset)) {
				final int startLength = offset - startOffset;
				// we have one or more name characters, but they follow some
				// non-name character. Walk all the known functions and get
				// matches.
				Iterator<? extends IFunction> it = ((QInternalModel) frame.getDocument().getModel()).getLocalFunctionRegistry()
						.getAllFunctions().iterator();
				while (it.hasNext()) {
					IFunction fn = it.next();
					// skip infix functions and unary operators.
					if (fn.isInfix() || fn.getName().startsWith("Unary")) {
						continue;
					}
					if (fn.getName().regionMatches(true, 0, txt, startOffset, startLength)) {
						// this matches.
						matches.add(new GenericAutoCompletion(fn.getName()
								+ "()", fn.getName() + "(", startLength));
					}
				}
			} else {
				// OK there was a name, too. Now we can either generate infix
				// functions or suffix illegal.
				int ch = findLastNonWhitespaceCharacter(txt, startOffset);
				if (ch != '.' && ch != ':') {
					// There is a name and the last non whitespace character
					// isn't a dot or a colon. Generate infix functions.
					Iterator<? extends IFunction> it = ((QInternalModel) frame.getDocument().getModel()).getLocalFunctionRegistry().getAllFunctions()
							.iterator();
					while (it.hasNext()) {
						IFunction fn = it.next();
						if (fn.isInfix()) {
							// Infix functions are offered by name only, without
							// parentheses and without replacing any typed text.
							matches.add(new GenericAutoCompletion(fn.getName(), 0));
						}
					}
				}
				// else the last character is a dot or a colon and nothing is
				// offered.
			}
		}

		/**
		 * Implementation of AutoCompleteProvider interface. This does not
		 * consider the case of dropped-in ranges or dragged colConstraints or
		 * supArgs.
		 */
		public AutoCompletion[] complete(String toBeCompleted, int caretPosition) {
			// do some cheesy case insensitivity and only match the lower case
			// letters for "as" and "skip"
			String testString = toBeCompleted.toLowerCase();
			List<AutoCompletion> matches = new ArrayList<AutoCompletion>();

			int skip = NameQuoter.lastUnquotedIndexOf(testString, " skip ", caretPosition);
			if (skip >= 0) {
				skip += " skip ".length();
				gatherNodeNameMatches(matches, toBeCompleted.substring(skip), caretPosition - skip, true);
			} else {
				skip = NameQuoter.lastUnquotedIndexOf(testString, " as ", caretPosition);
				if (skip >= 0) {
					skip += " as ".length();
					gatherNodeNameMatches(matches, toBeCompleted.substring(skip), caretPosition - skip, false);
				} else {
					skip = NameQuoter.lastUnquotedIndexOf(testString, " using ", caretPosition);
					if (skip >= 0) {
						skip += " using ".length();
						gatherNodeNameMatches(matches, toBeCompleted.substring(skip), caretPosition - skip, false);
					} else {
						skip = NameQuoter.unquotedIndexOf(testString, "=");
						if (skip < 0 || skip >= caretPosition) {
							// hmmm before the equals...gotta be a node.
							gatherNodeNameMatches(matches, toBeCompleted, caretPosition, true);
						} else {
							// after the equals, be very liberal and create both
							// node matches
							// and function matches.
							gatherNodeNameMatches(matches, toBeCompleted, caretPosition, false);
							gatherFunctionNameMatches(matches, toBeCompleted, caretPosition);
						}
					}
				}
			}

			return matches.toArray(new AutoCompletion[matches.size()]);
		}

	}

	public void commitAutoComplete() {
		autoComplete.commit();
	}

	private class Caret extends DefaultCaret {
		private Highlighter.HighlightPainter clickedHighPainter = new DefaultHighlighter.DefaultHighlightPainter(
				ColorUtilities.cHighlitColor);
		boolean clickedSelection = false;

		/**
		 * Reduces to "vis || not listening". While selection changes are being tracked, the
		 * selection is never hidden, for example on focus loss.
		 */
		public void setSelectionVisible(boolean vis) {
			// Special-case behavior that the selection should not be lost when
			// the text editor loses focus, unless asked to hide the selection
			// (which only happens
			// when we are moving the caret)
			if (vis || (!vis && !isListeningForSelectionChange())) {
				super.setSelectionVisible(vis);
			}
		}

		/**
		 * Records whether the caret moves inside contribute(), so getSelectionPainter can color
		 * that selection.
		 */
		public void moveDot(int dot, Position.Bias dotBias) {
			clickedSelection = FormulaTextEditor.this.doingReplacement();
			super.moveDot(dot, dotBias);
		}

		public void setDot(int dot, Position.Bias dotBias) {
			clickedSelection = FormulaTextEditor.this.doingReplacement();
			super.setDot(dot, dotBias);
		}

		protected Highlighter.HighlightPainter getSelectionPainter() {
			// selections made while a cell reference is being contributed get
			// their own highlight color.
			if (clickedSelection) {
				return clickedHighPainter;
			} else {
				return super.getSelectionPainter();
			}
		}
	}

	boolean doingReplacement = false;

	public boolean doingReplacement() {
		return doingReplacement;
	}
}
