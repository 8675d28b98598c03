package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.term.QInvalidTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.spreadsheet.QExpressionWidget;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompleteHarness;
import com.dornelix.general.ui.iapi.autocomplete.AutoCompletion;
import com.dornelix.general.ui.iapi.editors.TextEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;

/**
 * A widget for inspecting and editing term/formula syntax.
 */
public class ExpressionWidget extends UpdatablePanel implements QExpressionWidget {

	public static Factory cFactory = new Factory();

	/** A factory for ExpressionWidget */
	public static class Factory implements QExpressionWidget.Factory
	{
		public QExpressionWidget create(QModelDocumentFrame f, QMatrix m) {
			return new ExpressionWidget(f, m);
		}

		public QExpressionWidget create(QModelDocumentFrame f, QMatrix m, 
				String initialString) 
		{
			return new ExpressionWidget(f, m, initialString);
		}

		public QExpressionWidget create(QModelDocumentFrame f, QMatrix m, 
				QTerm initialTerm) 
		{
			return new ExpressionWidget(f, m, initialTerm);
		}

		public QExpressionWidget create(QModelDocumentFrame f, QMatrix m, 
				QExpression initialExpression) 
		{
			return new ExpressionWidget(f, m, initialExpression);
		}

	}

    private IndirectNotifier notifier = new IndirectNotifier();	/** the editor component */
	protected FormulaTextEditor editor;
	/** a supplied validator */
	protected QExpressionWidget.IExpressionWidgetAdvisor validator;
	/**
	 * the parsed form of a valid string.
	 */
	protected QTerm term;
	/** the owning document frame */
	protected QModelDocumentFrame frame;
	/** my context Table */
	protected QMatrix matrix;
	/** my expression */
	protected QExpression context;

	protected ExpressionWidget(QModelDocumentFrame frame, QMatrix matrix) {
		this(frame, matrix, "");
	}

	protected ExpressionWidget(QModelDocumentFrame frame, QMatrix matrix, String initialString) {
		this(frame, matrix, QInvalidTerm.cFactory.create(initialString));
	}

	protected ExpressionWidget(QModelDocumentFrame frame, QMatrix matrix, QExpression expression) {
		this(frame, matrix, expression.getExpressionTerm());
	}

	protected ExpressionWidget(QModelDocumentFrame frame, QMatrix matrix, QTerm term) {
		this.matrix = matrix;
		// A null matrix falls back to the model's dummy table, so parsing and the context
		// expression always have a table.
		if (matrix == null)
			this.matrix = ((QInternalModel) frame.getModel()).getDummyTable();
		this.frame = frame;
		this.term = term;

		// my context expression, we grab the term and ignore the display options
		context = QExpression.cFactory.create(this.matrix, null, this.term);

		// The Editor constructor reads this widget's matrix, so the editor must be created after
		// the matrix and its fallback are set.
		editor = new Editor(frame);
		editor.setSelectedTextColor(Color.blue);
		editor.setSelectionColor(ColorUtilities.fadeColor(Color.blue, 0.1f));
		// The editor shows the initial term, so update() reparses it instead of empty text.
		editor.setText(term == null ? null : term.generateTermString());

		// the weird layout required to keep the editor at the
		// top edge of our little rect
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		addAncestorListener(new AncestorListener(){
			public void ancestorRemoved(AncestorEvent e) {
				// Leaving the component hierarchy ends the edit. This unwires the key snatcher and
				// stops listening for selection changes. No direction is given.
				editor.sendEndEdit(null);
			}
			public void ancestorMoved(AncestorEvent e) {
			}
			public void ancestorAdded(AncestorEvent e) {
			}
		});

		// Must come last. setAdvisor calls update(), which reads the editor text, so the editor
		// must already exist. It reparses the term from that text and notifies listeners.
		setAdvisor(new ExpressionWidgetAdvisorAdapter());
	}

	public void setAdvisor(QExpressionWidget.IExpressionWidgetAdvisor v) {
		validator = v;
		update();
	}

	public void setString(String string, boolean select) {
		editor.setText(string);
		if (select)
			editor.selectAll();
		update();
	}

	public void setString(String string) {
		setString(string, false);
	}

	public String getString() {
		// When an advisor is set, it may rewrite the raw editor text before it is parsed. Without
		// one, the raw text is returned.
		return validator == null ? editor.getText() : validator.advise(editor.getText());
	}

	public void update() {
		super.update();
		// ask the term factory to parse the text, using the context expression for formulas
		term = FormulaUtilities.parseExpression(matrix, getString(), context);
		editor.setToolTipText(validator == null ? null : validator.getValidationMessage(this));
		repaint();

        // let people know
		QExpressionWidget.UpdateListener usHolder[] = notifier.getListenerArray(QExpressionWidget.UpdateListener.class);
		// Listeners are taken from an array copy, so a listener may add or remove listeners during
		// notification.
		for (QExpressionWidget.UpdateListener u : usHolder) {
			u.expressionUpdated(this);
		}
	}

	// XXX i need a real icon
	public void paint(Graphics g) {
		super.paint(g);
		if (isError()) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.red);
			// Draws a 4x4 red cross near the editor's top-right corner. If the editor is at (0,0)
			// and 200 wide, x = 198 and y = 1, and the lines run from (198,1) to (194,5) and from
			// (194,1) to (198,5).
			int x = editor.getLocation().x + editor.getWidth() - 2, y = editor.getLocation().y + 1;
			g2.drawLine(x, y, x - 4, y + 4);
			g2.drawLine(x - 4, y, x, y + 4);
		}
	}

	/**
	 * Only an advisor can flag an error. With no advisor, this is never an error.
	 */
	public boolean isError() {
		if (validator != null)
			if (!validator.isValid(this))
				return true;

		return false;
	}

	public void requestInputFocus() {
		editor.requestFocusInWindow();
	}

	public QTerm getTerm() {
		return term;
	}

	public QExpression getExpression() {
		return context;
	}

	public JComponent getComponent() {
		return this;
	}

	public boolean addListener(IListener u) {
		return notifier.addListener(u);
	}

	public boolean removeListener(IListener u) {
		return notifier.removeListener(u);
	}

	/** the extended editor. */
	public class Editor extends FormulaTextEditor {
		protected KeyEventSnatcher snatcher;

		public Editor(QModelDocumentFrame f) {
			// completes as an expression: matrices, categories, items and functions
			super(f, null, true);

			setTable((QInternalMatrix) ExpressionWidget.this.matrix);

			snatcher = new KeyEventSnatcher(this);

			addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e) {
					activate();
				}
			});
		}

		public void sendEndEdit(TextEditor.Direction direction) {
			// editing ended, all keys it snatches should be unsnatched
			snatcher.unwire();

			// it should also no longer receive caret selection messages
			unlistenToSelectionChanges();
		}

		/**
		 * Wires the snatcher and selection listening at most once. This happens only while the
		 * editor has focus, and active is set after wiring.
		 */
		public void activate() {
			// if you try to typeit won't work and your entire selection will disappear
			if ((!snatcher.active) && hasFocus()) {
				snatcher.wire();
				listenToSelectionChanges();
				snatcher.active = true;
			}
		}

		/**
		 * Every caret move activates the editor and then reparses and notifies listeners through
		 * update().
		 */
		protected void fireCaretUpdate(CaretEvent e) {
			activate();
			super.fireCaretUpdate(e);
			//XXX don't like firing weird notifications on every caret event
			// because it might affect editing UI performance....
			ExpressionWidget.this.update();
		}

		protected class ExpressionCompletionProvider extends FormulaCompletionProvider{
			protected ExpressionCompletionProvider() {
				super();
			}
			/**
			 * Node name matches come first and function name matches follow. The list order is the
			 * order shown.
			 */
			public AutoCompletion[] complete(String token, int position) {
				List<AutoCompletion> matches = CollectionUtilities.createArrayList();

				gatherNodeNameMatches(matches, token, position, false);
				gatherFunctionNameMatches(matches, token, position);

				return matches.toArray(new AutoCompletion[matches.size()]);
			}
		}
	}
}
