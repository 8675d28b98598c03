package com.sytalin.publisher.ui.internal.workflow;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.EntityInfo;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.core.iapi.ServerCompatibilityState;
import com.sytalin.publisher.ui.iapi.AbstractEntityBrowser;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * An entity browser meant to be used for a Checkout or "Open" action after a user logged in to the publisher.
 */
public class CheckoutEntityBrowser extends AbstractEntityBrowser
{
	public CheckoutEntityBrowser()
	{
		super(Messages.getString("EntityBrowser_SelectModelLabel"), PublisherUtil.getBaseURL()); //$NON-NLS-1$
	}

	@Override
	protected AbstractSubxAction createOKAction()
	{
		// The button is enabled only while an entity is selected.
		return new SimpleAction(Messages.getString("EntityBrowser_CheckoutButton"), this::checkOut, //$NON-NLS-1$
				() -> selectedEntity != null);
	}

	/**
	 * Check out the selected model. This step will warn the user if the lock state of the
	 * entity could possibly prevent writing. After that, run the checkout with a progress
	 * window blocking the UI.
	 */
	protected void checkOut()
	{
		// The selection is copied to a local, so the deferred checkout uses this entity even if
		// the field changes later.
		EntityInfo entity = selectedEntity;
		if (entity != null)
		{
			boolean readonly = false;
			Window parent = dialog.getOwner();
			// The lock check takes precedence over the version check. Either one asks for
			// confirmation; declining aborts, and accepting checks out read-only.
			if (entity.isLocked())
			{
				int option = showReadOnlyDialog(entity, MessageFormat.format(
					Messages.getString("CheckoutEntityBrowser.ReadOnlyMsg1"), String.valueOf(entity.getLockedByName())
						.replace("'", "''").replace("{", "'{'").replace("}", "'}'"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				if (option != JOptionPane.OK_OPTION)
					return;
				readonly = true;
			}
			else if( versionState == ServerCompatibilityState.OLDER_SERVER_VERSION )
			{
				int option = showReadOnlyDialog(entity, Messages.getString("CheckoutEntityBrowser.VersionIncompatibilityWarning")); //$NON-NLS-1$
				if( option != JOptionPane.OK_OPTION )
					return;
				readonly = true;
			}

			// An effectively final copy that the lambda can capture.
			boolean ro = readonly;
			// The checkout is deferred until after this browser is dismissed. The owner window was
			// captured before dismiss.
			XSwingUtilities.invokeLater(parent, () -> checkoutAsynchronously(parent, entity, ro));
			dismiss();
		}		
	}


	private int showReadOnlyDialog(EntityInfo entity, String reason)
	{
		StringBuilder b = new StringBuilder();
		b.append(reason).append("\n"); //$NON-NLS-1$
		b.append(Messages.getString("CheckoutEntityBrowser.ReadOnlyMsg2")).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append(Messages.getString("CheckoutEntityBrowser.Continue")); //$NON-NLS-1$
		// The combined text is formatted with the entity name as {0} and the locking user as {1}.
		String message = MessageFormat.format(b.toString(), entity.getName(), entity.getLockedByName());
		// JOptionPane.YES_OPTION equals OK_OPTION, so the callers' OK_OPTION test accepts Yes.
		return SOptionPane.showConfirmDialog(this, message, Messages.getString("CheckoutEntityBrowser.ReadOnlyTitle"), 
				JOptionPane.YES_NO_OPTION);
	}

	@Override
	protected void reportVersionCompatibility(QModelDocumentApplication application)
	{
		// For an older server this warning replaces the base report.
		if (versionState == ServerCompatibilityState.OLDER_SERVER_VERSION)
		{
			String message = MessageFormat.format(Messages.getString("EntityBrowser.OlderServerVersionMsg"), application.getApplicationName(), //$NON-NLS-1$ 
				application.getApplicationShortName());
			SOptionPane.showMessageDialog(this, message, Messages.getString("EntityBrowser.OlderServerVersionTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		}
		else
		{
			super.reportVersionCompatibility(application);
		}
	}

	/**
	 * Run a task to check out the model asynchronously
	 * @param parent is the parent component for dialogs
	 * @param entity is the entity being checked out
	 * @param readonly is a boolean indicating whether to use a read-only connection
	 */
	protected void checkoutAsynchronously(Window parent, EntityInfo entity, boolean readonly)
	{
		AsyncUtilities.run(parent, Messages.getString("EntityBrowser_CheckingOutProgress") //$NON-NLS-1$ 
			+ entity.getName(), new VoidAsyncTask()
				{
					@Override
					public void execute() throws Exception
					{
						PublisherModelManager.getModelManager().checkOut(entity, CheckoutEntityBrowser.this.getAuthContext(), readonly);
					}

					@Override
					public void success()
					{
						CheckoutEntityBrowser.this.dismiss();
					}
				
					@Override
					public void exception(Exception t) throws Exception
					{
						Throwable rootCause = ExceptionUtilities.getRootCause(t);
						// A cancellation anywhere in the cause chain is silent. Other failures
						// show the root cause message.
						if( !(rootCause instanceof OperationCanceledException) )
						{
							SOptionPane.showMessageDialog(parent, Messages.getString("EntityBrowser_CheckoutError") + rootCause.getMessage(),
								Messages.getString("EntityBrowser_CheckoutErrorTitle"), JOptionPane.ERROR_MESSAGE);
						}
					}			
				});
	}
}
