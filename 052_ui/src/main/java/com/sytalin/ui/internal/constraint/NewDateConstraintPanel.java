/*
 * Builds date constraints for input cells. The inherited condition builder gets date-time widgets
 * as its operand fields and reads operands from stored conditions as date values. Each condition
 * is wrapped in a number constraint tagged "Date", and only constraints with that same tag are
 * treated as belonging to this panel.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.NewDateTimeWidget;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

@SuppressWarnings("serial")
public class NewDateConstraintPanel extends ConditionBuilderPanel<Object, NewDateTimeWidget> {
  /**
   * Creates a panel with no description text and no action.
   */
  public NewDateConstraintPanel() {
    this("", null);
  }

  public NewDateConstraintPanel(String text, AbstractInspectorAction<QInputCellConstraintList> action) {

    super(text, action);
    setName("DateConstraintPanel");
    // Runs after the name is set, so the fields are refreshed from the panel's state once
    // construction is complete.
    update();
  }

  @Override
  protected NewDateTimeWidget createField(AbstractWidgetAction<Object> action) {
    NewDateTimeWidget field = new NewDateTimeWidget(action, false);
    // The minimum height is 30 pixels on macOS and 20 elsewhere. A minimum width of 0 lets the
    // layout shrink the widget freely.
    field.setMinimumSize(new Dimension(0, Platform.isOSX() ? 30 : 20));
    field.setBorder(UIManager.getBorder("TextField.border"));
    return field;
  }

  @Override
  protected XDateTime getEmptyValue() {
    // Here null means no date has been entered, whereas NumberConstraintPanel uses the empty
    // string for this.
    return null;
  }

  @Override
  protected XDateTime getOperand(QValue operand) {
    // Operands of a stored condition are read as date-time values so the date widgets can show
    // them.
    return operand.getDateValue();
  }

  @Override
  protected List<String> getOperationLabels() {
    // There are nine labels: unrestricted first, then between, not between, on, not on, after, on
    // or after, before, and on or before.
    return Arrays.asList(
        Messages.getString("DateConstraintPanel_UnrestrictedLabel"), Messages.getString("DateConstraintPanel_DateBetweenLabel"),
        Messages.getString("DateConstraintPanel_DateNotBetweenLabel"), Messages.getString("DateConstraintPanel_DateOnLabel"),
        Messages.getString("DateConstraintPanel_DateNotOnLabel"), Messages.getString("DateConstraintPanel_DateAfterLabel"),
        Messages.getString("DateConstraintPanel_DateOnOrAfterLabel"), Messages.getString("DateConstraintPanel_DateBeforeLabel"),
        Messages.getString("DateConstraintPanel_DateOnOrBeforeLabel"));
  }

  @Override
  protected boolean isRelevantConstraint(QNumberConstraint constraint) {
    // This tag must stay in step with the "Date" type used in getConstraint. If it differs,
    // constraints this panel creates are not treated as relevant when they are loaded back.
    return "Date".equals(constraint.getType());
  }

  @Override
  protected QNumberConstraint getConstraint(QConditionalExpression condition) {
    return QNumberConstraint.cFactory.create("Date", condition);
  }

}
