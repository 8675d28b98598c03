/*
 * Unchecked exception whose message is the localized error text with the running application's
 * name filled in, looked up from the application singleton when the exception is built.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.dornelix.general.core.iapi.Printf;

public class MaximumCellCountExceededException extends RuntimeException
{
	public MaximumCellCountExceededException()
	{
		super(
			Printf.format(
				Messages.getString("MaximumCellCountExceededException_ErrorMsg"), //$NON-NLS-1$ 
				new Object[]
				{
				    ((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).getApplicationName()
				}));
	}
}
