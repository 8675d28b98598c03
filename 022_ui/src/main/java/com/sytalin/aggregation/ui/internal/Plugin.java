/*
 * Plugin entry point for the aggregation UI. start refuses to run unless the application edition
 * is ProfessionalPlus, then marks the aggregator licensed and registers an exception handler. The
 * handler searches an exception's cause chain, first for an aggregator operation failure, which it
 * shows in an error dialog, then for an aggregator SQL exception, which it passes to
 * SQLExceptionReporter. It logs both and leaves every other exception to other handlers.
 * instance() returns the most recently constructed plugin.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.AggregatorOperationFailedException;
import com.sytalin.aggregation.core.api.sql.AggregatorSQLException;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.Globals;
import com.sytalin.ui.api.QApplicationUI;
import com.dornelix.document.ui.api.IExceptionHandler;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Plugin extends IPlugin.Adapter {
	
	private static Plugin sInstance;
	
	public Plugin() {
		// The static is set only here, so instance() returns null until a Plugin has been
		// constructed.
		sInstance = this;
	}
	
	public static Plugin instance() {
		return sInstance;
	}

	@Override
	public void start() throws Exception {
        QModelDocumentApplication modelApp =
            (QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance();
        // The exception is thrown before super.start and before licensing, so a wrong edition
        // leaves the aggregator unlicensed and no handler registered.
        if( modelApp.getEdition() != QModelDocumentApplication.Edition.ProfessionalPlus )
        	throw new Exception(Printf.format(Messages.getString("Plugin_WarningMsg"), new Object[]{Globals.cApplicationName}));

		super.start();
		AggregatorLicensee.setLicensed(true);
        QApplicationUI.cInstance.addExceptionHandler( new AggregatorExceptionHandler(), true );
	}
    
    private static class AggregatorExceptionHandler implements IExceptionHandler {
        @Override
        public boolean handle(Throwable aException) {
        	// Operation failures are checked first, so if both types are in the chain, the
        	// operation failure is the one reported.
        	Throwable t = ExceptionUtilities.getCauseOfType(aException, AggregatorOperationFailedException.class);
        	if( t != null ) {
    	        Logger.getLogger("com.sytalin.aggregation").log(Level.cSevere, "Exception: {0} - {1}", t.getClass().getName(), t.getMessage(), t);

                JFrame frame = QApplicationUI.cInstance.getActiveDocument();
    	        SubxOptionPane.showWrappedMessageDialog(frame, t.getMessage(),
    	        		Messages.getString("Plugin_ErrorDialogTitle"),  //$NON-NLS-1$
    	        		JOptionPane.ERROR_MESSAGE);
        		// Returning true marks the exception as handled.
        		return true;
        	}
        	
        	t = ExceptionUtilities.getCauseOfType(aException, AggregatorSQLException.class);
        	if( t != null ) {
    	        Logger.getLogger("com.sytalin.aggregation").log(Level.cSevere, "Exception: {0} - {1}", t.getClass().getName(), t.getMessage(), t);

                JFrame frame = QApplicationUI.cInstance.getActiveDocument();
                SQLExceptionReporter.reportError(frame, (AggregatorSQLException)t);
        		return true;
        	}

            // Returning false leaves exceptions of other types to other handlers.
            return false;
        }
    }

    @Override
    public String getId() {		
		return "com.sytalin.aggregation.ui";
	}

}
