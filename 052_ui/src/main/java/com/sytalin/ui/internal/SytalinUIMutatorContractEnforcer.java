/*
 * Runs a model mutation on a suitable thread. With no model the mutation runs at once on the
 * caller's thread; otherwise it is queued on the Swing event thread, going through the progress
 * panel of the model's document frame when one is open. It returns true on every path.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import javax.swing.SwingUtilities;

/**
 * Class to Properly Enforce Mutator Contract with the UI layered underneath the Engine
 */
public class SytalinUIMutatorContractEnforcer implements QMutatorContract.Enforcer
{
	@Override
	public boolean invokeEnforcingMutatorContract( QModel model, Runnable runnable )
	{
		if( model == null )
			runnable.run();
		else
		{
			// A model with no document, or a document with no frame, falls back to a plain
			// invokeLater.
			QModelDocument document = ((QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).getDocumentForModel( model );
			QModelDocumentFrame frame =
				document != null ?
					Application.instance().getUIForDocument( document ).orElse( null ) :
					null;

			if( frame == null )
				SwingUtilities.invokeLater( runnable );
			else
			{
				ProgressPanel.invokeLater( frame.getFrame(), runnable );
			}
		}
		return true;
	}
}
