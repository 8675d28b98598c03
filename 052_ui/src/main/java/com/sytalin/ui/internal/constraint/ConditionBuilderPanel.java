package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.ui.internal.general.Messages;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a number (or date) input constraint as an operator and one or two operands: the operator
 * combo offers "unrestricted" (no condition) and the operators of {@link #cOperators}; the second
 * operand field and the "and" label show only for the between operators. The operand fields are
 * made by the subclass, which also turns operands into condition text and back; a date operand goes
 * into the condition as the number the model keeps for it (as "> 45658") and comes back as a date.
 *
 * @param <V> the value of an operand field
 * @param <F> the operand field
 */
public abstract class ConditionBuilderPanel<V, F extends JComponent> extends PanelWidget<QInputCellConstraintList> {

    /**
     * The operators in the order of the labels of {@link #getOperationLabels()}; null is
     * unrestricted.
     */
    protected static final String[] cOperators = { null, "between", "not between", "=", "<>", ">", ">=", "<", "<=" }; //$NON-NLS-1$

    protected F field1;
    protected V value1;
    protected F field2;
    protected V value2;

    protected Label andLabel;

    /** The operator, null for no condition */
    protected String operator;

    protected TextArea messageArea;
    protected String message;

    protected String conditionString;

    public ConditionBuilderPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action) {
        this.message = message;
        value1 = getEmptyValue();
        value2 = getEmptyValue();
        initComponents();
        setInspectorAction(action);
        update();
    }

    /** The field of an operand, calling setValue1 or setValue2 through the action */
    protected abstract F createField(AbstractWidgetAction<V> action);

    /** The value of an empty field */
    protected abstract V getEmptyValue();

    /** The field value of an operand of a condition */
    protected abstract V getOperand(QValue operand);

    /** The constraint of a condition; a null condition allows any value of the constraint's kind */
    protected abstract QNumberConstraint getConstraint(QConditionalExpression condition);

    /** The constraint is of the kind this panel edits */
    protected boolean isRelevantConstraint(QNumberConstraint constraint) {
        return Objects.equals(getConstraint(null).getType(), constraint.getType());
    }

    /** The labels of the operator combo, one for each of {@link #cOperators}; the list may be changed */
    protected List<String> getOperationLabels() {
        List<String> labels = new ArrayList<String>();
        labels.add(Messages.getString("ConditionBuilderPanel_Unrestricted")); //$NON-NLS-1$
        labels.addAll(com.sytalin.ui.internal.general.ConditionBuilderPanel.cOperationOptions);
        return labels;
    }

    protected void initComponents() {
        setLayout(new MigLayout("ins 0 2 2 2", "[fill]")); //$NON-NLS-1$ //$NON-NLS-2$

        messageArea = new TextArea(message, false);
        messageArea.setBackground(getBackground());
        messageArea.setSize(new Dimension(200, 400));
        add(messageArea, "growx, growy, wrap"); //$NON-NLS-1$

        SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetOperator", this); //$NON-NLS-1$
        addAction(action);
        add(new ComboBox<String>(action), "wrap"); //$NON-NLS-1$

        field1 = createField(new FieldAction(true));
        add(field1, "growx, wrap"); //$NON-NLS-1$

        andLabel = new Label(Messages.getString("ConditionBuilderPanel6")); //$NON-NLS-1$
        add(andLabel, "wrap"); //$NON-NLS-1$

        field2 = createField(new FieldAction(false));
        add(field2, "growx, wrap"); //$NON-NLS-1$
    }

    public void actionDoSetOperator(IWidget<String> widget) {
        int index = getOperationLabels().indexOf(widget.getValue());
        operator = index > 0 && index < cOperators.length ? cOperators[index] : null;
        fireActionIfValid();
    }

    public void actionUpdateSetOperator(SimpleWidgetAction<String> action) {
        boolean between = operator != null && operator.indexOf("between") >= 0; //$NON-NLS-1$
        field1.setVisible(operator != null);
        field2.setVisible(between);
        andLabel.setVisible(between);
        action.setCurrentValue(getOperationLabels().get(Math.max(0, Arrays.asList(cOperators).indexOf(operator))));
    }

    public Collection<String> actionGetOptionsSetOperator() {
        return getOperationLabels();
    }

    public void setValue1(V value) {
        value1 = value;
        fireActionIfValid();
    }

    public void setValue2(V value) {
        value2 = value;
        fireActionIfValid();
    }

    /** The condition text of the first operand, or null when it has none */
    protected String getCondition1() {
        return getCondition(value1);
    }

    protected String getCondition2() {
        return getCondition(value2);
    }

    private String getCondition(V value) {
        return value instanceof XDateTime ? Double.toString(((XDateTime) value).getNumberValue()) : value == null ? null : value.toString();
    }

    /**
     * Fires when there is no condition or the condition parses; incomplete input fires nothing.
     */
    protected void fireActionIfValid() {
        if (operator == null || getConditional() != null) {
            fireAction();
        }
    }

    /**
     * "between" with 1 and 10 gives ">= 1 and <= 10", "not between" gives "< 1 or > 10", any other
     * operator e.g. "> 5". Null without an operator or a needed operand.
     */
    protected String buildConditionString() {
        String condition1 = getCondition1();
        if (operator == null || condition1 == null || condition1.isEmpty()) {
            return null;
        }
        if (operator.indexOf("between") >= 0) { //$NON-NLS-1$
            String condition2 = getCondition2();
            if (condition2 == null || condition2.isEmpty()) {
                return null;
            }
            boolean not = operator.startsWith("not"); //$NON-NLS-1$
            return (not ? "< " : ">= ") + condition1 + (not ? " or > " : " and <= ") + condition2; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return operator + ' ' + condition1;
    }

    /** The condition of the fields, or null when they make none */
    protected QConditionalExpression getConditional() {
        String str = buildConditionString();
        conditionString = str;
        if (str == null) {
            return null;
        }
        try {
            return QConditionalExpression.Parser.parse(str);
        } catch (QConditionalExpression.ParseException ex) {
            return null;
        }
    }

    /**
     * The constraint of the fields: none with no condition (any value of the kind), null while the
     * operator's operands make no condition. The fields' text is taken first, as their commit
     * (Enter, Tab or focus lost) takes it, so a bound typed last counts when OK is pressed at once.
     */
    @Override
    @SuppressWarnings("unchecked")
    public QInputCellConstraintList getValue() {
        if (!firing) {
            setValue1(((IWidget<V>) field1).getValue());
            setValue2(((IWidget<V>) field2).getValue());
        }
        QConditionalExpression condition = operator == null ? null : getConditional();
        return operator != null && condition == null ? null : QInputCellConstraintList.cFactory.create(getConstraint(condition));
    }

    /** Shows the condition of the list's constraint of this kind */
    @Override
    public void setValue(QInputCellConstraintList constraints) {
        QConditionalExpression condition = null;
        if (constraints != null) {
            for (QInputCellConstraint constraint : constraints) {
                if (constraint instanceof QNumberConstraint && isRelevantConstraint((QNumberConstraint) constraint)) {
                    condition = ((QNumberConstraint) constraint).getValidationExpression();
                }
            }
        }
        setFields(condition);
        update();
    }

    /**
     * This reverses buildConditionString: an "and" or "or" becomes between or not between with
     * both operands, any other operator fills only the first field.
     */
    protected void setFields(QConditionalExpression condition) {
        if (condition == null) {
            operator = null;
            setField(field1, getEmptyValue());
            setField(field2, getEmptyValue());
        } else if (!condition.getOperator().equals("and") && !condition.getOperator().equals("or")) { //$NON-NLS-1$ //$NON-NLS-2$
            operator = condition.getOperator();
            setField(field1, getOperandOf(condition));
            setField(field2, getEmptyValue());
        } else {
            operator = condition.getOperator().equals("and") ? "between" : "not between"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            setField(field1, getOperandOf(((ConditionalExpression.BinaryTerm) condition).getLHTerm()));
            setField(field2, getOperandOf(((ConditionalExpression.BinaryTerm) condition).getRHTerm()));
        }
    }

    private V getOperandOf(QConditionalExpression term) {
        if (term instanceof ConditionalExpression.SimpleConditionalTerm) {
            QValue operand = ((ConditionalExpression.SimpleConditionalTerm) term).getReferenceValue();
            boolean date = operand.isNumber() && QNumberConstraint.cDateType.equals(getConstraint(null).getType());
            return getOperand(date ? QValue.cFactory.createDateValue(DateTime.createDateTimeFrom(operand.getNumberValue())) : operand);
        }
        return getEmptyValue();
    }

    /** Shows the value in the field and keeps it as the field's operand */
    @SuppressWarnings("unchecked")
    protected void setField(F field, V value) {
        if (field == field1) {
            value1 = value;
        } else if (field == field2) {
            value2 = value;
        }
        if (field instanceof IWidget) {
            ((IWidget<V>) field).setValue(value);
        }
    }

    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // Refreshes widget state each time visibility changes.
        update();
    }

    /** Hands the value of an operand field to setValue1 or setValue2 */
    protected class FieldAction extends AbstractWidgetAction<V> {
        private final boolean first;

        FieldAction(boolean first) {
            this.first = first;
        }

        @Override
        protected void performAction(IWidget<V> widget) {
            if (first) {
                setValue1(widget.getValue());
            } else {
                setValue2(widget.getValue());
            }
        }
    }
}
