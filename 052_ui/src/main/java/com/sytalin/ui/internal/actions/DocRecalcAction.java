/*
 * Recalculates a model frame either fully or in the usual way, depending on a flag read from the
 * action's setup properties under the recalc-all key. The same flag picks which capability check
 * enables the action, so setup must run first for the flag to take effect.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

public class DocRecalcAction extends AbstractSytalinDocAction
{
	public static final String cRecalcAll = "recalc-all"; //$NON-NLS-1$
	/**
	 * Stays false unless setup finds the key, so a missing key means a plain recalc.
	 */
	boolean everything;

	@Override
	public void setup( XAction inAction, Map<String, Object> inProperties ) throws ConfigurationException
	{
		super.setup( inAction, inProperties );
		if ( inProperties.containsKey( cRecalcAll ) )
		{
			everything = ObjectUtilities.getBooleanValue( inProperties.get( cRecalcAll ) );
		}
	}

	public void performAction( ModelFrame inModelFrame )
	{
		if ( everything )
		{
			inModelFrame.recalcEverything();
		}
		else
		{
			inModelFrame.recalc();
		}
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		return everything ? inTarget.canRecalcEverything() : inTarget.canRecalc();
	}
}
