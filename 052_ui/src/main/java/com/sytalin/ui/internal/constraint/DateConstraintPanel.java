/*
 * Supplies the date-specific pieces of a ConditionBuilderPanel whose operands are Double values: a
 * DateTimeWidget for entry, numeric operands read from QValue, the date operation labels, and
 * number constraints tagged with the type "Date". ConstraintPane builds this panel for its date
 * card only when DateTimeConfiguration.useDateObject() is false, and shows that card for a loaded
 * constraint whose type is "Date".
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

public class DateConstraintPanel extends ConditionBuilderPanel<Double, DateTimeWidget>
{
  public DateConstraintPanel()
  {
    this("", null);
  }
  
  public DateConstraintPanel(String label, AbstractInspectorAction<QInputCellConstraintList> theAction)
  {
    super(label, theAction);
    setName("DateConstraintPanel"); //$NON-NLS-1$
    update();
  }

  @Override
  protected DateTimeWidget createField(AbstractWidgetAction<Double> action)
  {
    DateTimeWidget field = new DateTimeWidget(action);
    // A zero minimum width leaves the width to the layout, while the minimum height is 30 on macOS
    // and 20 elsewhere.
    field.setMinimumSize(new Dimension(0, Platform.isOSX() ? 30 : 20));
    field.setBorder(UIManager.getBorder("TextField.border"));
    return field;
  }

  @Override
  protected Double getEmptyValue()
  {
    // Null, not zero, stands for a date that has not been entered.
    return null;
  }
  
  @Override
  protected Double getOperand(QValue value)
  {
    // Dates are held as numbers, so the operand is the value's numeric form.
    return value.getNumberValue();
  }

  @Override
  protected List<String> getOperationLabels()
  {
    return Arrays.asList(
      Messages.getString("DateConstraintPanel_UnrestrictedLabel"),
      Messages.getString("DateConstraintPanel_DateBetweenLabel"),
      Messages.getString("DateConstraintPanel_DateNotBetweenLabel"),
      Messages.getString("DateConstraintPanel_DateOnLabel"),
      Messages.getString("DateConstraintPanel_DateNotOnLabel"),
      Messages.getString("DateConstraintPanel_DateAfterLabel"),
      Messages.getString("DateConstraintPanel_DateOnOrAfterLabel"),
      Messages.getString("DateConstraintPanel_DateBeforeLabel"),
      Messages.getString("DateConstraintPanel_DateOnOrBeforeLabel")
    );
  }
  
  @Override
  protected boolean isRelevantConstraint(QNumberConstraint constraint)
  {
    // Tests the same "Date" type tag that getConstraint writes, so every constraint built here
    // passes this test.
    return "Date".equals(constraint.getType());
  }
  
  @Override
  protected QNumberConstraint getConstraint(QConditionalExpression expression)
  {
    return QNumberConstraint.cFactory.create("Date", expression);
  }
  
}
