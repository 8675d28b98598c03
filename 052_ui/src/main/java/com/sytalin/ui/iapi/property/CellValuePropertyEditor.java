/*
 * Converts between a cell value and the text shown in a text field. getDelegateForValue turns the
 * adapted value into text and caches both the value and that text. getValueFromDelegate hands back
 * the cached value when the text is unchanged, and otherwise parses the text with the context's
 * number format. The cache only helps when getValueFromDelegate is called after
 * getDelegateForValue has filled it.
 */
package com.sytalin.ui.iapi.property;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.iapi.locking.LockEntryRegistry;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.TextField;

/**
 * Property editor control for editing cell values.
 */
public class CellValuePropertyEditor extends AbstractPropertyEditor<QValue,String>
{
    //-------------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------------
    private String currentString;
    /**
     * Together with currentString, this holds the last value and text pair produced by
     * getDelegateForValue, so an unedited round trip can be recognised.
     */
    private QValue currentValue;

    //-------------------------------------------------------------------------
    public CellValuePropertyEditor()
    {
        super(new TextField());
        LockEntryRegistry.instance();
    }

    //-------------------------------------------------------------------------
    protected INumberFormat getFormat()
    {
        // Without an owner there is no context, so no format is used: values then display through
        // getStringRepresentation, and parsing gets a null format.
        if (owner == null) {
            return null;
        }
        
        INumberFormat fmt = null;
        IHasNumberFormat format = AdaptableUtilities.getInterface(owner.getContext(), IHasNumberFormat.class);

        if (format != null) {
            fmt = format.getNumberFormat();
        }

        return fmt;
    }

    //-------------------------------------------------------------------------
    // AbstractPropertyEditor Implementation
    //-------------------------------------------------------------------------
	@Override
    protected String getDelegateForValue(Object obj)
    {
        currentValue = AdaptableUtilities.getInterface(obj, QValue.class);

        // Objects that do not adapt to QValue are shown the same way as empty values, as empty
        // text.
        if (currentValue == null || currentValue.isEmpty()) {
            currentString = ""; //$NON-NLS-1$
        } else if (currentValue.isString() || currentValue.isError()) {
            // Strings and errors skip the number format, because they are not numbers.
            currentString = currentValue.getStringRepresentation();
        } else {
            INumberFormat fmt = getFormat();
            
            // Numbers go through the context format when one is available, and otherwise fall back
            // to the value's own string form.
            currentString = (fmt == null ? currentValue.getStringRepresentation() : fmt.format(currentValue.getNumberValue()));
        }
        
        return currentString;
    }

    //-------------------------------------------------------------------------
	@Override
    protected QValue getValueFromDelegate(String val)
    {
        if (currentValue != null) {
            // If the text is unchanged, the original object is returned rather than the parsed
            // text. For example, if the format rounds 1.2345 to "1.23", leaving the field
            // untouched keeps 1.2345.
            if (currentString != null && currentString.equals(val)) {
                return currentValue;
            }
        }

        // Edited text is parsed with the same format that produced the display text, so formatted
        // input such as grouped digits is read back consistently.
        return QInternalValueFactory.cInstance.createByParsing(val, getFormat(), null);
    }
}
