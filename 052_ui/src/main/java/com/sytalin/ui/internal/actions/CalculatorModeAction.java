/*
 * Each configured instance stands for one calculator mode, read from its "mode" parameter, and
 * acts as a toggle. getValue reports whether the shared preference currently holds that mode.
 * setValue stores the mode there and asks the model frame to refresh its actions, so instances for
 * other modes report false on their next check. The action is enabled only when a model frame can
 * be found in the context.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.CalculatorMode;
import com.sytalin.ui.internal.general.CalculatorModePreference;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Selects a calculator mode and shows whether it is the current one
 */
public class CalculatorModeAction extends AbstractContextInspectorAction<Boolean>
{
    CalculatorMode modality;

    @Override
    public void setup( XAction theAction, Map<String, Object> theParameters ) throws ConfigurationException
    {
        super.setup( theAction, theParameters );
        
        // A missing "mode" parameter fails setup with a ConfigurationException; a name that
        // matches no CalculatorMode constant makes valueOf throw IllegalArgumentException instead.
        String modalityParam = (String) theParameters.get( sModeProperty );
        if ( modalityParam == null )
        {
            throw new ConfigurationException( "CalculatorModeAction requires a mode setting" );
        }
        
        modality = CalculatorMode.valueOf( modalityParam );        
        theAction.setName( modality.getLabel() );
    }

    @Override
    public Boolean getValue( IActionContext context )
    {
        CalculatorMode currentMode = CalculatorModePreference.getMode();
        return currentMode == modality;
    }

    @Override
    public void setValue( IActionContext context, Boolean value )
    {
        // The Boolean argument is ignored: choosing the action always sets this mode, so selecting
        // it again does not switch it off.
        CalculatorModePreference.setMode( modality );
        ModelFrame frame = SytalinActionUtils.instance.getModelFrame( context );
        if ( frame != null )
        {            
            frame.actionContextChanged();
        }
    }

    protected boolean isEnabled( IActionContext context )
    {
        ModelFrame frame = SytalinActionUtils.instance.getModelFrame( context );
        if ( frame != null )
        {            
            return true;
        }
        return false;
    }

    private static final String sModeProperty = "mode";
}
