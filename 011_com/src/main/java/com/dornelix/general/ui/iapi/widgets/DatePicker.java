/*
 * Opens a DateTimePanel in a shared focusable popup so the user can pick a date. The value can be
 * a legacy Double or an XDateTime. Each DateConverter maps between LocalDate and one of these two
 * types, and the show methods pass the matching converter to the panel. When the panel reports a
 * result, its callback hides the popup, passing whether the result was Cancel, and then forwards
 * the DialogState to the caller's ResultHandler.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;
import com.dornelix.general.ui.api.widgets.DialogState;

import java.awt.Component;
import java.awt.Point;
import java.time.LocalDate;
import java.util.function.Predicate;

/**
 * Shows a popup {@link DateTimePanel} for picking a date, either as a legacy
 * double value or as an XDateTime.
 */
public class DatePicker {
  public interface DateConverter<V> {
    public V convertToValue(LocalDate value);
    public LocalDate convertToLocalDate(V value);
  }

  public interface ResultHandler {
    public void done(DialogState state);
  }

  /**
   * Maps to and from the legacy double date through SubxDateTime.getDate and
   * SubxDateTime.getLocalDate.
   */
  static class DoubleConverter implements DateConverter<Double> {
    @Override
    public Double convertToValue(final LocalDate value) {
      return SubxDateTime.getDate(value);
    }


    @Override
    public LocalDate convertToLocalDate(final Double value) {
      return SubxDateTime.getLocalDate(value);
    }

}

/**
 * Builds a date-only XDateTime in the current time zone, and reads the calendar day back with
 * getLocalDate.
 */
static class DateTimeConverter implements DateConverter<com.dornelix.general.core.api.value.XDateTime> {
    @Override
    public com.dornelix.general.core.api.value.XDateTime convertToValue(final LocalDate value) {
      return
          XDateTime.createDate(value, TimeZoneProvider.getCurrentTimeZone());
    }


    @Override
    public LocalDate convertToLocalDate(final com.dornelix.general.core.api.value.XDateTime value) {
      return value.getLocalDate();
    }

}

  /**
   * Takes the XDateTime path only when date objects are configured and the value is an XDateTime;
   * every other value is cast to Double, so a non-null value of any other type throws
   * ClassCastException. Location and constraint are passed as null.
   */
  public static void showDatePicker(final Component parent,
      final Object initialValue,
      final DatePicker.ResultHandler handler) {
    if (DateTimeConfiguration
        .useDateObject() && initialValue instanceof XDateTime) {
      showDatePicker(parent, (XDateTime) initialValue, null, handler, null);
    } else {
      showLegacyDatePicker(parent, (Double) initialValue, null, handler, null);
    }
  }

  public static void showLegacyDatePicker(final Component parent,
      final Double initialValue,
      final Point location,
      final DatePicker.ResultHandler handler,
      final Predicate<Double> constraint) {
    final DateTimePanel<Double> content;
    // The popup is hidden before handler.done runs, so the handler never sees the popup still
    // open.
    content = new DateTimePanel<>((DialogState dialogState) -> {
      SubxPopupWidgetFactory.getSharedInstance().hidePopup
          (dialogState.result == ReturnState.State.Cancel);
      handler.done(dialogState);
    }, initialValue, constraint, new DoubleConverter());

    // The popup factory is given content::dismiss as the callback to run on the panel.
    SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup
        (parent, content, location, content::dismiss, null, true, true);
  }

  public static void showDatePicker(final Component parent,
      final XDateTime initialValue,
      final Point location,
      final DatePicker.ResultHandler handler,
      final Predicate<com.dornelix.general.core.api.value.XDateTime>
          constraint) {
    final DateTimePanel<com.dornelix.general.core.api.value.XDateTime> content;
    // Same flow as the legacy picker, except that the constraint is typed on XDateTime and the
    // panel uses a DateTimeConverter.
    content = new DateTimePanel<>((DialogState dialogState) -> {
      SubxPopupWidgetFactory.getSharedInstance().hidePopup
          (dialogState.result == ReturnState.State.Cancel);
      handler.done(dialogState);
    }, initialValue, constraint, new DateTimeConverter());

    SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup
        (parent, content, location, content::dismiss, null, true, true);
  }
}
