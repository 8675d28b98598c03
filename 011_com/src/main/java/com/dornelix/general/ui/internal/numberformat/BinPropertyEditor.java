/*
 * Edits a single Bin property as text. The text field shows the bin's name, and typed text becomes
 * a new Bin built from that name.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.iapi.numberformat.ext.BinFormat.Bin;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.TextField;

public class BinPropertyEditor extends AbstractPropertyEditor<Bin, String>
{
    
    public BinPropertyEditor()
    {
        super(new TextField<String>(null,false));
    }

    /*
     * (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getDelegateForValue(java.lang.Object)
     */
    @Override
    protected String getDelegateForValue(Object value)
    {
        // Any value that is not a Bin, null included, gives a null delegate, so the field shows
        // nothing.
        if (value instanceof Bin)
        {
            return ((Bin) value).getName();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.property.AbstractPropertyEditor#getValueFromDelegate(java.lang.Object)
     */
    @Override
    protected Bin getValueFromDelegate(String delegate)
    {
        // Null or empty text gives no Bin at all, rather than a Bin with a blank name.
        return delegate != null && delegate.length() > 0 ? new Bin(delegate) : null;
    }
}
