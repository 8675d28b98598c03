/*
 * Edits a conditional expression on the active cell, written ':', through an operator combo box
 * and one or two formula editors. User edits flow from each widget action's performAction into
 * setOperation, setValue1 or setValue2. Each of these rebuilds the expression text from all
 * widgets, parses it through the matrix into the stored QExpression and fires the panel's action.
 * The reverse path runs through the update methods, which decode the stored expression with
 * ConditionalParser and push the operator and values back into the widgets. At most one editor at
 * a time carries the autocomplete harness and selection listening, and stopEditing and
 * resumeEditing remove and restore it.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.plaf.SubxBorderFactory;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;

public class ConditionalExpressionPanel extends PanelWidget<QExpression> {

    private static final Logger logger = StaticLoggerFactory.getLogger(ConditionalExpressionPanel.class);
    /**
     * Eight localized operator labels whose order is fixed: between, not between, =, <>, >, >=, <,
     * <=. translateOperator and getOperation both index into this order.
     */
    private static final List<String> OPERATION_OPTIONS = Arrays.asList(
            Messages.getString("ExpressionPanel51"),
            Messages.getString("ExpressionPanel52"),
            Messages.getString("ExpressionPanel53"),
            Messages.getString("ExpressionPanel54"),
            Messages.getString("ExpressionPanel55"),
            Messages.getString("ExpressionPanel56"),
            Messages.getString("ExpressionPanel57"),
            Messages.getString("ExpressionPanel58"));
    ComboBox<String> operationBox;
    FormulaTextEditor valueField1;
    FormulaTextEditor valueField2;
    /**
     * Editor that currently has the autocomplete harness and, when trackSelection is set,
     * selection listening installed; null when no editor has them.
     */
    FormulaTextEditor currentEditor;
    /**
     * Editor that was current at the last stopEditing call, reinstated by resumeEditing.
     */
    FormulaTextEditor lastEditor;
    /**
     * Panel holding the viewport of valueField2; it is shown and hidden together with that field
     * and andLabel.
     */
    JComponent valueField2Parent;
    Label andLabel;
    ModelFrame modelFrame;
    QInternalMatrix matrix;
    /**
     * Passed through to matrix.parseExpression whenever the conditional text is parsed.
     */
    boolean aggressiveLists;
    /**
     * Read only in prepareEditor, so a change takes effect for the next editor prepared, not the
     * one already current.
     */
    boolean trackSelection = true;

    protected QExpression expression;

    public ConditionalExpressionPanel(AbstractInspectorAction<QExpression> action, ModelFrame modelFrame, QMatrix matrix,
                           boolean aggressiveLists) {
        super(action);
        setName("ExpressionPanel");
        this.modelFrame = modelFrame;
        // The cast requires every matrix passed in to be a QInternalMatrix, otherwise a
        // ClassCastException is thrown here.
        this.matrix = (QInternalMatrix) matrix;
        this.aggressiveLists = aggressiveLists;
        // Must run after the fields above are assigned, because setup hands matrix to each editor
        // and the editors are built with modelFrame.
        initComponents();
    }

    public JComponent getOperationBox() {
        return operationBox;
    }


    protected void initComponents() {
        setLayout(new MigLayout("insets 0, gapy 6"));

        add(createSelectorPanel(), "pushx, growx, wrap");

        // Brings the new widgets in line with the current expression, which is still null at
        // construction.
        update();
    }

    protected JPanel createSelectorPanel() {
        // Two columns: the operator box and andLabel on the left, and the value editors in a
        // growing right column 8 pixels away.
        JPanel panel = new JPanel(new MigLayout("hidemode 0, insets 0", "[]8[fill,grow]"));
        /*
         * Operator panel
         */
        // operation combo box
        AbstractWidgetAction<String> action = new AbstractWidgetAction<String>() {
            // Choosing an entry rebuilds the whole expression from all widgets through
            // setOperation.
            protected void performAction(IWidget<String> widget) {
                setOperation(widget.getValue());
            }

            @Override
            protected void updateAction() {
                super.updateAction();
                // Selects the entry that matches the stored expression's operator and shows or
                // hides the second value row.
                updateOperation(this);
            }
        };
        action.setCurrentOptions(OPERATION_OPTIONS);
        operationBox = new ComboBox<>(action, false);
        // Shows a prompt when no operation is chosen; while the box is disabled, the text is left
        // as the default renderer set it.
        operationBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // This only ever turns andLabel off, never on: it hides the label whenever the box
                // is disabled.
                andLabel.setVisible(operationBox.isEnabled() && andLabel.isVisible());
                if (operationBox.isEnabled()) {
                    if (value == null) {
                        setText(Messages.getString("ExpressionPanel_ChooseAnOperation"));
                    } else
                        setText((String) value);
                }
                return this;
            }
        });
        panel.add(operationBox);
        /*
         * Value expressions
         */
        // first value expression
        action = new AbstractWidgetAction<String>() {
            protected void performAction(IWidget<String> widget) {
                setValue1(widget.getValue());
            }

            @Override
            protected void updateAction() {
                super.updateAction();
                updateValue1(this);
            }
        };
        // The action's performAction rebuilds the expression on each edit, and its update path
        // refills the text from the parsed expression.
        valueField1 = new ExpressionPanel.ExpressionEditor(modelFrame, action);
        valueField1.setName("ValueField1");
        setup(valueField1);
        // Gaining focus moves the autocomplete harness and selection listening onto this editor.
        valueField1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                prepareEditor(valueField1);
            }
        });
        // The viewport is made non-focusable so focus traversal skips it and lands on the editor
        // it shows.
        JViewport view = new JViewport();
        view.setFocusable(false);
        view.add(valueField1);
        JComponent comp = new JPanel(new BorderLayout());
        comp.add(view, BorderLayout.CENTER);
        panel.add(comp, "wrap");

        // Starts hidden; setOperation and updateOperation show it only when the selected label
        // contains between.
        andLabel = new Label(Messages.getString("ExpressionPanel0"));
        andLabel.setVisible(false);
        andLabel.setFocusable(false);
        // gapbefore push right-aligns the label in the left column, beside the second editor.
        panel.add(andLabel, "gapbefore push, gapafter 3");

        // Second bound, used only by the between operations.
        action = new AbstractWidgetAction<String>() {
            protected void performAction(IWidget<String> widget) {
                setValue2(widget.getValue());
            }

            @Override
            protected void updateAction() {
                updateValue2(this);
            }
        };
        valueField2 = new ExpressionPanel.ExpressionEditor(modelFrame, action);
        valueField2.setName("ValueField2");
        setup(valueField2);
        valueField2.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                prepareEditor(valueField2);
            }
        });
        view = new JViewport();
        view.setFocusable(false);
        view.add(valueField2);
        valueField2Parent = new JPanel(new BorderLayout());
        valueField2Parent.add(view, BorderLayout.CENTER);
        panel.add(valueField2Parent, "hmin 22");

        Border border;
        // On macOS the library's field border is used, elsewhere the look and feel's text field
        // border; the one border object is set on both editors.
        if (Platform.isOSX()) {
            border = SubxBorderFactory.createFieldBorder(true);
        } else {
            border = UIManager.getBorder("TextField.border");
        }
        valueField1.setBorder(border);
        valueField2.setBorder(border);

        return panel;
    }

    /**
     * Stores the expression and refreshes the widgets without firing; rebuildConditional calls
     * fireAction itself afterwards.
     */
    protected void setExpression(QExpression expr) {
        this.expression = expr;
        update();
    }

    protected void setup(FormulaTextEditor editor) {
        editor.setTable(matrix);
        editor.setFont(FontDefaults.getDefaultCodeFont());

        // Constructing the matcher and the highlighter attaches them to the editor; this code
        // keeps no reference to either.
        new ParenMatcher(editor);

        FormulaHighlighter highlighter = new FormulaHighlighter(editor, true);
        highlighter.setFont(FontDefaults.getDefaultCodeFont());

        // A null set makes the editor inherit its focus traversal keys from its parent instead of
        // keeping its own.
        editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        editor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

    }

    /**
     * Returns early when the editor is already current, so repeated focus events neither reinstall
     * the harness nor refresh again.
     */
    protected void prepareEditor(FormulaTextEditor editor) {
        if (this.currentEditor == editor)
            return;
        // The harness is removed from the previous editor first, so at most one editor holds it.
        if (this.currentEditor != null)
            removeEditor();
        this.currentEditor = editor;
        if (this.currentEditor != null) {
            if (trackSelection)
                this.currentEditor.listenToSelectionChanges();
            this.currentEditor.installAutoCompleteHarness();
            // currentEditor is assigned before focus is requested, so a focusGained call that this
            // triggers hits the early return above.
            this.currentEditor.requestFocusInWindow();
        }

        // updateValue1 and updateValue2 skip the text of the current editor, so this refresh
        // leaves what the user is typing in place.
        update();
    }

    protected void removeEditor() {
        if (this.currentEditor != null) {
            this.currentEditor.unlistenToSelectionChanges();
            this.currentEditor.uninstallAutoCompleteHarness();
        }
        this.currentEditor = null;
    }

    /**
     * Remembers the editor for resumeEditing. A second call in a row sets lastEditor to null,
     * because currentEditor is already null by then.
     */
    public void stopEditing() {
        this.lastEditor = this.currentEditor;
        removeEditor();
    }

    /**
     * Does nothing unless an earlier stopEditing found an active editor.
     */
    public void resumeEditing() {
        if (lastEditor != null)
            prepareEditor(lastEditor);
    }

    public QExpression getValue() {
        return expression;
    }

    public void setValue(QExpression value) {
        // Objects.equals treats two nulls as equal, so null over null only refreshes. A changed
        // value is stored and editing stops, so both editors can take the new text.
        if (!(Objects.equals(expression, value))) {
            setExpression(value);
            stopEditing();
        }
        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null checks cover calls made before createSelectorPanel has built the widgets.
        if (operationBox != null)
            operationBox.setEnabled(enabled);
        // Disabling turns the editors off directly. Enabling leaves them to update, where
        // updateValue1 and updateValue2 enable them only when an operation is selected.
        if (!enabled) {
            if (valueField1 != null)
                valueField1.setEnabled(enabled);
            if (valueField2 != null)
                valueField2.setEnabled(enabled);
        } else
            update();
    }

    /**
     * Drops the editor harness and notifies listeners without rebuilding the expression from the
     * widgets.
     */
    public void doQuickEdit() {
        stopEditing();
        fireAction();
    }


    public void setOperation(String operation) {
        // Stopping editing first lets the refresh in rebuildConditional write into both editors. A
        // null selection returns before rebuilding, so the stored expression is kept.
        stopEditing();
        if (operation == null)
            return;

        // Any label containing between shows the second editor, its panel and andLabel; every
        // other label hides them.
        if (operation.indexOf("between") >= 0) {
            valueField2.setVisible(true);
            valueField2Parent.setVisible(true);
            andLabel.setVisible(true);
        } else {
            valueField2.setVisible(false);
            valueField2Parent.setVisible(false);
            andLabel.setVisible(false);
        }

        rebuildConditional();
    }

    /**
     * Maps an operator as returned by ConditionalParser to its label. For example, '>=' gives
     * OPERATION_OPTIONS.get(5); null or an unknown operator gives null.
     */
    public static String translateOperator(String operator) {
        if (operator == null)
            return null;
        switch(operator)
        {
            case "between": return OPERATION_OPTIONS.get(0);
            case "not between": return OPERATION_OPTIONS.get(1);
            case "=": return OPERATION_OPTIONS.get(2);
            case "<>": return OPERATION_OPTIONS.get(3);
            case ">": return OPERATION_OPTIONS.get(4);
            case ">=": return OPERATION_OPTIONS.get(5);
            case "<": return OPERATION_OPTIONS.get(6);
            case "<=": return OPERATION_OPTIONS.get(7);
            default: return null;
        }
    }

    /**
     * Inverse of translateOperator for the comparison labels, so the label at index 4 gives '>'.
     * The two between labels come back unchanged, and getConditionalFromWidgets tests them for
     * between and a leading not. Null or an unknown selection gives null.
     */
    public static String getOperation(String selection) {
        String operator = null;
        if (selection != null) {
            if (OPERATION_OPTIONS.get(0).equals(selection) ||
                    OPERATION_OPTIONS.get(1).equals(selection)) {
                operator = selection;
            } else if (OPERATION_OPTIONS.get(2).equals(selection)) {
                operator = "=";
            } else if (OPERATION_OPTIONS.get(3).equals(selection)) {
                operator = "<>";
            } else if (OPERATION_OPTIONS.get(4).equals(selection)) {
                operator = ">";
            } else if (OPERATION_OPTIONS.get(5).equals(selection)) {
                operator = ">=";
            } else if (OPERATION_OPTIONS.get(6).equals(selection)) {
                operator = "<";
            } else if (OPERATION_OPTIONS.get(7).equals(selection)) {
                operator = "<=";
            }
        }
        return operator;
    }

    public void updateOperation(AbstractInspectorAction<String> action) {
        // The box is always enabled. The parsed operator picks its label, and the label is null
        // when the expression is not a simple conditional on ':'.
        action.setEnabled(true);
        if (expression != null) {
            String o = translateOperator(new ConditionalParser(expression.getExpressionString()).getOperator());
            action.setCurrentValue(o);
            // Same visibility rule as setOperation, here driven by the stored expression instead
            // of a user choice.
            if (o != null && o.indexOf("between") >= 0) {
                valueField2.setVisible(true);
                valueField2Parent.setVisible(true);
                andLabel.setVisible(true);
            } else {
                valueField2.setVisible(false);
                valueField2Parent.setVisible(false);
                andLabel.setVisible(false);
            }
            action.setCurrentValue(o);
        } else
            action.setCurrentValue(null);
    }

    private void rebuildConditional() {
        // Empty widget text parses to a null expression, and fireAction reports the result either
        // way.
        setExpression(parseExpression(getConditionalFromWidgets()));
        fireAction();
    }

    /**
     * Examples: operation '>' with first field '10' gives ':>10'; between with '1' and '5' gives
     * 'between(:,1,5)', and the not form wraps it as 'not(between(:,1,5))'. Fields are trimmed.
     * The second field is read only for between, and with no operation the result is empty.
     */
    private String getConditionalFromWidgets() {
        String operation = getOperation(operationBox.getValue());
        String field1 = valueField1.getText().trim();
        String field2 = valueField2.getText().trim();
        StringBuffer expressionBuffer = new StringBuffer();
        if (operation != null) {
            if (operation.indexOf("between") >= 0) {
                boolean not = operation.startsWith("not");
                if (not)
                    expressionBuffer.append("not(");
                expressionBuffer.append("between(:,");
                expressionBuffer.append(field1);
                expressionBuffer.append(",");
                expressionBuffer.append(field2);
                expressionBuffer.append(")");
                if (not)
                    expressionBuffer.append(")");
            } else {
                expressionBuffer.append(":");
                expressionBuffer.append(operation);
                expressionBuffer.append(field1);
            }
        }
        return expressionBuffer.toString();
    }

    /**
     * The argument is ignored; the text of both editors is read back in getConditionalFromWidgets.
     */
    public void setValue1(String widget) {
        rebuildConditional();
    }

    /**
     * The editor is enabled only when an operation is chosen. Its text is refreshed only while
     * another editor, or none, is being typed in. A missing first value shows as an empty string,
     * and a null expression passes null.
     */
    public void updateValue1(AbstractWidgetAction<String> action) {
        String operation = operationBox.getValue();
        action.setEnabled(operation != null);
        if (currentEditor != valueField1) {
            if (expression != null) {
                String value  = new ConditionalParser(expression.getExpressionString()).getFirstValue();
                action.setCurrentValue((value == null) ? "" : value);
            } else
                action.setCurrentValue(null);
        }
    }


    public void setValue2(String widget) {
        rebuildConditional();
    }

    /**
     * Same as updateValue1 for the second bound, which is taken from the parser's secondValue.
     */
    public void updateValue2(AbstractWidgetAction<String> action) {
        String operation = operationBox.getValue();
        action.setEnabled(operation != null);
        if (currentEditor != valueField2) {
            if (expression != null) {
                String value = new ConditionalParser(expression.getExpressionString()).getSecondValue();
                action.setCurrentValue((value == null) ? "" : value);
            } else
                action.setCurrentValue(null);
        }
    }

    /**
     * Splits a conditional string into its operator and values. Every field reads null unless the
     * text is one of the recognized forms and its left-hand side is exactly ':'.
     */
    static class ConditionalParser {
        String expressionString;
        String operator;
        String firstValue;
        String secondValue;
        /**
         * Left-hand argument, the first argument inside between; it is used only for the ':' check
         * at the end of parse.
         */
        String lhsValue;

        ConditionalParser(String expression) {
            // Trimming makes the prefix tests and the end-of-text checks in parse work on the
            // expression's own characters.
            this.expressionString = expression.trim();
            parse();
        }

        /*
         * The expression can take the form:
         * :<operator><value1>
         * between(:,<value1>,<value2>)
         * not(between(:,<value1>,<value2>))
         *
         * The initial ':' reference is not part of the values
         */
        private void parse() {
            // inQuote tracks single quotes and inLiteral double quotes. While either is set,
            // separators, parentheses and comparison characters count as plain text.
            boolean inQuote = false;
            boolean inLiteral = false;
            int index = 0;
            StringBuffer argument = new StringBuffer();
            int effectiveExpressionLength = expressionString.length();

            if (expressionString.startsWith("between(") ||
                    expressionString.startsWith("not(between(")) {
                int paren = 0;
                // index skips 'between(' (8 characters) or 'not(between(' (12). In the not form,
                // the last character, the closing parenthesis of not(, is left out of the scan.
                if (expressionString.startsWith("between(")) {
                    operator = "between";
                    index = 8;
                } else {
                    // not(between
                    operator = "not between";
                    index = 12;
                    effectiveExpressionLength--;
                }
                char c;
                boolean done = false;
                // Trace of 'between(:,1,5)': the commas store ':' as lhsValue and '1' as
                // firstValue. The closing ')' at depth 0 stores '5' as secondValue and ends the
                // loop with index at the end of the text.
                for (; index < effectiveExpressionLength && !done; index++) {
                    c = expressionString.charAt(index);
                    switch (c) {
                        // A '#' outside quotes stops the scan, and when text is left unread the
                        // operator is cleared below.
                        case '#':
                            if (!inQuote && !inLiteral)
                                done = true;
                            break;
                        case '"':
                            if (!inQuote)
                                inLiteral = !inLiteral;
                            break;
                        case '\'':
                            if (!inLiteral)
                                inQuote = !inQuote;
                            break;
                        // Depth of calls nested inside the arguments, so the comma in
                        // 'between(:,max(1,2),5)' stays part of the argument max(1,2).
                        case '(':
                            if (!inQuote && !inLiteral) {
                                paren++;
                            }
                            break;
                        case ',':
                        case ';':
                            // Comma and semicolon both separate arguments; once three arguments
                            // are stored, a further separator stops the scan.
                            if (!inQuote && !inLiteral && paren == 0) {
                                if (lhsValue == null) {
                                    lhsValue = argument.toString();
                                } else if (firstValue == null) {
                                    firstValue = argument.toString();
                                } else if (secondValue == null) {
                                    secondValue = argument.toString();
                                } else {
                                    done = true;
                                    logger.info("Too many arguments");
                                }
                                argument.setLength(0);
                            }
                            break;
                        case ')':
                            // A ')' at depth 0 closes between( and stores the pending argument;
                            // deeper ones only lower the depth.
                            if (!inQuote && !inLiteral) {
                                if (paren == 0) {
                                    if (lhsValue == null)
                                        lhsValue = argument.toString();
                                    else if (firstValue == null)
                                        firstValue = argument.toString();
                                    else if (secondValue == null)
                                        secondValue = argument.toString();
                                    else
                                        logger.info("Too many arguments");
                                    argument.setLength(0);
                                    done = true;
                                }
                                paren--;
                            }
                            break;
                    }
                    // Separators outside quotes and parentheses are not copied into the argument text.
                    if (!inQuote && !inLiteral && paren == 0 && (c == ',' || c == ';'))
                        continue;
                    argument.append(c);
                }

                // Text after the closing parenthesis, as in 'between(:,1,5)+1', is left unread and
                // so clears the operator.
                if (index < effectiveExpressionLength)
                    operator = null;
            } else {
                char c;

                boolean inArgument = true;
                boolean inOperator = false;
                boolean done = false;

                // Trace of ':>=5': '>' stores ':' as lhsValue and enters operator mode, and '=' is
                // only appended. '5' ends the operator as '>=' and starts the value, which becomes
                // firstValue after the loop.
                for (; index < effectiveExpressionLength && !done; index++) {
                    c = expressionString.charAt(index);
                    switch (c) {
                        case '[':
                        case '#':
                        case '{':
                            // '[', '#' and '{' outside quotes stop the scan, which clears the
                            // operator whenever text is left unread.
                            if (!inQuote && !inLiteral)
                                done = true;
                            break;
                        case '<':
                        case '>':
                        case '=':
                            // A comparison character after the operator is complete, as in
                            // ':>1=2', stops the scan early, so the leftover text clears the
                            // operator.
                            if (operator != null && !inQuote && !inLiteral) {
                                done = true;
                                break;
                            }
                            if (!inQuote && !inLiteral && inArgument) {
                                if (lhsValue == null)
                                    lhsValue = argument.toString();
                                else if (firstValue == null)
                                    firstValue = argument.toString();
                                else {
                                    done = true;
                                    logger.info("Too many arguments");
                                }
                                inArgument = false;
                                inOperator = true;
                                argument.setLength(0);
                            }
                            break;
                        case '"':
                        case '\'':
                            if (c == '"' && !inQuote)
                                inLiteral = !inLiteral;
                            if (c == '\'' && !inLiteral)
                                inQuote = !inQuote;
                            // fall through: a quote also ends a pending operator
                        default:
                            if (!inArgument && inOperator) {
                                operator = argument.toString();
                                argument.setLength(0);
                                inArgument = true;
                                inOperator = false;
                            }
                            break;
                    }
                    // The argument buffer is cleared whenever a part is stored, so it always holds
                    // only the part being read.
                    argument.append(c);
                }

                if (index < effectiveExpressionLength)
                    operator = null;

                // A trailing value becomes firstValue. Text that ends in operator mode, like ':>',
                // still sets the operator but leaves no value.
                if (inArgument) {
                    if (firstValue == null) {
                        firstValue = argument.toString();
                    } else if (secondValue == null) {
                        secondValue = argument.toString();
                    }
                } else if (inOperator)
                    operator = argument.toString();
            }

            // Ensure only an expression referencing the active cell results in an operator
            if (operator == null || lhsValue == null || !":".equals(lhsValue)) {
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

    public boolean isTrackSelection() {
        return trackSelection;
    }

    public void setTrackSelection(boolean trackSelection) {
        this.trackSelection = trackSelection;
    }

    /**
     * A null expression gives false; otherwise the result is that of the string check below.
     */
    public static boolean isSimpleLogicalExpression(QExpression expression) {
        if (expression != null) {
            return isSimpelLogicalExpression(expression.getExpressionString());
        }
        return false;
    }

    public static boolean isSimpelLogicalExpression(String expressionString) {
        if (expressionString == null)
            return false;
        // For example, ':<>0' gives true, while 'A1>0' gives false because its left-hand side is
        // not ':'.
        ConditionalParser parsed = new ConditionalParser(expressionString);
        return parsed.getOperator() != null;
    }


    /**
     * Parse an expression.
     *
     * @param txt the expression to parse
     * @return the expression, or null if it is empty or fails to parse
     */
    private QExpression parseExpression(String txt) {
        QExpression x = null;
        if ((txt != null) && (txt.length() > 0)) {
            try {
                x = matrix.parseExpression(":", // placeholder for active cell
                        txt, aggressiveLists, // has lists
                        false);
            } catch (RuntimeException e) {
                x = null;
            }
        }
        return x;
    }
}
