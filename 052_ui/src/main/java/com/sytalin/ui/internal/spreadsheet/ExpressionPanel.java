/*
 * Edits a QExpression condition in one of two modes: a selector row with an operation list and one
 * or two value editors, or a single free text editor, switched by two radio actions. Each widget
 * is driven by a SimpleWidgetAction whose command name matches a group of actionDo, actionUpdate
 * and related methods below. Do methods rebuild the expression text, parse it through the matrix
 * and fire the panel's own action; Update methods refresh each widget from the stored expression.
 * The handEdit flag decides which mode is live, and the nested ConditionalParser splits stored
 * text back into left side, operator and values for the selector. At most one editor is current at
 * a time: prepareEditor installs a key dispatcher and selection tracking on it, and removeEditor
 * takes both down.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ConditionBuilderPanel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

public class ExpressionPanel extends PanelWidget<QExpression> {
	/**
	 * Used only by ConditionalParser to note expressions with more arguments than it has slots
	 * for.
	 */
	private static final Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.spreadsheet.ExpressionPanel");
	
	ComboBox<String> operationBox;

    FormulaTextEditor valueField1;
    FormulaTextEditor valueField2;
    FormulaTextEditor expressionEditor;
    
    /**
     * The editor that owns the registered key dispatcher and selection tracking, or null when none
     * is active.
     */
    FormulaTextEditor currentEditor;
    /**
     * Saved by stopEditing so resumeEditing can make the same editor current again.
     */
    FormulaTextEditor lastEditor;
    
    Label andLabel;
    
    ModelFrame modelFrame;
    QInternalMatrix matrix;
    boolean aggressiveLists;
    /** The height of the free text editor alone, 0 for the whole panel */
    int editorHeight;
    /**
     * Read in prepareEditor only, so a change takes effect the next time an editor becomes
     * current.
     */
    boolean trackSelection = true;
    
    /**
     * The panel's value; null when the text was empty or failed to parse.
     */
    protected QExpression expression;
    /**
     * True selects the free text mode, false the selector mode; the actionUpdate methods enable
     * and fill widgets from it.
     */
    private boolean handEdit = false;
    
    /**
     * Created per current editor in prepareEditor and cleared in removeEditor, so a later
     * dispatcher never outlives its editor.
     */
    KeyEventSnatcher snatcher;
    
	public ExpressionPanel(ModelFrame modelFrame,
						   QMatrix matrix) {
		this(null, modelFrame, matrix);
	}

	public ExpressionPanel(AbstractInspectorAction<QExpression> action,
						   ModelFrame modelFrame,
						   QMatrix matrix) {
		this(action, modelFrame, matrix, true);
	}
	
	public ExpressionPanel(AbstractInspectorAction<QExpression> action,
			               ModelFrame modelFrame,
						   QMatrix matrix,
						   boolean aggressiveLists) {
		this(action, modelFrame, matrix, aggressiveLists, 0);
	}

	/**
	 * With a height above 0, the panel is only the free text editor, that many pixels high.
	 */
	public ExpressionPanel(AbstractInspectorAction<QExpression> action,
			               ModelFrame modelFrame,
						   QMatrix matrix,
						   boolean aggressiveLists,
						   int editorHeight) {
		super(action);
		this.editorHeight = editorHeight;
		setName("ExpressionPanel");
		this.modelFrame = modelFrame;
		// The matrix must be a QInternalMatrix, otherwise this cast throws ClassCastException.
		this.matrix = (QInternalMatrix)matrix;
		this.aggressiveLists = aggressiveLists;
		// Runs last because initComponents reads editorHeight, modelFrame and matrix.
		initComponents();
	}
	
	protected void initComponents() {
	    // Compact mode builds only the free text editor and forces handEdit on; operationBox,
	    // valueField1, valueField2 and andLabel stay null in this mode.
	    if (editorHeight > 0) {
	        setLayout(new MigLayout("insets 0, fill"));
	        handEdit = true;
	        // The trailing "!" fixes the height exactly, so an editorHeight of 80 yields the
	        // constraint "h 80!".
	        add(createHandEditPanel(), "growx, pushx, h " + editorHeight + "!");
	        update();
	        return;
	    }
	    setLayout(new MigLayout("insets 0, gapy 6"));
	    
	    // First radio selects the selector mode through actionDoRadio1 and reads its state from
	    // actionUpdateRadio1.
	    SimpleWidgetAction<Boolean> action = new SimpleWidgetAction(Messages.getString("ExpressionPanel1"), //$NON-NLS-1$ 
								  							 "Radio1", //$NON-NLS-1$
								  							 this);  			  	    
	    addAction(action);
	    add(new RadioButton(action), "wrap");
	    
	    JPanel panel1 = createSelectorPanel();
	    add(panel1, "gapbefore 5, pushx, growx, wrap");

	    action = new SimpleWidgetAction(Messages.getString("ExpressionPanel4"), //$NON-NLS-1$
										 "Radio2", //$NON-NLS-1$
										 this);  			  	    
	    addAction(action);
	    add(new RadioButton(action), "wrap");

	    JComponent panel2 = createHandEditPanel();
	    add(panel2, " gapbefore 5, hmin 50, wmin 100, growx, pushx, growy, pushy, wrap");

	    SimpleWidgetAction<Void> buttonAction = new SimpleWidgetAction<Void>(
	    							Messages.getString("ExpressionPanel9"), //$NON-NLS-1$
	    							"InsertFunction",  //$NON-NLS-1$
	    							this);
	    addAction(buttonAction);
		add(new Button(buttonAction), "gapbefore 5");
		
	    // No value has been set yet during construction, so expression is null here and the panel
	    // starts in selector mode.
	    handEdit = (expression != null && !isSimpleLogicalExpression(expression));
	    update();	     
	}

	protected JComponent createHandEditPanel() {
	    SimpleWidgetAction<String> action = new SimpleWidgetAction(
	    					"SetExpression", //$NON-NLS-1$
	    					this);  			  	    
	    addAction(action);
	    expressionEditor = new ExpressionEditor(modelFrame, action);
	    expressionEditor.setName("ConditionalEditor");
	    // Binds the editor to the matrix and adds the font, paren matching and highlighting shared
	    // by all three editors.
	    setup(expressionEditor);
	    
	    // Gaining focus is what makes an editor current; each of the three editors registers the
	    // same kind of listener.
	    expressionEditor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				prepareEditor(expressionEditor);
			}});
	    
	    return new SubxScrollPane(expressionEditor);
	}
	
	protected JPanel createSelectorPanel() {
		// Columns are the operation list, the first value, the "and" label and the second value,
		// the two value columns growing with 3 pixel gaps.
		JPanel panel = new JPanel(new MigLayout("hidemode 0, insets 0", //$NON-NLS-1$
				"[]3[fill,grow]3[]3[fill,grow]")); //$NON-NLS-1$
		SimpleWidgetAction<String> action;
		
		action = new SimpleWidgetAction("SetOperation", this); //$NON-NLS-1$
		addAction(action);
		operationBox = new ComboBox(action, false);
		operationBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(
					JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Hides the "and" label whenever the list is disabled, as in free text mode; when
				// enabled the label keeps its current visibility.
				andLabel.setVisible(operationBox.isEnabled() && andLabel.isVisible());
				if (operationBox.isEnabled()) {
					// A null entry stands for no chosen operation and shows a prompt instead of an
					// empty cell.
					if(value == null) {
						setText(Messages.getString("ExpressionPanel_ChooseAnOperation")); //$NON-NLS-1$
					} else {
						setText((String)value);
					}
				}
				return this;
			}});
		panel.add(operationBox);
		
		action = new SimpleWidgetAction("SetValue1", this); //$NON-NLS-1$
		addAction(action);
	    valueField1 = new ExpressionEditor(modelFrame, action); 
	    valueField1.setName("ValueField1"); //$NON-NLS-1$
	    setup(valueField1);
	    
	    valueField1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				prepareEditor(valueField1);
			}});
	    
		// A bare viewport rather than a scroll pane gives the value editor a bordered single field
		// without scroll bars.
		JViewport view = new JViewport();
	    view.add(valueField1);

		JComponent comp = new JPanel(new BorderLayout());
		comp.setBorder(Settings.getControlBorder());
		comp.add(view, BorderLayout.CENTER);
		panel.add(comp, "wmin 80, growx 50"); //$NON-NLS-1$
		
		andLabel = new Label(Messages.getString("ExpressionPanel0")); //$NON-NLS-1$
		// Stays hidden until an operation containing "between" needs a second value.
		andLabel.setVisible(false);
		panel.add(andLabel);
		
		action = new SimpleWidgetAction("SetValue2", this); //$NON-NLS-1$
		addAction(action);
	    valueField2 = new ExpressionEditor(modelFrame, action); 
	    valueField2.setName("ValueField2"); //$NON-NLS-1$
	    setup(valueField2);

	    valueField2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				prepareEditor(valueField2);
			}});

	    view = new JViewport();
	    view.add(valueField2);
	    
		comp = new JPanel(new BorderLayout());
		comp.setBorder(Settings.getControlBorder());
		comp.add(view, BorderLayout.CENTER);
		panel.add(comp, "wmin 80, growx 50"); //$NON-NLS-1$

		return panel;
	}
	
	protected void setExpression(QExpression expr) {
		expression = expr;
		// handEdit can only be switched on here, never off: once the stored expression is not a
		// simple condition, the panel moves to free text. For example text such as "sum(A1:A3)"
		// has no ":" left side, the parser yields no operator, and handEdit becomes true.
		handEdit = handEdit || (expression != null && !isSimpleLogicalExpression(expression));
		update();
	}
	
	protected void setup( FormulaTextEditor editor ) {
		editor.setTable(matrix);

		editor.setFont(UIDefaults.cEditorFont);
    	
    	new ParenMatcher(editor);
    	FormulaHighlighter highlighter = new FormulaHighlighter(editor, true);
    	highlighter.setFont(UIDefaults.cEditorFont);
	}
	
	protected void prepareEditor(FormulaTextEditor editor) {
		// Returning early keeps the existing dispatcher; otherwise the previous editor is torn
		// down first, so only one dispatcher is registered at a time.
		if (currentEditor == editor) {
			return;
		}
		if (currentEditor != null) {
			removeEditor();
		}
		
		currentEditor = editor;
		if (currentEditor != null) {
			snatcher = new KeyEventSnatcher(currentEditor);
			// The dispatcher is added later on the event queue; the null check skips it when
			// removeEditor ran in between and cleared snatcher.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					if (snatcher != null) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(snatcher);						
					}
				}});
			
			if (trackSelection)
				currentEditor.listenToSelectionChanges();
			currentEditor.requestFocusInWindow();
		}
		update();
	}
	
	protected void removeEditor() {
		// With no current editor this only leaves currentEditor null, so it can be called in any
		// state.
		if (currentEditor != null) {
			currentEditor.unlistenToSelectionChanges();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(snatcher);
			snatcher = null;
		}
		currentEditor = null;
	}
	
	/** The free text editor */
	public FormulaTextEditor getExpressionEditor() {
		return expressionEditor;
	}

	/**
	 * Whether a selection in the grid while an editor has the focus goes into the editor as a
	 * reference (it does by default).
	 */
	public void setTrackSelection(boolean track) {
		trackSelection = track;
	}

	public void stopEditing() {
		// lastEditor becomes null when nothing was current, in which case resumeEditing does
		// nothing.
		lastEditor = currentEditor;
		removeEditor();
	}
	
	public void resumeEditing() {
		if (lastEditor != null) {
			prepareEditor( lastEditor );
		}
	}
	
	// Overridden Methods
	
	@Override
	public QExpression getValue() {
		return expression;
	}
	
	@Override
	public void setValue(QExpression value) {
		// Only a different value resets to selector mode, lets setExpression switch back to free
		// text if needed, and drops the current editor; with no current editor the actionUpdate
		// methods no longer skip any editor, so all of them are rewritten from the new value.
		if (!ObjectUtilities.equals(this.expression, value)) {
			handEdit = false;
			setExpression(value);
			stopEditing();
		}
		update();
	}

    // Actions
	
	public void actionDoRadio1( IWidget<Boolean> widget ) {
		handEdit = false;
		stopEditing();
		// The free text editor's selection tracking is turned off explicitly as well, since the
		// selector mode must not receive grid references there.
		expressionEditor.unlistenToSelectionChanges();
		fireAction();
	}
	
	public void actionUpdateRadio1( SimpleWidgetAction<Boolean> action ) {
		action.setCurrentValue(!handEdit);
	}

	public void actionDoRadio2( IWidget<Boolean> widget ) {
		handEdit = true;
		stopEditing();
		// Focus is requested later on the event queue; the focus listener then makes the free text
		// editor current.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				expressionEditor.requestFocus();
			}
		});
		fireAction();
	}

	public void actionUpdateRadio2( SimpleWidgetAction<Boolean> action ) {
		action.setCurrentValue(handEdit);
	}

	public void actionDoSetOperation(IWidget<String> widget) {
		stopEditing();
		if (!handEdit) {
			String operation = widget.getValue();
			// A null operation is the prompt entry, so nothing is rebuilt until a real choice is
			// made.
			if (operation == null) {
				return;
			}
			// The substring test also matches "not between", so both forms show the second value
			// field.
			if (operation.indexOf("between") >= 0) { //$NON-NLS-1$
				valueField2.setVisible(true);
				andLabel.setVisible(true);
			} else {
				valueField2.setVisible(false);
				andLabel.setVisible(false);			
			}
			rebuildConditional();
		}
	}

	public void actionUpdateSetOperation(SimpleWidgetAction<String> action) {
		action.setEnabled(!handEdit);
		if (!handEdit) {
			if (expression != null) {
				// The operator comes from re-parsing the stored text and translating it into the
				// list's display form; a non-simple expression gives a null operator and hides the
				// second field.
				String op = ConditionBuilderPanel.translateOperator(new ConditionalParser(expression.getExpressionString()).getOperator());
				action.setCurrentValue(op);
				if (op != null && op.indexOf("between") >= 0) { //$NON-NLS-1$
					valueField2.setVisible(true);
					andLabel.setVisible(true);
				} else {
					valueField2.setVisible(false);
					andLabel.setVisible(false);
				}
				action.setCurrentValue(op);
			} else {
				action.setCurrentValue(null);
			}
		} else {
			action.setCurrentValue(null);
		}
	}

	public Collection<String> actionGetOptionsSetOperation() {
		return ConditionBuilderPanel.cOperationOptions;
	}

	private void rebuildConditional() {
		// A selector combination that fails to parse stores a null expression but still fires the
		// action.
		setExpression(parseExpression(getConditionalFromWidgets()));
		fireAction();
	}

	/**
	 * Builds condition text from the selector, trimming both fields. An operation containing
	 * "between" and starting with "not", with fields 1 and 5, gives "not(between(:,1,5))"; any
	 * other operation op with field 10 gives ":" + op + "10"; no operation gives "", which
	 * parseExpression turns into null.
	 */
	private String getConditionalFromWidgets() {
		String operation = ConditionBuilderPanel.getOperation(operationBox.getValue());
		String field1 = valueField1.getText().trim();
		String field2 = valueField2.getText().trim();
		
		StringBuffer expressionBuffer = new StringBuffer();
		if (operation != null) {
			if (operation.indexOf("between") >= 0) { //$NON-NLS-1$
				boolean not = operation.startsWith("not"); //$NON-NLS-1$
				if (not) {
					expressionBuffer.append("not("); //$NON-NLS-1$
				}
				expressionBuffer.append("between(:,"); //$NON-NLS-1$
				expressionBuffer.append(field1);
				expressionBuffer.append(",");	 //$NON-NLS-1$
				expressionBuffer.append(field2);
				expressionBuffer.append(")");				 //$NON-NLS-1$
				if (not) {
					expressionBuffer.append(")"); //$NON-NLS-1$
				}
			} else {
				expressionBuffer.append(":"); //$NON-NLS-1$
				expressionBuffer.append(operation);
				expressionBuffer.append(field1);
			}
		}
		return expressionBuffer.toString();
	}

	public void actionDoSetValue1(IWidget<String> widget) {
		if (!handEdit) {
			rebuildConditional();
		}
	}

	public void actionUpdateSetValue1(SimpleWidgetAction<String> action) {
		String operation = operationBox.getValue();
		// Enabled only in selector mode with an operation chosen.
		action.setEnabled(!handEdit && operation != null);
		// Skipped while this field is current so the stored value never overwrites text the user
		// is typing; a missing first value shows as an empty field.
		if (currentEditor != valueField1) {
			if (!handEdit) {
				if (expression != null) {
					String value1 = new ConditionalParser(expression.getExpressionString()).getFirstValue();
					action.setCurrentValue(value1 == null ? "" : value1); //$NON-NLS-1$
				} else {
					action.setCurrentValue(null);
				}
			} else {
				action.setCurrentValue(null);
			}
		}
	}

	public void actionDoSetValue2(IWidget<String> widget) {
		if (!handEdit) {
			rebuildConditional();
		}
	}

	public void actionUpdateSetValue2(SimpleWidgetAction<String> action) {
		String operation = operationBox.getValue();
		action.setEnabled(!handEdit && operation != null);
		// Same rule as the first field, filled from the parser's second value.
		if (currentEditor != valueField2) {
			if (!handEdit) {
				if (expression != null) {
					String value2 = new ConditionalParser(expression.getExpressionString()).getSecondValue();
					action.setCurrentValue(value2 == null ? "" : value2); //$NON-NLS-1$
				} else {
					action.setCurrentValue(null);
				}
			} else {
				action.setCurrentValue(null);
			}
		}
	}

	public void actionDoSetExpression(IWidget<String> widget) {
		if (handEdit) {
			// Free text is parsed as typed; text that fails to parse leaves the expression null.
			String rhs = widget.getValue();
			setExpression(parseExpression(rhs));
			fireAction();
		}
	}

	public void actionUpdateSetExpression(SimpleWidgetAction<String> action) {
		action.setEnabled(handEdit);
		// Not refreshed while the free text editor is current, for the same reason as the value
		// fields.
		if (currentEditor != expressionEditor) {
			if (handEdit) {
				if (expression != null) {
					action.setCurrentValue(expression.getExpressionString());
				} else {
					action.setCurrentValue(""); //$NON-NLS-1$
				}
			} else {
				action.setCurrentValue(""); //$NON-NLS-1$
			}
		}
	}

	public void actionDoInsertFunction() {
		// Needs a current editor, since the function name is inserted at its selection.
		if (currentEditor != null) {
			FunctionPickerDialog picker = getFunctionPicker();
			picker.setVisible( true );
			if ( picker.getDialogState().result == ReturnState.State.OK ) {
				IFunction function = (IFunction) picker.getDialogState().value;
			
				if ( ( function != null ) ) {
					String functionString = function.getName();
					
					// Prefix functions get "()" and the caret is moved back one place, so a
					// function named SUM becomes "SUM()" with the caret between the parentheses;
					// infix names are inserted bare.
					if ( !function.isInfix() ) {
						functionString += "()"; //$NON-NLS-1$
					}
					
					currentEditor.replaceSelection( functionString );
					if ( !function.isInfix() ) {
						currentEditor.setCaretPosition(currentEditor.getCaretPosition() - 1); 
					}
					currentEditor.requestFocus();
				}
			}
		}
	}
	
	private FunctionPickerDialog getFunctionPicker() {
		// The picker is owned by the enclosing dialog or frame when there is one, otherwise it has
		// no owner.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof JDialog) {
			return new FunctionPickerDialog((JDialog) window);
		} else if (window instanceof JFrame) {
			return new FunctionPickerDialog((JFrame) window);
		}
		return new FunctionPickerDialog((JFrame) null);
	}

	public boolean actionCanInsertFunction() {
		if (currentEditor != null) {
			return true;
		}
		return false;
	}
	
	// Class Methods
	
	private boolean isSimpleLogicalExpression( QExpression expr ) {
		if ( expression != null ) {
			if ( (new ConditionalParser(expression.getExpressionString())).getOperator() != null ) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	private QExpression parseExpression( String expressionString ) {
		QExpression expression = null;
		
		// Null or empty text maps to null without calling the matrix; a RuntimeException from
		// parsing also yields null, so invalid text clears the value.
		if ( expressionString != null && expressionString.length() > 0 ) {
			try {
				expression = matrix.parseExpression(":", expressionString, aggressiveLists, false); //$NON-NLS-1$
			}
			catch( RuntimeException e ) {
				expression = null;
			}
		}
		
		return expression;
	}
	
	/**
	 * Splits condition text into left side, operator and up to two values; every field is null
	 * when the text is not one of the simple forms.
	 */
	private class ConditionalParser {
		String expressionString,
		       operator,
		       lhsValue,
		       firstValue,
		       secondValue;
		
		ConditionalParser( String expression ) {
			expressionString = expression.trim();
			parse();
		}
		
		private void parse() {
		boolean quote = false;

		int i = 0;
		StringBuffer argument = new StringBuffer();
		
		char c;
  		int paren;
  		boolean done, inArgument, inOperator;
  		
		int effectiveExpressionLength = expressionString.length();
		
		// there are four possible forms of conditional expressions
        //    ":<=value"
        //    ":=value1=value2"
        //    "between(:,value1,value2)"
		//	  "not(between(:,value1,value2))"
		    
		if ( expressionString.startsWith("between(") ||  //$NON-NLS-1$
			 expressionString.startsWith("not(between(") ) { //$NON-NLS-1$
			// Parenthesis depth inside the arguments; separators count only at depth 0 and outside
			// quotes.
			paren = 0;
			
			if (expressionString.startsWith("between(")) { //$NON-NLS-1$
				operator = "between"; //$NON-NLS-1$
				// Skips "between(" (8 chars) or "not(between(" (12 chars); the not form also
				// ignores its final ")". Tracing "between(:,1,5)": the first comma stores ":" as
				// the left side, the second stores "1", and the closing parenthesis stores "5" and
				// stops the loop.
				i = 8;
			} else {
				operator = "not between"; //$NON-NLS-1$
				i = 12;
				effectiveExpressionLength--;
			}
			
			done = false;
			while (i < effectiveExpressionLength && !done) {
				c = expressionString.charAt(i);
				
				switch (c) {
					case '"':
					case '\'':
						quote = !quote;
						break;
					
					case '(':
						if (!quote)
							paren++;
						break;
					
					case ')':
						if (!quote) {
							// Only the parenthesis at depth 0 closes the argument list; deeper
							// ones just lower the depth.
							if (paren == 0) {
								if (lhsValue == null) {
									lhsValue = argument.toString();
								} else if (firstValue == null) {
									firstValue = argument.toString();
								} else if (secondValue == null) {
									secondValue = argument.toString();
								} else {
									sLogger.log(Level.cInfo, "Too many arguments"); //$NON-NLS-1$
								}
								argument.setLength(0);
								done = true;
							}
							paren--;
						}
						break;

					case ';':
					case ',':
						if (!quote && paren == 0) {
							if (lhsValue == null ) {
								lhsValue = argument.toString();
							} else if (firstValue == null) {
								firstValue = argument.toString();
							} else if (secondValue == null) {
								secondValue = argument.toString();
							} else {
								sLogger.log(Level.cInfo, "Too many arguments"); //$NON-NLS-1$
							}
							argument.setLength(0);
						}
						break;
				}
				
				// Separators are dropped from the argument text unless quoted or nested; nested
				// parentheses and quote marks are kept.
				if (quote || paren > 0 || (c != ',' && c != ';'))
					argument.append(c);

				i++;
			}

			// Stopping before the end means text follows the closing parenthesis, as in
			// "between(:,1,5)+1", which is not a simple condition, so the operator is dropped.
			if (i < effectiveExpressionLength) {
				operator = null;
			}
		} else {
			// Comparison form. Tracing ":<=10": at "<" the text ":" becomes the left side, "<" and
			// "=" build the operator, "1" stores "<=" as the operator and starts a new argument,
			// and "10" is left for firstValue after the loop.
			inArgument = true;
			inOperator = false;
			while (i < effectiveExpressionLength) {
				c = expressionString.charAt(i);
				
				switch (c) {
					case '<':
					case '>':
					case '=':
						if (!quote && inArgument) {
						    if (lhsValue == null ) {
						    	lhsValue = argument.toString();
						    } else if (firstValue == null) {
						    	// In ":=value1=value2" the second "=" stores "value1" here, and
						    	// the text after it later becomes the second value.
						    	firstValue = argument.toString();
						    } else {
						        sLogger.log(Level.cInfo, "Too many arguments"); //$NON-NLS-1$
						    }
							inArgument = false;
							inOperator = true;
							argument.setLength(0);
						}
						break;

					case '"':
					case '\'':
						// Falls through to default, so a quote right after an operator also ends
						// that operator.
						quote = !quote;
					
					default:
						if (!inArgument && inOperator) {
							operator = argument.toString();
							argument.setLength(0);
							inArgument = true;
							inOperator = false;
						}
						break;
				}

				argument.append(c);
				i++;
			}

			// The text left at the end is a value if an argument was being read, or the operator
			// if the string ended inside one.
			if (inArgument) {
				if (firstValue == null ) {
					firstValue = argument.toString();
				} else if (secondValue == null ) {
					secondValue = argument.toString();
				}
			} else if (inOperator) {
				operator = argument.toString();
			}
		}
		
		// Results are kept only when an operator was found and the left side is exactly ":";
		// "A1>3" has left side "A1" and is cleared.
		if (operator == null || lhsValue == null || !":".equals(lhsValue)) { //$NON-NLS-1$
			operator = null;
			lhsValue = null;
			firstValue = null;
			secondValue = null;
		}
	}
		
		public String getOperator() {
			return operator;
		}
		
		public String getFirstValue() {
			return firstValue;
		}
		
		public String getSecondValue() {
			return secondValue;
		}
	}

    /**
     * Blocks the superclass document callbacks while setValue writes text, so insertUpdate and
     * removeUpdate caused by that write are not passed on to FormulaTextEditor.
     */
    public static class ExpressionEditor extends FormulaTextEditor {
    	
    	protected boolean updating;
    	
		public ExpressionEditor(QModelDocumentFrame frame,
				AbstractInspectorAction<String> action) {
			super(frame, action);
			updating = false;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			if (!updating) {
				super.insertUpdate(e);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (!updating) {
				super.removeUpdate(e);
			}
		}

    	@Override
		public void setValue(String value) {
    		updating = true;
    		// The finally block clears the flag even when the write throws, so later edits are
    		// still passed on.
    		try {
    			super.setValue(value);
    		} finally {
    			updating = false;
    		}
    	}
    }
}
