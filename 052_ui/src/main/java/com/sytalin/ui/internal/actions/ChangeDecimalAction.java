/*
 * Raises or lowers the number of decimal places of a numeric format by one step, with the
 * direction fixed at setup by the "decrease" parameter. It acts as a button rather than a toggle:
 * the current value is always false, and setValue ignores its argument.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

public class ChangeDecimalAction extends AbstractSytalinContextPropertyAction<IHasNumericFormat, IHasNumericFormat.Mutable, Boolean>
{
    public ChangeDecimalAction()
    {
        super( IHasNumericFormat.class, IHasNumericFormat.Mutable.class );
    }

    @Override
    public void setup( XAction theAction, Map<String, Object> theProperties ) throws ConfigurationException
    {
        super.setup( theAction, theProperties );
        // Only the exact string "true" selects decrease; a missing parameter means increase.
        decrease = "true".equals( theProperties.get( "decrease" ) );
    }

    @Override
    protected Boolean getCurrentValue( IHasNumericFormat propertyObject )
    {
        return false;
    }

    @Override
    protected boolean isEnabled( IHasNumericFormat.Mutable mutableObject )
    {
        if ( decrease )
        {
            return mutableObject.canDecreaseDecimalPlaces();
        }
        return mutableObject.canIncreaseDecimalPlaces();
    }

    @Override
    protected void setValue( IHasNumericFormat.Mutable mutableObject, Boolean value )
    {
        if ( decrease )
        {
            // The delta is -1 for decrease and +1 for increase; isEnabled checks the matching can
            // method before this runs.
            mutableObject.doChangeDecimalPlaces( -1 );
        }
        else
        {
            mutableObject.doChangeDecimalPlaces( 1 );
        }
    }

    boolean decrease;
}
