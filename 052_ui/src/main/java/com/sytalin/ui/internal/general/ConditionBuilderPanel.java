/*
 * Abstract panel where a user builds a one- or two-operand comparison from an operator combo box
 * and two text fields, then turns it into a QConditionalExpression. The combo shows localized
 * labels from cOperationOptions, and getOperation and translateOperator convert between those
 * labels and the operator string the panel keeps. Edits to the combo or fields update operator,
 * value1 and value2. fireActionIfValid then builds a condition string, parses it, and fires the
 * panel action only if parsing succeeds. setFields loads an existing expression, or null, into the
 * fields, showing "and"/"or" expressions as between/not between.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class ConditionBuilderPanel<T> extends PanelWidget<T> {

    /**
     * value1 and value2 mirror the text of field1 and field2; they change only through setField
     * and setValueFromField.
     */
    protected JTextField field1;
    protected String value1 = ""; //$NON-NLS-1$
    protected JTextField field2;
    protected String value2 = ""; //$NON-NLS-1$
    
    protected Label andLabel;
    
    /**
     * Stays null until an operator is chosen or loaded, and while null no condition string is
     * built.
     */
    protected String operator;

    protected TextArea messageArea;
    protected String message;

    /**
     * Holds the last string built by getConditional, even when that string failed to parse.
     */
    protected String conditionString;
    
    public ConditionBuilderPanel() {
        this("", null); //$NON-NLS-1$
    }
    
    /**
     * initComponents creates the widgets before the action is attached and update runs.
     */
    public ConditionBuilderPanel(String message, AbstractInspectorAction<T> myaction) {
        this.message = message;
        initComponents();
        setInspectorAction(myaction);
        update();
    }

    protected void initComponents() {
        setLayout(new MigLayout("ins 0 2 2 2", "[fill]")); //$NON-NLS-1$ //$NON-NLS-2$

        messageArea = new TextArea(message, false);
        messageArea.setBackground(getBackground());
        messageArea.setSize(new Dimension(200, 400));
        add(messageArea, "growx, growy, wrap"); //$NON-NLS-1$
        
        // The methods named actionDoSetOperator, actionUpdateSetOperator and
        // actionGetOptionsSetOperator share this action's name.
        SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetOperator", this); //$NON-NLS-1$
        addAction(action);
        ComboBox<String> box = new ComboBox<String>(action);

        add(box, "wrap"); //$NON-NLS-1$

        field1 = new TextField(new FieldAction(), false); 
        add(field1, "growx, wrap"); //$NON-NLS-1$

        andLabel = new Label(Messages.getString("ConditionBuilderPanel6")); //$NON-NLS-1$
        add(andLabel, "wrap"); //$NON-NLS-1$

        field2 = new TextField(new FieldAction(), false); 
        add(field2, "growx, wrap"); //$NON-NLS-1$
    }
    
    public void actionDoSetOperator(IWidget<String> widget) {
        // Converts the chosen label to an operator, then rebuilds and fires only if the result
        // parses.
        operator = getOperation(widget.getValue());
        fireActionIfValid();
    }

    protected void fireActionIfValid() {
        QConditionalExpression expr = getConditional();
        if (expr == null) {
            return;
        }
        fireAction();
    }

    /**
     * Shows the second field and "and" label only for operators containing "between", then selects
     * the matching label; it does nothing while operator is null.
     */
    public void actionUpdateSetOperator(SimpleWidgetAction<String> action) {
        if (operator == null) {
            return;
        }
        if (operator.indexOf("between") >= 0) { //$NON-NLS-1$
            field2.setVisible(true);
            andLabel.setVisible(true);
        } else {
            field2.setVisible(false);
            andLabel.setVisible(false);
        }
       action.setCurrentValue(translateOperator(operator));
    }

    public Collection<String> actionGetOptionsSetOperator() {
        return cOperationOptions;
    }


    /**
     * Examples: "between" with 1 and 5 gives ">= 1 and <= 5"; "not between" gives "< 1 or > 5";
     * "=" with 3 gives "= 3". Values are appended as typed, with no quoting.
     */
    protected String buildConditionString() {
        if (operator == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        if (operator.indexOf("between") >= 0) { //$NON-NLS-1$
            String op1, op2, conj;
            // The "not" prefix decides between the inside range (and) and the outside range (or).
            if (operator.startsWith("not")) { //$NON-NLS-1$
                op1 = "<"; //$NON-NLS-1$
                op2 = ">"; //$NON-NLS-1$
                conj = "or"; //$NON-NLS-1$
            } else {
                op1 = ">="; //$NON-NLS-1$
                op2 = "<="; //$NON-NLS-1$
                conj = "and"; //$NON-NLS-1$
            }
            buf.append(op1);
            buf.append(' ');
            buf.append(getValue1());
            buf.append(' ');
            buf.append(conj);
            buf.append(' ');
            buf.append(op2);
            buf.append(' ');
            buf.append(getValue2());
        } else {
            buf.append(operator);
            buf.append(' ');
            buf.append(getValue1());
        }
        return buf.toString();
    }

    /**
     * A ParseException becomes a null result, which callers treat as "do not fire".
     */
    protected QConditionalExpression getConditional() {
        QConditionalExpression condition = null;
        try {
            String str = buildConditionString();
            conditionString = str;
            condition = QConditionalExpression.Parser.parse(str);
        } catch (QConditionalExpression.ParseException ex) {
            return null;
        }
        return condition;
    }

    protected void setFields(Object emv) {
        if (emv == null) {
            // A null expression resets the panel to an empty between condition.
            operator = "between"; //$NON-NLS-1$
            setField(field1, ""); //$NON-NLS-1$
            setField(field2, ""); //$NON-NLS-1$
        } else {
            QConditionalExpression cond = (QConditionalExpression)emv;
            // Any operator other than "and"/"or" is taken as a single comparison whose operand
            // fills field1 only.
            if (!cond.getOperator().equals("and") && !cond.getOperator().equals("or")) { //$NON-NLS-1$ //$NON-NLS-2$
                operator = cond.getOperator();
                setField(field1, getOperand(cond).toString());
                setField(field2, ""); //$NON-NLS-1$
            } else {
                if (cond.getOperator().equals("and")) { //$NON-NLS-1$
                    operator = "between"; //$NON-NLS-1$
                } else {
                    operator = "not between"; //$NON-NLS-1$
                }
                // "and"/"or" expressions are cast to BinaryTerm, and their left and right terms
                // fill field1 and field2.
                setField(field1, getOperand(((ConditionalExpression.BinaryTerm)cond).getLHTerm()).toString());
                setField(field2, getOperand(((ConditionalExpression.BinaryTerm)cond).getRHTerm()).toString());
            }
        }
    }

    /**
     * Fields are matched by reference; a field other than field1 or field2 only gets its text set.
     */
    protected void setField(JTextField field, String string) {
        if (field == field1) {
            value1 = string;
        } else if (field == field2) {
            value2 = string;
        }
        field.setText(string);
    }

    /**
     * Only simple terms yield an operand, their reference value's string form; any other term
     * yields an empty string.
     */
    protected Object getOperand(QConditionalExpression term) {
        if (term instanceof ConditionalExpression.SimpleConditionalTerm) {
            return ((ConditionalExpression.SimpleConditionalTerm)term).getReferenceValue().getStringRepresentation(); 
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public void setVisible(boolean flag) {
        // Refreshes the widgets each time visibility changes.
        super.setVisible(flag);
        update();
    }

    
    /**
     * The order matters: translateOperator and getOperation assume indexes 0 to 7 hold the labels
     * for between, not between, =, <>, >, >=, <, <=.
     */
    public static List<String> cOperationOptions = Arrays.asList(new String[] { 
            Messages.getString("ConditionBuilderPanel51"), Messages.getString("ConditionBuilderPanel52"), Messages.getString("ConditionBuilderPanel53"), Messages.getString("ConditionBuilderPanel54"), Messages.getString("ConditionBuilderPanel55"), Messages.getString("ConditionBuilderPanel56"), Messages.getString("ConditionBuilderPanel57"), Messages.getString("ConditionBuilderPanel58") }); //$NON-NLS-1$
    
    /**
     * Returns null for any operator not in that list.
     */
    public static String translateOperator(String operator) {
        if ("between".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(0);
        } else if ("not between".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(1);
        } else if ("=".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(2);
        } else if ("<>".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(3);
        } else if (">".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(4);
        } else if (">=".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(5);
        } else if ("<".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(6);
        } else if ("<=".equals(operator)) { //$NON-NLS-1$
            return cOperationOptions.get(7);
        }
        return null;
    }

    public static String getOperation(String selection) {
        if (selection == null) {
            return null;
        } else if (cOperationOptions.get(0).equals(selection) || cOperationOptions.get(1).equals(selection)) {
            return selection;
        } else if (cOperationOptions.get(2).equals(selection)) {
            return "="; //$NON-NLS-1$
        } else if (cOperationOptions.get(3).equals(selection)) {
            return "<>"; //$NON-NLS-1$
        } else if (cOperationOptions.get(4).equals(selection)) {
            return ">"; //$NON-NLS-1$
        } else if (cOperationOptions.get(5).equals(selection)) {
            return ">="; //$NON-NLS-1$
        } else if (cOperationOptions.get(6).equals(selection)) {
            return "<"; //$NON-NLS-1$
        } else if (cOperationOptions.get(7).equals(selection)) {
            return "<="; //$NON-NLS-1$
        } else {
            return null;
        }
    }

    /**
     * Called for both text fields; the widget's identity decides which value is updated before the
     * condition is rebuilt.
     */
    protected void setValueFromField(IWidget<String> widget) {
        if (widget == field1) {
            value1 = field1.getText();
        } else if (widget == field2) {
            value2 = field2.getText();
        }
        fireActionIfValid();
    }

    /**
     * One instance is created per text field, each routing that field's action to
     * setValueFromField.
     */
    protected class FieldAction extends AbstractWidgetAction<String> {

        protected void performAction(IWidget<String> widget) {
            setValueFromField(widget);
        }
        
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

}
