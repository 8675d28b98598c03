/*
 * Shows a formula expression in an editable text field, parsing typed text against a matrix and
 * keeping one parsed expression as the widget's value. Committed editor text goes through the
 * editor's value action to setExpressionString, which parses it with the current list and type
 * settings and stores the result via setExpression. setExpression moves the expression listener
 * from the old expression to the new one, and every event from the stored expression defers
 * update. A click or key press starts editing; end-edit, cancel or removal from the hierarchy ends
 * it, and a cancel re-parses the text saved when editing began.
 */
package com.sytalin.ui.iapi.spreadsheet;

import static com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationLevel.ERROR;
import static com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationLevel.OK;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.widgets.DrivenCaret;
import com.sytalin.ui.internal.spreadsheet.FormulaTextEditor;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationLevel;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationResult;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationRule;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.editors.TextEditor;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Caret;

import net.miginfocom.swing.MigLayout;

public class ExpressionWidgetNew extends PanelWidget<QExpression> implements IEditor
{
	/**
	 * Passes only a non-null expression that reports itself active; a widget holding no
	 * expression, such as after a failed parse, gets an error level.
	 */
	private static final ValidationRule<QExpression> DEFAULT_VALIDATOR = (t) -> t != null && t.isActive() ? new ValidationResult(ValidationLevel.OK) : new ValidationResult(ValidationLevel.ERROR);

	/**
	 * Each callback defers update through AfterChange as an insignificant change instead of
	 * running it inside the expression's notification.
	 */
	protected QExpression.Listener expressionListener = new QExpression.Listener()
	{
		@Override
		public void expressionDidInvalidate(QExpression sender)
		{
			AfterChange.postInsignificantChange(ExpressionWidgetNew.this::update);
		}

		@Override
		public void expressionDidRevalidate(QExpression sender)
		{
			AfterChange.postInsignificantChange(ExpressionWidgetNew.this::update);
		}

		@Override
		public void expressionChanged(QExpression expression)
		{
			AfterChange.postInsignificantChange(ExpressionWidgetNew.this::update);
		}

		@Override
		public void expressionValueChanged(QExpression sender, XRange range)
		{
			AfterChange.postInsignificantChange(ExpressionWidgetNew.this::update);
		}
	};

	protected Editor editor;
	private WidgetValidator<QExpression> validationIcon;
	/**
	 * Used only when the widget was built validated; setValidator leaves it unchanged otherwise.
	 */
	protected ValidationRule<QExpression> validator = DEFAULT_VALIDATOR;
	protected QModelDocumentFrame frame;
	/**
	 * A null matrix passed to the constructor is replaced by the model's dummy table, so parsing
	 * and the editor have a table to work against.
	 */
	protected QMatrix matrix;
	protected QExpression expression;

	protected boolean aggressiveLists = true;
	protected FunctionParameterType desiredType = FunctionParameterType.cValue;

	/**
	 * True between startEditing and endEditing; the editor's DrivenCaret and prompt painting also
	 * read it.
	 */
	protected boolean editing = false;
	/**
	 * Editor text captured when editing starts; a cancel re-parses it to bring back the earlier
	 * expression.
	 */
	private String originalText;
	
	private Runnable startEditingCallback;
	private Consumer<Boolean> endEditingCallback;

	// Handle mouse clicks and key presses to initiate editing.
	private BeginEditListener editListener = new BeginEditListener();

	/**
	 * Creates and initializes a validated expression widget.
	 */
	public ExpressionWidgetNew(QModelDocumentFrame frame, QMatrix matrix, AbstractInspectorAction<QExpression> action)
	{
		this(frame, matrix, action, true);
	}

	public ExpressionWidgetNew(QModelDocumentFrame frame, QMatrix matrix, AbstractInspectorAction<QExpression> action, boolean validated)
	{
		super(action);
		this.matrix = matrix;
		if (matrix == null) this.matrix = ((QInternalModel)frame.getModel()).getDummyTable();
		this.frame = frame;

		setLayout(new MigLayout("insets 0"));

		// The editor reads its text from getExpressionString and writes committed text back
		// through setExpressionString, so its value passes through the parsed expression.
		ValueAction<String> editorAction = new ValueAction<>(this::getExpressionString, this::setExpressionString);
		editor = new Editor(frame, editorAction);
		editor.setSelectedTextColor(UIManager.getColor("FormulaTextEditor.selectionForeground"));

		new ParenMatcher(editor);

		// Passing null makes the editor inherit the traversal keys from its parent instead of
		// using its own text-component sets.
		editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		editor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

		// With no horizontal bar and the editor tracking viewport width, long formulas stay within
		// the widget's width.
		JScrollPane scrollPane = new JScrollPane(editor,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		add(scrollPane, "push, grow");

		if (validated)
		{
			validationIcon = new WidgetValidator<>(this, validator);
			add(validationIcon, "gapbefore 2, gaptop 4, ay top");
			// Registered as an updatable, so the icon re-runs the validation rule each time update
			// runs.
			addUpdatable(() -> validationIcon.updateValidation(this));
		}

		editor.addListener(new TextEditor.ListenerAdapter()
		{
			@Override
			public void cancelEdit(TextEditor editor)
			{
				// An editor cancel reverts to the text saved at startEditing.
				ExpressionWidgetNew.this.endEditing(true);
			}
		});

		// Without these listeners a first click or key press in the editor would not enter editing
		// mode.
		editListener.add();

		// Runs update once so the widget reflects its empty starting state.
		update();
	}
	
	public ExpressionWidgetNew setValidator(ValidationRule<QExpression> validator)
	{
		// For a widget built without validation the rule is ignored and the field keeps its
		// default.
		if (validationIcon != null)
		{
			// Null restores the default active-expression rule.
			this.validator = validator == null ? DEFAULT_VALIDATOR : validator;
			validationIcon.setValidationRule(this.validator);
		}
		return this;
	}
	
	public void setEditingCallbacks(Runnable onStartEditing, Consumer<Boolean> onEndEditing)
	{
		this.startEditingCallback = onStartEditing;
		this.endEditingCallback = onEndEditing;
	}

	public ExpressionWidgetNew setListAreAggressive(boolean aggressive)
	{
		aggressiveLists = aggressive;
		// Force destructive re-parse with new aggressiveLists setting.
		if (expression != null)
		{
			// Re-parse through parseExpression so desiredType is kept and a parse failure gives null.
			setExpression(parseExpression(getExpressionString()));
		}
		return this;
	}

	public ExpressionWidgetNew setDesiredType(FunctionParameterType type)
	{
		desiredType = type;

		// Force re-parse with new desiredType of existing expression string.
		if (expression != null)
		{
			setExpression(parseExpression(getExpressionString()));
		}
		return this;
	}

	
	public void setPrompt(String prompt)
	{
		editor.setPrompt( prompt );
	}

	
	public void setExpressionString(String value)
	{
		setExpression(parseExpression(value));
		// Empty or unparseable text stores null rather than throwing, and the action is fired in
		// either case.
		fireAction();
	}


	/**
	 * Returns null for null or empty text without calling the parser, and also when parsing throws
	 * any RuntimeException, so callers see invalid input as no expression.
	 */
	private QExpression parseExpression(String expressionString)
	{
		QInternalExpression newExpression = null;
		if (expressionString != null && expressionString.length() > 0)
			try
			{
				// The result is cast to Expression to apply desiredType; a ClassCastException
				// there is a RuntimeException and is caught below as null.
				newExpression = ((QInternalMatrix)matrix).parseExpression(":", expressionString, aggressiveLists, false);
				((Expression)newExpression).setDesiredType(desiredType);
			}
			catch (RuntimeException e)
			{
				newExpression = null;
			}
		return newExpression;
	}


	public String getExpressionString()
	{
		// Gives an empty string when no expression is held, so a failed parse shows as empty text.
		if (expression != null) return expression.getExpressionString();

		return "";
	}


	public FormulaTextEditor getEditor()
	{
		return editor;
	}


	@Override
	public QExpression getValue()
	{
		return expression;
	}


	@Override
	public void setValue(QExpression value)
	{
		setExpression(value);
		// Unlike setExpression alone, this also refreshes the widget.
		update();
	}


	/**
	 * Detaches the listener from the previous expression before attaching it to the new one; a
	 * null value only detaches.
	 */
	protected void setExpression(QExpression value)
	{
		if (expression != null)
		{
			expression.removeListener(WeakReferenceListener.create(expressionListener));
		}

		expression = value;

		if (expression != null)
		{
			expression.addListener(WeakReferenceListener.create(expressionListener));
		}
	}


	protected String getString()
	{
		return editor == null ? "" : editor.getText();
	}




	/**
	 * The original text is captured before selectAll, so a cancel restores the text from before
	 * the user's first keystroke.
	 */
	public void startEditing()
	{
		editing = true;
		editor.startEditing();
		originalText = editor.getText();
		editor.selectAll();
		if (startEditingCallback != null)
			startEditingCallback.run();
		
		Caret caret = editor.getCaret();
		if (caret instanceof DrivenCaret)
		{
			// Deferred with invokeLater so the caret re-reads the editing flag after the current
			// event finishes.
			SwingUtilities.invokeLater(() -> ((DrivenCaret)caret).updateVisibility());
		}
	}


	public void endEditing(boolean cancel)
	{
		// The flag guard makes repeated calls, such as removeNotify after a cancel, do nothing.
		if (editing)
		{
			editing = false;

			// Cancel re-parses the saved text; stop keeps the current expression, and
			// editor.endEditing fires the action in both cases.
			if (cancel) setExpression(parseExpression(originalText));

			editor.endEditing();

			if (endEditingCallback != null)
				endEditingCallback.accept(cancel);

			Caret caret = editor.getCaret();
			if (caret instanceof DrivenCaret)
			{
				SwingUtilities.invokeLater(() -> ((DrivenCaret)caret).updateVisibility());
			}
		}
	}


	@Override
	public void cancelEditing()
	{
		endEditing(true);
	}


	@Override
	public void stopEditing()
	{
		endEditing(false);
	}


	@Override
	public void removeNotify()
	{
		// Cancelling before removal takes down the auto-complete harness and selection listener
		// and reverts the text.
		if (editing)
		{
			cancelEditing();
		}
		super.removeNotify();
	}




	/**
	 * FormulaTextEditor bound to the widget's matrix, whose caret follows the widget's editing
	 * flag and which forwards end-edit to the widget.
	 */
	public class Editor extends FormulaTextEditor
	{
		protected boolean updating;

		public Editor(QModelDocumentFrame frame, AbstractInspectorAction<String> action)
		{
			super(frame, action, true);
			setTable((QInternalMatrix)matrix);

			setCaret(new DrivenCaret(() -> editing));

			setBorder(UIManager.getBorder("TextField.border"));
		}


		@Override
		public void sendEndEdit(Direction direction)
		{
			// Every end-edit direction commits rather than cancels.
			ExpressionWidgetNew.this.endEditing(false);
		}


		/**
		 * Called when a ExpressionWidget should actually start editing.
		 */
		public void startEditing()
		{
			// Allow auto-complete popup while editing.
			installAutoCompleteHarness();

			// Listen for selection changes.
			listenToSelectionChanges();
		}


		/**
		 * Called when a ExpressionWidget should actually stop editing.
		 */
		public void endEditing()
		{
			uninstallAutoCompleteHarness();
			unlistenToSelectionChanges();

			ExpressionWidgetNew.this.fireAction();
		}


		@Override
		protected void fireCaretUpdate(CaretEvent e)
		{
			super.fireCaretUpdate(e);
			// Every caret move also fires the widget's action.
			ExpressionWidgetNew.this.fireAction();
		}


		/**
		 * Expressions should not have scrolling text; always fit in view.
		 */
		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}


		/**
		 * Will come from document while we're setting texts.
		 */
		@Override
		public void insertUpdate(DocumentEvent e)
		{
			// Skipped while setValue replaces the text, so programmatic updates bypass the
			// editor's edit handling.
			if (!updating)
				super.insertUpdate(e);
		}


		/**
		 * Will come from document while we're setting texts.
		 */
		@Override
		public void removeUpdate(DocumentEvent e)
		{
			if (!updating)
				super.removeUpdate(e);
		}


		/*
		 * Disable the document listeners while we set values.
		 */
		@Override
		public void setValue(String value)
		{
			// The finally block resets the flag even if super.setValue throws; otherwise insert
			// and remove events would stay suppressed.
			updating = true;
			try
			{
				super.setValue(value);
			}
			finally
			{
				updating = false;
			}
		}


		@Override
		protected boolean shouldPaintPrompt()
		{
			// The prompt shows only when the editor is enabled, empty and not being edited.
			return isEnabled() && (getText() == null || getText().length() == 0) && !editing;
		}
	}




	/**
	 * Starts editing on the first mouse click or key press; while already editing both are
	 * ignored, and typed or released keys do nothing.
	 */
	private class BeginEditListener extends MouseAdapter implements KeyListener
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (!editing)
				startEditing();
		}


		@Override
		public void keyTyped(KeyEvent e)
		{}


		@Override
		public void keyPressed(KeyEvent e)
		{
			// keyPressed, unlike keyTyped, fires for non-character keys too, so any key starts
			// editing.
			if (!editing)
				startEditing();
		}


		@Override
		public void keyReleased(KeyEvent e)
		{}


		public void add()
		{
			editor.addMouseListener(this);
			editor.addKeyListener(this);
		}
	}
}
