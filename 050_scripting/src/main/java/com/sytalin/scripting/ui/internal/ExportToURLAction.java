/*
 * Writes a script library to its linked URL inside a long transaction, reporting success in the
 * status bar and failure through the document's user delegate. The perform hook does the work and
 * isEnabled(QScriptLibrary) decides availability. A subclass overriding only those two keeps the
 * transaction, status and error handling. The action runs synchronously and outside the
 * framework's transaction, opening its own long transaction instead.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.scripting.core.api.NotADirectoryException;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.URLLinkException;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.FileNotFoundException;
import java.text.MessageFormat;

/**
 * Exports a given library to its linked URL.
 * 
 * <p>If a library is not currently linked to a URL, this action will not allow itself to be invoked.
 */
public class ExportToURLAction extends AbstractScriptsAction
{
	public void performAction(IActionContext context, XActionEvent event)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		QScriptLibrary library = context.getInterface(QScriptLibrary.class);
		QInternalScriptManager manager = getScriptManager(context);
		// The transaction is opened before any work so that a failed export can be rolled back. It
		// is committed only after the status text has been set.
		ITransaction transaction = context.beginLongTransaction(Messages.getString("ExportToURLAction_UndoName"));
		try
		{
			
			perform(frame, manager, library);

			// The tooltip is the success tooltip message with the library filled into its single
			// placeholder.
			frame.setStatusBarText(Messages.getString("ExportToURLAction_SuccessMessage"), //$NON-NLS-1$
					MessageFormat.format(Messages.getString("ExportScriptLibraryAction_SuccessfulExportTooltip"), //$NON-NLS-1$
					library), 4);

			transaction.commit();
			
			
		}
		catch (URLLinkException ule)
		{
			// The rollback discards whatever perform changed before it threw. The exception's
			// cause then selects which alert is shown.
			transaction.rollback();
			IUserDelegate delegate = ((QInternalModelDocument) frame.getModelDocument()).getDelegate();

			// For a missing target or a non-directory, the cause's own message becomes the alert
			// text. Any other cause, including a null one, falls through to the generic message.
			if (ule.getCause() instanceof FileNotFoundException)
			{
				delegate.alert(ule.getCause().getLocalizedMessage(), Messages.getString("ExportToURLAction_ConnectionErrorTitle"), IUserDelegate.sErrorMessage); //$NON-NLS-1$
			}
			else if (ule.getCause() instanceof NotADirectoryException)
			{
				delegate.alert(ule.getCause().getLocalizedMessage(), Messages.getString("ExportToURLAction_NotADirectoryErrorTitle"), IUserDelegate.sErrorMessage); //$NON-NLS-1$
			}
			else
			{
				delegate.alert(Messages.getString("ExportToURLAction_GenericIOExceptionMessage"), Messages.getString("ExportToURLAction_ErrorExportingTitle"), IUserDelegate.sErrorMessage); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}

	protected void perform(QModelDocumentFrame frame, QInternalScriptManager manager, QScriptLibrary library) throws URLLinkException
	{
		manager.exportLibraryToLinkedURL(library);
	}
	
	
	@Override
	protected boolean isEnabled(IActionContext context)
	{
		if(super.isEnabled(context))
		{
			QScriptLibrary library = context.getInterface(QScriptLibrary.class);
	
			// A context without a library disables the action before the library check is reached.
			return library != null && isEnabled(library);
		}
		
		return false;
	}
	
	/**
	 * Subclasses override this single test to change which libraries enable the action; the null
	 * and superclass checks stay in the method above.
	 */
	protected boolean isEnabled(QScriptLibrary library)
	{
		return library.isLinkedToURL();
	}
	
	public boolean runSynchronously()
	{
		return true;
	}
	
	public boolean runInTransaction()
	{
		return false;
	}
}
