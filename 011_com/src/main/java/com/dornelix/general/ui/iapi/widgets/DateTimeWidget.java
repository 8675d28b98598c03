package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A Date widget.  This is the standard widget for representing date information,
 * and is meant to edit serial date values.  This class understands the semantics
 * of dates and makes sure the date is parsed and displayed using the formats
 * specify in the number format input parser.
 * 
 * The source of date values can be either double-valued numbers (i.e. serial dates)
 * or java.util.Date objects, depending on the application.  
 */
@SuppressWarnings("serial")
public class DateTimeWidget extends PanelWidget<Double> implements SubxLayoutConstants {
    // This is a format string that makes sure the full date and time is
    // preserved in the edit widget for subsequent parsing.

    private static String sDefaultDateTimeFormat = "mm/dd/yyyy hh:mm:ss"; // $NON-NLS-1$
    private static final Icon sDateButtonIcon = Images.instance().getIcon("datepicker.png"); //$NON-NLS-1$

    private SimpleWidgetAction<Date> dateAction;
    protected boolean showTime = false;
    protected Double subxDateTime;
    protected XStandardNumberFormat displayFormat;
    protected TextField<String> entryField;
    // the following field is set while we display a date picker
    protected boolean showingPicker = false;
    
    DateFormatParser parser = new DateFormatParser();

    public DateTimeWidget() {
        this(null);
    }

    public DateTimeWidget(AbstractInspectorAction<Double> myAction) {
        this(myAction, false);
    }

    public DateTimeWidget(AbstractInspectorAction<Double> myAction, boolean showTime) {
        super(myAction);
        this.showTime = showTime;
        setLayout(new MigLayout("ins 0"));
        setBackground(Color.white);
        XStandardNumberFormat format = NumberFormatManager.getInstance().getDefaultDateFormat(Locale.getDefault());
        // With showTime the time part is appended to the locale's date pattern, so a time of day
        // is shown and kept when the text is edited.
        setFormatString(showTime ? format.getFormatString() + " hh:mm:ss" : format.getFormatString());
        SimpleWidgetAction<String> textAction = new SimpleWidgetAction<String>("SetText", this);
        addAction(textAction);
        entryField = new TextField<String>(textAction, false);
        entryField.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(entryField, "grow,push");

        dateAction = new SimpleWidgetAction<Date>("ShowDatePicker", this);
        dateAction.setIcon(sDateButtonIcon);
        addAction(dateAction);
        InspectorToolBarButton button = new InspectorToolBarButton(dateAction);
        button.setBackground(Color.WHITE);
        // The button takes the entry field's empty border so the two read as one control.
        button.setBorder(entryField.getBorder());
        button.setOpaque(true);
        add(button, "");             
        // Width is pinned to the icon's width so the button never grows past its icon; the height
        // comes from the button's own preferred size.
        Dimension d = button.getPreferredSize();
        d.width = sDateButtonIcon.getIconWidth();
        button.setPreferredSize(d);
    }
    
    public void setIcon(Icon icon) {
        if(dateAction != null) {
            dateAction.setIcon(icon);
        }
    }

    /**
     * Sets the format string for the edit box.
     * 
     * @param format a format string in the XStandardNumberFormat format.
     */
    public void setFormatString(String format) {
        displayFormat = XStandardNumberFormat.cFactory.getNumberFormat(format,
                Locale.getDefault());
        
    }

    /**
     * Gets the current date value as a java.util.Date.
     * 
     * @return a Date object representing the current date in the edit box, or <code>null</code> if
     * the edit box can't be parsed as a date.
     */
    public Date getDateValue() {
        // This uses the last stored serial value and does not reparse the edit box; only
        // getValue() reparses the text.
        if(subxDateTime == null) {
            return null;
        } else {
            return new Date(SubxDateTime.convertSytalinDateToMillis(subxDateTime));
        }
    }

    /**
     * Sets the date value display in the edit widget.
     * @param date a Java serial date representing the date and time to be edited.
     */
    public void setDateValue(Date date) {
        // date must not be null, because getTime() is called on it directly. update() then
        // refreshes the text from the new value.
        subxDateTime = SubxDateTime.convertMillisToSytalinDate(date.getTime());
        update();
    }

    @Override
    public Double getValue() {
        if(entryField != null) {
            String value = entryField.getText();
            // Text that does not parse leaves the previously stored value in place, so this
            // returns the last good date rather than null.
            InputParser.NumberFormatPair pair = parser.parseDateTime(value);
            if(pair != null) {
                subxDateTime = pair.number;
            }
        }
        return subxDateTime;
    }

    @Override
    public void setValue(Double value) {
        subxDateTime = value;
        if(entryField != null) {
            // A null value clears the field. Otherwise getDateString() picks the format, so a
            // value with a time part keeps its time.
            entryField.setText(subxDateTime != null ? getDateString() : "");
        }
    }

    /**
     * This action is triggers when the text field is changed directly.
     * @param widget
     */
    public void actionDoSetText(IWidget<String> widget) {
        String value = widget.getValue();
        InputParser.NumberFormatPair pair = parser.parseDateTime(value);
        // Text that does not parse fires nothing, so the bound action only ever sees parseable
        // dates.
        if(pair != null) {
            fireAction();
        } 
    }

    /**
     * This action is triggered when the underlying text model changes for any reason.
     * @param action
     */
    public void actionUpdateSetText(SimpleWidgetAction<String> action) {
        if(subxDateTime != null) {
            // This path always uses displayFormat, unlike setValue, which may switch to the full
            // date-time format.
            action.setCurrentValue(displayFormat.format(subxDateTime));
        } else {
            action.setCurrentValue(null);
        }
    }

    /**
     * This action is triggered when the user hits the button that shows a date picker dialog.
     */
    public void actionDoShowDatePicker() {
        // This flag is set only while the picker is up. The finally block clears it even if the
        // dialog throws.
        showingPicker = true;
        try {
            // show the Date picker.
            Window w = SwingUtilities.getWindowAncestor(this);
            DialogState state;
            // The overload is chosen by the ancestor's type. A widget not yet inside a Frame or
            // Dialog, including one with no window (w is null), ends in the exception below.
            if(w instanceof Frame)
                state = DateTimeWidget.showDatePicker((Frame) w, getValue(), null);
            else if(w instanceof Dialog) {
                state = DateTimeWidget.showDatePicker((Dialog) w, getValue(), null);
            } else {
                throw new RuntimeException("Not in hierarchy of window: " + w); //$NON-NLS-1$
            }
            if(state.result == ReturnState.State.OK) {
                Double date;
                // The picker may hand back either a Date or a serial Double, so both are
                // normalised to a serial value. A null value clears the widget.
                if(state.value instanceof Date) {
                    date = SubxDateTime.convertMillisToSytalinDate(((Date) state.value).getTime());
                } else {
                    date = (Double) state.value;
                }
                setValue(date);
                fireAction();
            }
        } finally {
            showingPicker = false;
        }
    }
    
    public String getDateString() {
        // values with a time part use the full date and time format
        double d = subxDateTime;
        // Only values with a fractional part, i.e. a time of day, use the full format. For example
        // 45000.0 uses displayFormat and 45000.25 uses sDefaultDateTimeFormat. subxDateTime must
        // be non-null here, or unboxing throws.
        if (Math.floor(d) != d) {
            return XStandardNumberFormat.cFactory.getNumberFormat(sDefaultDateTimeFormat,
                    Locale.getDefault()).format(d);
        } else return displayFormat.format(subxDateTime);
    }

    // a variety of ways to put this up.
    
    /**
     * Displays a date picker, returning the dialog state.
     * @param parent a component we're running in.
     * @param initialValue a possible (null) for the initial displayed value (a double or Date).
     * @param location the location where the widget should be shown (or <code>null</code> for centered).
     * @return
     */
    static public DialogState showDatePicker(Component parent, Object initialValue, Point location) {
        return showDatePicker(SubxDialog.createDialog(parent, Messages.getString("DateTimeWidget19"), true), initialValue, location); //$NON-NLS-1$
    }
    
    /**
     * Displays a date picker, returning the dialog state.
     * @param parent a frame we're running in.
     * @param initialValue a possible (null) for the initial displayed value (a double or Date).
     * @param location the location where the widget should be shown (or <code>null</code> for centered).
     * @return
     */
    static public DialogState showDatePicker(Frame parent, Object initialValue, Point location) {
        return showDatePicker(new SubxDialog(parent, Messages.getString("DateTimeWidget19"), true), initialValue, location); //$NON-NLS-1$
    }
    
    /**
     * Displays a date picker, returning the dialog state.
     * @param parent a dialog we're running in.
     * @param initialValue a possible (null) for the initial displayed value (a double or Date).
     * @param location the location where the widget should be shown (or <code>null</code> for centered).
     * @return
     */
    static public DialogState showDatePicker(Dialog parent, Object initialValue, Point location) {
        return showDatePicker(new SubxDialog(parent, Messages.getString("DateTimeWidget19"), true), initialValue, location); //$NON-NLS-1$
    }
    
    private static DialogState showDatePicker(SubxDialog dialog, Object initialValue, Point location) {
        dialog.setContentPane(new DateTimePanel(dialog, initialValue));
        dialog.pack();
        if(location == null) {
            dialog.centerToOwner();
        } else {
            Dimension size = dialog.getSize();
            Rectangle bounds = UIUtilities.getScreenBounds();
            // The dialog is clamped so it stays within the screen bounds, and the caller's Point
            // is modified in place. With a bounds width of 1920 and a dialog width of 300, x=1800
            // becomes 1620. Negative coordinates are not raised.
            location.x = Math.min(location.x, bounds.width - size.width);
            location.y = Math.min(location.y, bounds.height - size.height);
            dialog.setLocation(location);
        }
        
        dialog.setResizable(false);
        dialog.setVisible(true);
        // The dialog state is read only after setVisible(true) returns.
        return dialog.getDialogState();
    }
    
    /**
     * Test main program.
     * @param args ignored
     */
    public static void main(String[] args) {
        SubxDialog dialog = new SubxDialog((Frame) null, Messages.getString("DateTimeWidget19"), true); //$NON-NLS-1$
        dialog.setContentPane(new DateTimePanel(dialog, null));
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
    }

    /**
     * Allows the widget to be centered in controls that shouldn't
     * be resized.
     */
    @Override
    public float getAlignmentY() {
        return 0.5f;
    }
}
