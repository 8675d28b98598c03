package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.core.iapi.value.TypedValue;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.actions.ValueAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Date entry field with a picker button. The value is a legacy Double or an XDateTime, depending
 * on configuration and parse results.
 */
public class NewDateTimeWidget extends PanelWidget<Object> {
  private final boolean cUseDate;

  /**
   * Default date-time format specifier
   */
  protected static String sDefaultDateTimeFormat =
      "mm/dd/yyyy hh:mm:ss";
  private static final Icon sDateButtonIcon = Images.instance()
      .getIcon("datepicker.png");

  /**
   * UI Editor flag to show time
   */
  protected boolean showTime = false;

  /**
   * The current date value (a Double or an XDateTime)
   */
  protected Object subxDateTime;

  /**
   * The NumberFormat used for displaying the value
   */
  protected XStandardNumberFormat displayFormat;

  /**
   * The text field for editing the date
   */
  protected TextField<String> entryField;

  /**
   * Parser capable of handling dates
   */
  DateFormatParser parser = new DateFormatParser();

  /**
   * Constructor.
   * @param action
   * @param showTime
   */
  public NewDateTimeWidget(AbstractInspectorAction<Object> action, boolean showTime) {
    super(action);
    // Captured once, so later configuration changes do not affect what setDateValue creates.
    cUseDate = DateTimeConfiguration.useDateObject();

    this.showTime = showTime;
    setLayout(new MigLayout("ins 0"));
    setBackground(Color.white);

    XStandardNumberFormat format = NumberFormatManager.getInstance().getDefaultDateFormat(LocaleResolver.unassessedSystemDefault());
    // With showTime, the time part is appended to the locale date format. For example,
    // "mm/dd/yyyy" becomes "mm/dd/yyyy hh:mm:ss".
    setFormatString(showTime ? format.getFormatString() + " hh:mm:ss" : format.getFormatString());

    ValueAction<String> textAction = new ValueAction<String>(this::getValueAsText, this::setValueAsText);

    entryField = new TextField<String>(textAction, false);
    entryField.setBlankOnDisable(false);
    entryField.setBorder(new EmptyBorder(0,0,0,0));
    add(entryField, "grow,push");

    JButton button = new JButton(sDateButtonIcon);
    button.setBackground(Color.WHITE);
    button.setBorder(entryField.getBorder());
    button.setOpaque(true);
    button.setMargin(new Insets(0,0,0,0));
    button.setFocusable(false);
    add(button, "");

    // Make sure the button is the width of the icon
    Dimension d = button.getPreferredSize();
    d.width = sDateButtonIcon.getIconWidth();
    button.setPreferredSize(d);

    button.addActionListener((e) -> {
      // Create the value if it doesn't exist
      Object value = getValue();
      // An empty field opens the picker on today's date, created as an XDateTime.
      if (value == null) {
        value = XDateTime.createDate(LocalDate.now(), TimeZoneProvider.getCurrentTimeZone());
      }
      showDatePicker(value);
    });
  }

  protected void showDatePicker(Object currentValue) {
    DatePicker.showDatePicker(this, currentValue, this::handlePopupResult);
  }

  /**
   * Method for handling results from the popup {@link DateTimePanel}
   * @param state
   */
  protected void handlePopupResult(DialogState state) {
    // Cancel or any other result leaves the current value and fires nothing.
    if (state.result == ReturnState.State.OK) {
      XDateTime date = (XDateTime) state.value;
      setValue(date);
      fireAction();
    }
  }

  /**
   * Get the value as a string.
   */
  public String getValueAsText() {
    // Returns null for an empty value or an unrecognized type.
    if (subxDateTime instanceof Double) {
      return displayFormat.format(((Double) subxDateTime).doubleValue());
    }
    else if (subxDateTime instanceof XDateTime) {
      return displayFormat.format(new TypedValue.DateValue((XDateTime) subxDateTime));
    }
    else
      return null;
  }

  /**
   * Set the value based on the supplied string. Fires the associated action if it exists.
   */
  public void setValueAsText(String value) {
    // Clearing the text also fires the action, so listeners see the null value.
    if (StringUtilities.isNullorEmpty(value)) {
      subxDateTime = null;
    }
    else {
      subxDateTime = parseTextValue(value);
    }
    fireAction();
  }

  /**
   * Parse the string into a date value (a Double or XDateTime, depending on the parse result)
   */
  public Object parseTextValue(String value) {
    // Returns null when parsing fails or yields neither a Date nor a Number.
    InputParser.NumberFormatPair result = null;
    if (showTime) {
      result = parser.parseDateTime(value);
    }
    else {
      result = parser.parseDate(value);
    }
    Object val = null;
    if (result != null) {
      if (result.getValue().getType() == XTypedValue.Type.Date) {
        val = result.getValue().getDateValue();
      }
      else if (result.getValue().getType() == XTypedValue.Type.Number) {
        val = result.getValue().getNumberValue();
      }
    }
    return val;
  }

  /**
   * Set the format for displaying the value.
   */
  public void setFormatString(String format) {
    this.displayFormat = XStandardNumberFormat.cFactory.getNumberFormat(format, LocaleResolver.unassessedSystemDefault());
  }

  /**
   * Double values are converted through milliseconds. XDateTime values are resolved in the current
   * time zone.
   */
  public Date getDateValue() {
    if (subxDateTime instanceof Double) {
      return new Date(SubxDateTime.convertSytalinDateToMillis(((Double) subxDateTime)
          .doubleValue()));
    }
    else if (subxDateTime instanceof XDateTime){
      return ((XDateTime)subxDateTime).getDate(TimeZoneProvider.getCurrentTimeZone()).getTime();
    }
    else
      return null;
  }

  /**
   * Set the value for this widget from a date. The underlying data type will be
   * whatever is appropriate for the current application configuration.
   */
  public void setDateValue(Date date) {
    Object value;
    if (cUseDate) {
      // XDateTime
      if (showTime) {
        value = XDateTime.create(date.getTime(), TimeZoneProvider.getCurrentTimeZone());
      }
      else {
        // The calendar day is taken in the current time zone. For example, 172800000 ms gives
        // 1970-01-03 in UTC.
        value = XDateTime.createDate(XDateTime.create(date.getTime(), TimeZoneProvider.getCurrentTimeZone())
            .getLocalDate(), TimeZoneProvider.getCurrentTimeZone());
      }
    }
    else {
      // Legacy double date
      value = SubxDateTime.convertMillisToSytalinDate(date.getTime());
    }
    setValue(value);
  }

  /**
   * Return the current value of the date, parsed from the text field when present.
   */
  @Override
  public Object getValue() {
    // The field text is re-parsed on every call, so typed text is picked up and overwrites the
    // stored value. Empty text clears it.
    if (entryField != null) {
      String value = entryField.getText();
      if (value == null || value.length() == 0) {
        subxDateTime = null;
      }
      else {
        subxDateTime = parseTextValue(value);
      }
    }
    return subxDateTime;
  }

  @Override
  public void setValue(Object value) {
    subxDateTime = value;
    if (entryField != null) {
      // A null value shows an empty field. update() refreshes the widget after the text is
      // written.
      entryField.setText((subxDateTime != null ? getValueAsText() : ""));
    }
    update();
  }

  /**
   * Forward the enabled state to all children.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Swing does not pass enabled state down to children, so each child component is set here.
    Arrays.stream(getComponents())
    .filter(JComponent.class::isInstance)
    .forEach(c -> ((JComponent) c).setEnabled(enabled));
  }

  @Override
  public float getAlignmentY() {
    // Centers the widget vertically when aligned against other components.
    return .5f;
  }
}
