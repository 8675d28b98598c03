/*
 * Table cell editor and renderer for a number format code that picks one of three widgets from the
 * number format type in the owner's context. Fraction and special types get a combo box of the
 * predefined formats for that type and locale. The custom type gets a text field with a
 * custom-format popup, and any other type, or no type at all, gets a disabled plain text field.
 * updateWidget stores the chosen widget in current, so one of the component getters must run
 * before getCellEditorValue. setOwner must come before both, because updateWidget reads the
 * owner's context.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.numberformat.IHasNumberFormatDetails;
import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.property.IPropertyEditor;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.property.CustomFormatPopup;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.TextFieldPopupWidget;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;

public class FormatCodeEditor extends AbstractCellEditor implements IPropertyEditor<String>
{
    private TextField<String> field;
    private ComboBox<XStandardNumberFormat> combo;
    private TextFieldPopupWidget<XStandardNumberFormat> customField;

    
    protected XPropertyInspectorWidget owner;
    /**
     * The widget last chosen by updateWidget; the getters return it and getCellEditorValue reads
     * its value.
     */
    protected IWidget<?> current;

    public FormatCodeEditor()
    {
        field = new TextField<String>(null,false);
        field.setBorder(null);
        // Each widget's action calls fireEditingStopped, so committing a value in any widget ends
        // table editing.
        field.setAction(new WidgetAction<String> ()); 
        combo = new ComboBox<XStandardNumberFormat>(null,false,false,false);
        combo.setBorder(null);
        combo.setAction(new WidgetAction<XStandardNumberFormat>());
        customField = new TextFieldPopupWidget<XStandardNumberFormat>()
        {
            /* (non-Javadoc)
             * @see com.dornelix.general.ui.iapi.widgets.TextFieldPopupWidget#getStringValue(java.lang.Object)
             */
            @Override
            public String getStringValue(XStandardNumberFormat object)
            {
                // A missing format shows as an empty string in the custom field.
                return object != null ? object.getFormatString() : ""; //$NON-NLS-1$
            }
        };
        customField.setBorder(null);
        customField.setInspectorAction(new WidgetAction<XStandardNumberFormat>());
        customField.setPopup(new CustomFormatPopup());
    }
    
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    
    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column)
    {
        // The editor passes the raw value, which may be null, while the renderer below turns null
        // into an empty code first.
        updateWidget((String) value);
        ((Component) current).setBackground(table.getBackground());
        return (Component) current;
    }
    
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
             boolean hasFocus, int row, int column) 
      { 
                  // A null cell value is shown as an empty code.
                  if (value == null)
                      value = ""; //$NON-NLS-1$
                  updateWidget((String) value);
                  ((Component) current).setBackground(table.getBackground());
                  return (Component) current;
      }    

    /*
     * (non-Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    
    public Object getCellEditorValue()
    {
        // Combo and custom widgets hold an XStandardNumberFormat and give its format string; the
        // plain field gives its value's text; an empty widget gives null.
        Object value = current.getValue();
        if (value instanceof XStandardNumberFormat)
            return ((XStandardNumberFormat)value).getFormatString();
        if (value != null)
            return value.toString();
        return null;            
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.dornelix.general.ui.api.property.IPropertyEditor#configure(java.util.Map)
     */
    
    public void configure(Map<String, Object> map)
    {
        return;
    }


    /*
     * (non-Javadoc)
     * @see com.dornelix.general.ui.api.property.IPropertyEditor#setOwner(com.dornelix.general.ui.api.property.XPropertyInspectorWidget)
     */
    
    public void setOwner(XPropertyInspectorWidget widget)
    {
        owner = widget;
    }
    
    /**
     * Starts as the default locale and is replaced from the context's format details on each
     * updateWidget call.
     */
    SubxLocale locale = LocaleManager.instance().getDefaultLocale();

    protected void updateWidget(String value)
    {
        IHasNumberFormatDetails details = 
            owner.getContext().getInterface(IHasNumberFormatDetails.class);
        if (details != null)
        {
            try
            {
                // With several objects holding differing locales, MultipleValueException supplies
                // the first one.
                locale = details.getLocale();
            }
            catch (MultipleValueException e)
            {
                locale = (SubxLocale)e.getFirstValue();
            }
            try
            {
                NumberFormatType type = details.getType();
                // Fraction and special types offer a fixed set of formats, so the combo gets those
                // for the type and locale, with the code parsed into its current value.
                if (type == NumberFormatTypes.cFraction || type == NumberFormatTypes.cSpecial)
                {
                    current = combo;
                    combo.getInspectorAction().setCurrentOptions(NumberFormatManager.getInstance().getFormatsByCategory(type,locale));
                    combo.getInspectorAction().setCurrentValue(XStandardNumberFormat.cFactory.getNumberFormat(value,type,locale.getJavaLocale()));
                    combo.setEnabled(true);
                    return;
                }
                if (type == NumberFormatTypes.cCustom)
                {
                    // The custom type edits the code in the popup-backed field, holding the code
                    // parsed as a custom format for the locale.
                    current = customField;
                    customField.getInspectorAction().setCurrentValue(XStandardNumberFormat.cFactory.getNumberFormat(value,type,locale.getJavaLocale()));                    
                    customField.setEnabled(true);
                    return;
                }
                // Any other type shows the code in the plain field, disabled.
                current = field;
                field.setEnabled(type == NumberFormatTypes.cCustom);            
                field.getInspectorAction().setCurrentValue(value);
                field.setText(value);
                return;
            }
            catch (MultipleValueException e)
            {
                
            }
        }
        // Reached when there are no format details or when getType reports several values; the
        // code is then shown in a disabled plain field.
        current = field;
        field.setEnabled(false);            
        field.getInspectorAction().setCurrentValue(value);
        field.setText(value);

    }
    
    /** We have to define an action in order to receive notification when the value has changed. */
    protected class WidgetAction<T> extends AbstractInspectorAction<T>
    {

        /* (non-Javadoc)
         * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#performAction(java.awt.event.ActionEvent)
         */
        
        protected void performAction(ActionEvent e)
        {
            // Stopping editing makes the JTable read getCellEditorValue and store it in the cell.
            fireEditingStopped();
        }
        
    }
}
