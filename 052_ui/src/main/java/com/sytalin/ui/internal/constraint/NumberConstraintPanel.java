/*
 * Builds numeric constraints whose type string is chosen per instance, such as "Integer" or
 * "Decimal". Typed text is parsed into number1 and number2 alongside the raw strings value1 and
 * value2. Conditions are then built from the parsed numbers, not from the text. setField loads
 * values into the fields and normalises them. getOperand turns stored operands back into text,
 * cutting integers at the first character that does not parse.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;
import java.util.function.Consumer;

@SuppressWarnings("serial")
public class NumberConstraintPanel extends ConditionBuilderPanel<String, TextField<String>> {
  /**
   * Used both as the constraint type and in the panel name, for example "Integer" gives
   * "IntegerConstraintPanel".
   */
  protected String type;
  /**
   * Uses the default locale's format, so grouping and decimal separators follow the user's locale.
   */
  protected DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();

  protected Number number1;
  /**
   * Each parsed number is null while its field is empty or its text does not parse.
   */
  protected Number number2;

  public NumberConstraintPanel(String type) {
    this("", null, type);
  }

  public NumberConstraintPanel(String text, AbstractInspectorAction<QInputCellConstraintList> action, String type) {
    super(text, action);
    setName(type + "ConstraintPanel");
    this.type = type;
    update();
  }

  @Override
  public QNumberConstraint getConstraint(QConditionalExpression condition) {
    return QNumberConstraint.cFactory.create(type, condition);
  }

  @Override
  public void setValue1(String value) {
    // The value argument is not used; the text is read from the field itself.
    setValue(field1, str -> this.value1 = str, num -> this.number1 = num);
    fireActionIfValid();
  }

  @Override
  public void setValue2(String value) {
    setValue(field2, str -> this.value2 = str, num -> this.number2 = num);
    fireActionIfValid();
  }

  @Override
  protected String getCondition1() {
    // The condition is rebuilt from the parsed number, so "007" as an integer becomes "7".
    return number1 == null ? null : number1.toString();
  }

  @Override
  protected String getCondition2() {
    return number2 == null ? null : number2.toString();
  }

  /**
   * Empty or null text clears the number. Text that fails to parse clears the number and leaves
   * the stored string unchanged. Decimal parsing stops at the first unparseable character, so
   * "12abc" stores 12 and keeps "12abc".
   */
  private void setValue(TextField<String> field, Consumer<String> strSetter, Consumer<Number> numSetter) {
    String val = field.getText();
    if (val == null || val.length() == 0) {
      strSetter.accept(val);
      numSetter.accept(null);
    } else {
      try {
        // The number is set before the string, so a parse failure leaves the string untouched.
        numSetter.accept("Integer".equals(type) ? Integer.parseInt(val) : format.parse(val));
        strSetter.accept(val);
      } catch (Exception e) {
        numSetter.accept(null);
      }
    }
  }

  @Override
  protected TextField<String> createField(AbstractWidgetAction<String> action) {
    return new TextField<String>(action, false);
  }

  @Override
  protected String getEmptyValue() {
    return "";
  }

  @Override
  protected List<String> getOperationLabels() {
    // The inherited list is changed in place, so it must be mutable.
    List<String> template = super.getOperationLabels();
    template.set(0, "Decimal".equals(this.type) ? Messages.getString("NumberConstraintPanel_UnrestrictedDecimalLabel")
        : Messages.getString("NumberConstraintPanel_UnrestrictedIntegerLabel"));
    return template;
  }

  @Override
  protected void setField(TextField<String> field, String value2) {
    Number number = null;
    if (value2 == null || value2.length() == 0) {
      // An empty value clears the number, because number is still null when it is stored below.
      super.setField(field, value2);
    } else {
      if ("Decimal".equals(type)) {
        try {
          // Unlike the integer branch, the text is kept as typed, so "1.50" stays "1.50".
          number = format.parse(value2);
        } catch (ParseException e) {
          value2 = "";
        }
      } else {
        try {
          number = Integer.parseInt(value2);
          // Normalises the text, so "007" is shown as "7" and "+5" as "5".
          value2 = Integer.toString(number.intValue());
        } catch (NumberFormatException e) {
          // Text that does not parse clears both the field and its number.
          value2 = "";
          number = null;
        }
      }
    }
    if (field == field1) {
      number1 = number;
      this.value1 = value2;
    } else {
      number2 = number;
      this.value2 = value2;
    }
    field.setText(value2);
  }

  @Override
  protected String getOperand(QValue operand) {
    if ("Integer".equals(type)) {
      // A fresh integer-only format is used here so the shared decimal format is left unchanged.
      NumberFormat df = DecimalFormat.getInstance();
      df.setParseIntegerOnly(true);
      ParsePosition pos = new ParsePosition(0);
      String v1 = operand.getStringRepresentation();
      Number number = df.parse(v1, pos);
      if (pos.getIndex() < v1.length()) {
        if (pos.getIndex() >= 0) {
          // If parsing stops early, only the parsed prefix is kept: "12.5" gives "12", and text
          // with no leading digits gives "".
          v1 = v1.substring(0, pos.getIndex());
        }
      } else {
        // If the whole string parsed, the number's own text is used, so grouped "1,000" becomes
        // "1000".
        v1 = number.toString();
      }
      return v1;
    }
    return format.format(operand.getNumberValue());
  }

}
