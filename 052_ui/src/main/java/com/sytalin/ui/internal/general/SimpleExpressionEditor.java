/*
 * A panel widget whose value is a QExpression parsed from text typed into a formula editor, always
 * against the table and left-hand side given at construction. initComponents registers two
 * actions, "SetExpression" (handed to the editor) and "InsertFunction" (behind a button), and the
 * action* methods carry those names. Committing text parses it into the expression field and fires
 * the widget's action, while setValue stores an expression without firing. update() runs after the
 * widget is built, whenever the editor gains focus and after setValue, and
 * actionUpdateSetExpression writes the stored expression's string, or an empty string, into the
 * set action.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.FormulaHighlighter;
import com.sytalin.ui.internal.spreadsheet.FormulaTextEditor;
import com.sytalin.ui.internal.spreadsheet.FunctionPickerDialog;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/** 
 * The SimpleExpressionEditor is used to enter a single expression or formula for some context.
 * The context is defined by the target table and range in which the formula or expression is parsed.
 * The value of the SimpleExpressionEditor is the parsed QExpression.
 * 
 */
public class SimpleExpressionEditor extends PanelWidget<QExpression> implements SubxLayoutConstants {

    /**
     * Editor built in initComponents; it stays null until then, which is what
     * actionCanInsertFunction tests.
     */
    FormulaTextEditor expressionEditor;
    /**
     * Left-hand side passed with every parse, so the same text can give a different expression for
     * a different target.
     */
    String leftHandSide;
    /**
     * Must be a QInternalMatrix at run time, because setup and parseExpression both cast it.
     */
    QMatrix table;
    
    /**
     * These initial values are always overwritten by the constructors; the four-argument
     * constructor passes true and false.
     */
    boolean aggressiveLists = true;
    boolean forceTables = true;
    
    /**
     * Document frame handed to the FormulaTextEditor.
     */
    final QModelDocumentFrame frame;

    /**
     * Holds null when the committed text was empty or failed to parse.
     */
    protected QExpression expression;

    /**
     * Constructor
     * @param table the target table for test evaluations
     * @param leftHandSide the range for test evaluations.
     */
    public SimpleExpressionEditor(final QModelDocumentFrame frame,
                                  AbstractInspectorAction<QExpression> sizeInspectorAction, 
                                  QMatrix table, String leftHandSide) {
        // Delegates with aggressiveLists true and forceTables false, so forceTables ends up false
        // here despite the field initializer.
        this(frame, sizeInspectorAction, table, leftHandSide, true, false);
    }
    
    
    public SimpleExpressionEditor(final QModelDocumentFrame frame,
            AbstractInspectorAction<QExpression> sizeInspectorAction, 
            QMatrix table, 
            String leftHandSide, 
            boolean aggressiveLists, 
            boolean forceTables) {
        super(sizeInspectorAction);
        this.table = table;
        this.leftHandSide = leftHandSide;
        this.frame = frame;
        this.aggressiveLists = aggressiveLists;
        this.forceTables = forceTables;
        // Runs last because setup reads table and the editor constructor reads frame, so both must
        // already be assigned.
        initComponents();
    }

    /**
     * Build up the widget.
     */
    private void initComponents(){
        setLayout(new MigLayout("insets 0, gapy 6")); //$NON-NLS-1$

        // The set action has to exist before the editor, since the editor is constructed with it.
        SimpleWidgetAction<String> setAction = new SimpleWidgetAction<String>("SetExpression", this); //$NON-NLS-1$
        addAction(setAction);
        expressionEditor = new FormulaTextEditor(frame, setAction);
        setup(expressionEditor);
        // Refreshes the actions every time the editor regains focus.
        expressionEditor.addFocusListener(new FocusAdapter () {
        public @Override void focusGained(FocusEvent evt) {
            update();
        }
        });
        SubxScrollPane scroller = new SubxScrollPane(expressionEditor);
        scroller.setPreferredSize(new Dimension(300,100));
        // The scroller grows and takes the spare space; "wrap" sends the button onto its own row
        // below.
        add(scroller, "grow, push, wrap"); //$NON-NLS-1$
        SimpleWidgetAction<Void> insertAction = new SimpleWidgetAction<Void>(Messages.getString("SimpleExpressionEditor2"), "InsertFunction", this); //$NON-NLS-1$ //$NON-NLS-2$ 
        addAction(insertAction);
        add(new Button(insertAction), "wrap"); //$NON-NLS-1$
        // Called once all actions are registered, so the first refresh covers both of them.
        update();
    }
    
    protected void setup(FormulaTextEditor editor){
        
        // Throws ClassCastException if the table is not a QInternalMatrix.
        editor.setTable((QInternalMatrix) table);
        editor.setFont(UIDefaults.cEditorFont);
        // Built only for its effect on the editor; no reference to it is kept.
        new ParenMatcher(editor);
        FormulaHighlighter highlighter = new FormulaHighlighter(editor, true);
        highlighter.setFont(UIDefaults.cEditorFont);
    }

    // For our value we really want to return a QExpression here, not a QMatrix.
    
    public @Override QExpression getValue() {
        return this.expression;
    }
    
    /**
     * Unlike actionDoSetExpression, storing a value here does not fire the widget's action.
     */
    public @Override void setValue(QExpression value) {
        this.expression = value;
        update();
    }

    /** Invoke from the editor to push an action down the pipe. */
    public void actionDoSetExpression(IWidget<String> source) {
        String expressionString = source.getValue();
        // An empty string or one that fails to parse leaves expression null, and the action below
        // is fired anyway.
        expression = parseExpression(expressionString);
        fireAction();
    }
    
    public void actionUpdateSetExpression(SimpleWidgetAction<String> action) {
        if ( expression != null ) {
            action.setCurrentValue(expression.getExpressionString());
        } else {
            // With no expression the editor is shown empty.
            action.setCurrentValue(""); //$NON-NLS-1$
        }
    }
    
    /** Invoked from the insert function button. */
    public void actionDoInsertFunction() {
        FunctionPickerDialog dialog = getFunctionPicker();
        dialog.setVisible(true);
        // Any result other than OK, such as a cancel, leaves the text untouched.
        if (dialog.getDialogState().result == ReturnState.State.OK) {
            IFunction function = (IFunction)dialog.getDialogState().value;
            if (function != null) {
                String fname = function.getName();
                if (!function.isInfix()) fname += "()"; //$NON-NLS-1$
                // For a non-infix function named SUM this replaces the selection with "SUM()"; an
                // infix name goes in with no parentheses.
                expressionEditor.replaceSelection(fname);
                // If it's a function then we bump the caret back before the ).
                if (!function.isInfix()) expressionEditor.setCaretPosition(expressionEditor.getCaretPosition() - 1);
                expressionEditor.requestFocus();
            }
        }
    }

    /**
     * Gives the picker the enclosing dialog or frame as owner so it stacks above it; if neither
     * encloses the widget, the owner is null.
     */
    private FunctionPickerDialog getFunctionPicker() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window instanceof JDialog) return new FunctionPickerDialog((JDialog)window);
        if (window instanceof JFrame) return new FunctionPickerDialog((JFrame)window);
        else return new FunctionPickerDialog((JFrame)null); 
    }
    
    public boolean actionCanInsertFunction() {
        if(expressionEditor != null){
            return true;
        } else {
            return false;
        }
    }

    private QExpression parseExpression(String exp) {
        QExpression result = null;
        // Null or empty text returns null without calling the parser.
        if ( exp != null && exp.length()>0) {
            try  {
                // Any RuntimeException from the parser is swallowed and reported as a null
                // expression.
                result = ((QInternalMatrix)table).parseExpression(leftHandSide, exp,aggressiveLists,forceTables);
            } catch ( RuntimeException ex ) {
                result = null;
            }
        }
        return result;
    }
 
}
