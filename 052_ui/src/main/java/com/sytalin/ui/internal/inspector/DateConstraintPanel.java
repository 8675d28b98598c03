/*
 * Edits a date validation constraint as an inspector panel: the user picks a comparison operator,
 * enters one or two dates and can tick a not-empty box. buildConditionString turns the operator
 * and date values into condition text. getValue wraps the resulting conditional in a "Date"-typed
 * QNumberConstraint, adding a QNotEmptyConstraint when the box is ticked. setValue works the other
 * way: setFields decodes a stored expression back into the operator and the two date fields. The
 * date fields are created in initComponents, so setFields and buildConditionString depend on it
 * having run first.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.ui.internal.general.ConditionBuilderPanel;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.Arrays;

import net.miginfocom.swing.MigLayout;

public class DateConstraintPanel extends ConditionBuilderPanel<QInputCellConstraintList> {

	protected DateTimeWidget dateField1;
	protected DateTimeWidget dateField2;
		
	/**
	 * Backs the not-empty checkbox. getValue reads it to add a QNotEmptyConstraint, and setValue
	 * reloads it from an existing constraint list.
	 */
	boolean notEmpty = false;
		
	public DateConstraintPanel(){
		// Starts with an empty message and no action.
		this("", null);
	}

	public DateConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> myAction){
		super(message, myAction);
		
		setName("DateConstraintPanel");
	}

	protected void initComponents() {
		// There is a single fill column and every component ends with wrap, so the widgets stack
		// vertically.
		setLayout(new MigLayout("ins 0 2 2 2", "[fill]"));
		
		// Top Message
		messageArea = new TextArea(message, false);
		messageArea.setBackground(getBackground());
		messageArea.setSize(new Dimension(200, 400));
		add(messageArea, "growx, growy, wrap");

		// Operator
		SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetOperator", this);
		addAction(action);
		ComboBox<String> box = new ComboBox<String>(action);
		add(box,"wrap");
		
		// Operand(s) of type Date - fields or label & fields
		SimpleWidgetAction<Double> dateAction = new SimpleWidgetAction<Double>("SetDate1", this);
		addAction(dateAction);
		int dateFieldHeight = 20;
		// macOS gets taller date fields, 30 instead of 20 pixels.
		if (Platform.isOSX()){
			dateFieldHeight = 30;	
		}
		dateField1 = new DateTimeWidget(dateAction);		
		dateField1.setBorder(Settings.getControlBorder());
		add(dateField1, "growx, height "+dateFieldHeight+", wrap");
		
		// Label for "and"
		andLabel = new Label(Messages.getString("DateConstraintPanel6"));
		add(andLabel,"wrap");
		
		// The dateAction variable is reused so that the second field gets its own "SetDate2"
		// action.
		dateAction = new SimpleWidgetAction<Double>("SetDate2", this);
		addAction(dateAction);
		dateField2 = new DateTimeWidget(dateAction);		
		dateField2.setBorder(Settings.getControlBorder());
		add(dateField2, "growx, height "+dateFieldHeight+",wrap");
		
		// Not Empty value
		add(new CheckBox((AbstractInspectorAction<Boolean>)wire(new AbstractSimpleInspectorAction<Boolean>(ConstraintPane.cNotEmptyCheckBoxLabel) {
			@Override
			public Boolean getValue() {
				return notEmpty;
			}
			
			@Override
			public void setValue(Boolean value) {
				notEmpty = value;
				fireAction();
			}
		})),"wrap");
		// Runs update once all widgets exist, so that they reflect the current state.
		update();
	}
	
	/**
	 * Both "between" and "not between" contain "between", so both show the second date field and
	 * the "and" label. With a null operator the method returns at once and visibility stays as it
	 * was.
	 */
	public void actionUpdateSetOperator(SimpleWidgetAction<String> action) {
		if (operator == null) {
			return;
		}
		if (operator.indexOf("between") >= 0) {
			dateField2.setVisible(true);
			andLabel.setVisible(true);
		} else {
			dateField2.setVisible(false);
			andLabel.setVisible(false);
		}
		action.setCurrentValue(translateOperator(operator));
	}
	
	public void actionDoSetDate1(IWidget<Double  > widget) {
		fireActionIfValid();
	}

	public void actionDoSetDate2(IWidget<Double  > widget) {
		fireActionIfValid();
	}

	
	/**
	 * Example: "between" with dates d1 and d2 gives ">= d1 and <= d2", "not between" gives "< d1
	 * or > d2", and ">" with d1 gives "> d1". The result is null when there is no operator or a
	 * needed date is missing.
	 */
	protected String buildConditionString() {
		if (operator == null) return null;
		StringBuffer buf = new StringBuffer();
		if (operator.indexOf("between") >= 0) {
			// An incomplete range yields no condition at all, not half a range.
			if ((dateField1.getValue() == null) || (dateField2.getValue() == null)) return null;
			String op1, op2, conj;
			// The negated range means outside the bounds: below the first date or above the
			// second.
			if (operator.startsWith("not")) {
				op1 = "<"; op2 = ">"; conj = "or";
			} else {
				op1 = ">="; op2 = "<="; conj = "and";
			}
			buf.append(op1); buf.append(' ');
			buf.append(dateField1.getValue()); buf.append(' ');
			buf.append(conj); buf.append(' ');
			buf.append(op2); buf.append(' ');
			buf.append(dateField2.getValue());
		} else {
			if (dateField1.getValue() == null) return null;
			buf.append(operator); buf.append(' ');
			buf.append(dateField1.getValue());
		}
		return buf.toString();
	}
	
	public QInputCellConstraintList getValue() {
		// The "Date" type tag is what setValue checks later, to tell this constraint apart from
		// other number constraints.
		QNumberConstraint constraint = QNumberConstraint.cFactory.create("Date", getConditional());
		
		if (notEmpty) {
			// When notEmpty is set, the list holds the date constraint followed by a not-empty
			// constraint.
			return QInputCellConstraintList.cFactory.create(Arrays.asList((QInputCellConstraint)constraint,(QInputCellConstraint)QNotEmptyConstraint.cFactory.create()));
		} else {
			return QInputCellConstraintList.cFactory.create(constraint);
		}
	}

	public void setValue(QInputCellConstraintList value) {
		if (value != null) {
			// Only a "Date"-typed number constraint fills the fields; other constraints leave them
			// unchanged. notEmpty is reloaded either way, and a null value only triggers update.
			QNumberConstraint constraint = ConstraintPane.getConstraint(value, QNumberConstraint.class);
			if (constraint != null) {
				if ("Date".equals(constraint.getType())) {
					setFields(constraint.getValidationExpression());
				}
			}
			notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		
		update();
	}
	
	/**
	 * A null conditional resets to an empty "between". An "and"/"or" expression is read as the
	 * range that buildConditionString writes: "and" maps to between, "or" to not between, the left
	 * term to the first date and the right term to the second. Any other operator is a single
	 * comparison against the first date.
	 */
	protected void setFields(Object conditional) {
		if (conditional == null) {
			operator = "between";
			dateField1.setValue(null);
			dateField2.setValue(null);
		} else {
			QConditionalExpression expression = (QConditionalExpression)conditional;
			if ((expression.getOperator().equals("and")) || (expression.getOperator().equals("or"))) {
				if (expression.getOperator().equals("and")) {
					operator = "between";
				} else {
					operator = "not between";
				}
				dateField1.setValue(getOperand(((ConditionalExpression.BinaryTerm)expression).getLHTerm()));
				dateField2.setValue(getOperand(((ConditionalExpression.BinaryTerm)expression).getRHTerm()));
			} else {
				operator = expression.getOperator();
				dateField1.setValue(getOperand(expression));
				dateField2.setValue(null);
			}
		}
	}
	
	
	/**
	 * Only a simple term has a reference value to read. Any other term gives null, which clears
	 * the field.
	 */
	protected Double getOperand(QConditionalExpression expression) {
		if (expression instanceof ConditionalExpression.SimpleConditionalTerm) {
			QValue value = ((ConditionalExpression.SimpleConditionalTerm) expression).getReferenceValue();
			return new Double(value.getNumberValue()); 
		} else
			return null;
	}

}
