/*
 * Base editor for a format code property, edited through a combo box of predefined formats that
 * depend on the locale of the inspected object. The String value is shown as an
 * XStandardNumberFormat parsed from the code and turned back into the code with getFormatString.
 * Before the editor or renderer component is built, updateLocale lets a subclass take the
 * context's locale and reload the combo options. The Date and Time subclasses differ only in
 * loading date or time formats.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.numberformat.IHasNumberFormatDetails;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

public abstract class LocalizedPropertyEditor extends AbstractPropertyEditor<String,XStandardNumberFormat>
{
    /**
     * Last locale taken from the context; null until a subclass sets it.
     */
    protected SubxLocale locale;

	
    public LocalizedPropertyEditor()
    {
        super();
        setWidget(new ComboBox<XStandardNumberFormat>(null,true,false,true));
    }
    
    /* (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getDelegateForValue(java.lang.Object)
     */
    
    protected XStandardNumberFormat getDelegateForValue(Object value)
    {
		// Both the date and the time variant parse the code as a date-time format. It uses the locale
		// set by updateLocale; with none from the context the factory takes the default format locale.
		String string = (String)value;
        // Null or empty codes give a null delegate, so nothing is selected.
        return string != null && string.length() > 0 ? 
            XStandardNumberFormat.cFactory.getNumberFormat((String) value, NumberFormatTypes.cDateTime,
                locale != null ? locale.getJavaLocale() : null)
           : null;
    }

    /* (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getValueFromDelegate(java.lang.Object)
     */
    
    protected String getValueFromDelegate(XStandardNumberFormat delegate)
    {
        // A null selection stores a null code.
        return delegate != null ? delegate.getFormatString() : null;
    }

    // Called before the editor or renderer component is handed out.
    protected abstract void updateLocale();
    
    /*
     * (non-Javadoc)
     * @see
     * com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getEditorComponent(javax.swing.JTable,
     * java.lang.Object, boolean, int, int)
     */
    
    protected Component getEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Runs first so the combo options and the parsing locale match the context before the
        // value is shown.
        updateLocale();
        JComponent c = (JComponent)super.getEditorComponent(table,value,isSelected,row,column);
        // Every value gets the same tooltip unless a subclass overrides getTooltipText; the cast
        // needs the inherited component to be a JComponent.
        c.setToolTipText(getTooltipText(value));
        return c;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    
    protected Component getRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        // The renderer needs the current locale's options as well, so it follows the same order as
        // the editor.
        updateLocale();
        JComponent c = (JComponent)super.getRendererComponent(table,value,isSelected,hasFocus,row,column);
        c.setToolTipText(getTooltipText(value));
        return c;
    }
            
    protected String getTooltipText(Object value)
    {
        return Messages.getString("LocalizedPropertyEditor_DateComboTooltip"); //$NON-NLS-1$
    }
    
    /**
     * Loads the date formats of the context's locale into the combo.
     */
    public static class DatePropertyEditor extends LocalizedPropertyEditor
    {

        /* (non-Javadoc)
         * @see com.dornelix.general.ui.internal.numberformat.LocalizedPropertyEditor#updateLocale()
         */
        
        protected void updateLocale()
        {
            // Without number format details in the context, the locale and options are left as
            // they are.
            IHasNumberFormatDetails nfd = owner.getContext().
                getInterface(IHasNumberFormatDetails.class);
            if (nfd != null)
            {
                SubxLocale local;
                try
                {
                    local = nfd.getLocale();
                }
                catch (MultipleValueException e)
                {
                    // With several differing locales, the first one is used.
                    local = (SubxLocale)e.getFirstValue();
                }
                // Locales are compared by reference, so the options are reloaded only when a
                // different locale object appears, not on every paint.
                if (local != locale)
                {
                    locale = local;
                    // The inspector action is created on demand, because the options are stored on
                    // it.
                    if (widget.getInspectorAction() == null)
                    {
                        widget.setInspectorAction(createAction());
                    }
                    widget.getInspectorAction().setCurrentOptions(
                            NumberFormatManager.getInstance().getDateFormats(locale));
                }
            }
        }
    }
    
    /**
     * Works like DatePropertyEditor but loads the locale's time formats.
     */
    public static class TimePropertyEditor extends LocalizedPropertyEditor
    {

        /* (non-Javadoc)
         * @see com.dornelix.general.ui.internal.numberformat.LocalizedPropertyEditor#updateLocale()
         */
                
        protected void updateLocale()
        {
            IHasNumberFormatDetails nfd = owner.getContext().
                getInterface(IHasNumberFormatDetails.class);
            if (nfd != null)
            {
                SubxLocale local;
                try
                {
                    local = nfd.getLocale();
                }
                catch (MultipleValueException e)
                {
                    local = (SubxLocale)e.getFirstValue();
                }
                // As in DatePropertyEditor, the reference comparison avoids reloading the options
                // on each render.
                if (this.locale!= local)
                {
                    this.locale = local;
                    if (widget.getInspectorAction() == null)
                    {
                        widget.setInspectorAction(createAction());
                    }
                    widget.getInspectorAction().setCurrentOptions(
                            NumberFormatManager.getInstance().getTimeFormats(locale));
                }
            }
        }
    }
}
