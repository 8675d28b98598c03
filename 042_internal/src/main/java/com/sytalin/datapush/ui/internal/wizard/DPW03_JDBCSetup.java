/*
 * Collects the JDBC URL for the push and offers actions to change credentials, test the connection
 * and compare the destination schema, all enabled only while the config holds a non-empty URL.
 * Connection attempts go through testConnection(callback), which runs config.getConnection as an
 * async task with an AuthInfoDialog as credentials context and passes the outcome to a callback.
 * The errorMessage field is shared state: exception callbacks set it, a successful connection
 * clears it, and canFinish refuses while it is set. Moving forward waits for a connection attempt,
 * then accepts or vetoes the transition.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.XAuthInfoManager;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCConnectionsPane;
import com.dornelix.general.data.ui.iapi.jdbc.XJDBCConnectionInformation;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;

import java.sql.Connection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/**
 * Connection setup.
 * <p>
 * Connection selection and URL parameters, with actions to change the user, test the connection and check the
 * schema.
 */
public class DPW03_JDBCSetup extends DataPushWizardPane implements XJDBCConnectionInformation
{
	/**
	 * Kept so clear can reset its specification; it edits the config URL through the wired
	 * inspector action.
	 */
	private URLConfigurationPane urlConfigurationPane;

	DPW03_JDBCSetup()
	{
		// Builds the DPW04_CustomSQL pane and passes it to the superclass, continuing the chain of
		// panes begun in DPW02_ColumnConfigPane.
		super(new DPW04_CustomSQL());
		setLayout(new MigLayout("insets 0 0 5 0")); //$NON-NLS-1$
		String helpMessage =Messages.getString("DPW01_JDBCSetup_Instructions");//$NON-NLS-1$
		add(getHelpArea(helpMessage), "wmin 20,growx,growy,wrap");//$NON-NLS-1$

		add(new LabelLine(Messages.getString("DPW03_JDBCSetup_Configuration_Line_Label")), "pushx, growx, wrap");//$NON-NLS-1$ //$NON-NLS-2$
		add(wire (new JDBCConnectionsPane(this)), "pushx, growx, wrap");//$NON-NLS-1$
		add(new LabelLine(Messages.getString("DPW03_JDBCSetup_ConnectionParameters")), "growx, pushx, wrap");//$NON-NLS-1$ //$NON-NLS-2$
		urlConfigurationPane = wire (new URLConfigurationPane(wire (new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return getConfig().getUrl();
											}
											
			@Override
			public void setValue(String value)
			{
				getConfig().setUrl(value);
			}
		})));
		
		add(urlConfigurationPane, "growx, pushy, growy, wrap");//$NON-NLS-1$
		
		AbstractSimpleAction action = wire(new AbstractSimpleAction(Messages.getString("DPW03_JDBCSetup_ChangeUserLabel")){ //$NON-NLS-1$
			@Override
			protected void perform()
			{
				checkAuthInfo();
			}

			@Override
			protected boolean getIsEnabled()
			{
				return canTestConnection();
			}
		});
		// All three buttons use canTestConnection as their enabled test, so they are disabled
		// while the URL is null or empty.
		add(new JButton(action), "split,alignx right"); //$NON-NLS-1$
		action = wire(new AbstractSimpleAction(Messages.getString("DPW01_JDBCSetup_TestConnectionButtonLabel")){ //$NON-NLS-1$
			@Override
			protected void perform()
			{
				testConnection();
			}

			@Override
			protected boolean getIsEnabled()
			{
				return canTestConnection();
			}
		});
		add(new JButton(action),"");//$NON-NLS-1$
		
		action = wire (new AbstractSimpleAction(Messages.getString("DPW05_Confirm_CheckSchemaButtonLabel")) {//$NON-NLS-1$
			@Override
			protected void perform()
			{
				// Results are shown through this callback; the async task below only forwards to
				// it.
				final AbstractAsyncCallback<List<QSchemaChange>> callback =  new AbstractAsyncCallback<List<QSchemaChange>>()
						{
							@Override
							public void exception(Exception e) throws Exception
							{
								// Reports the root cause's message rather than that of the outer
								// exception.
								final Throwable t = ExceptionUtilities.getRootCause(e);
								t.printStackTrace();
								JOptionPane.showMessageDialog(getWizard().getComponent(), 
										StringUtilities.wordWrap(Printf.format(Messages.getString("DPW05_Confirm_ErrorMessageDuringSchemaCheck"), 
											t.getLocalizedMessage()), 100, 25),//$NON-NLS-1$
										Messages.getString("DPW05_Confirm_ErrorDuringSchemaCheckTitle"), //$NON-NLS-1$
										JOptionPane.ERROR_MESSAGE);
							}
							
							@Override
							public void success(List<QSchemaChange> value)
							{
								// A null or empty list of changes means the schema is consistent;
								// any entries are passed to SchemaChangeNotifier.
								if (value == null || value.size() == 0)
								{
									SubxOptionPane.showWrappedMessageDialog(getWizard().getComponent(), 
											Messages.getString("DPW05_Confirm_SchemaConsistentMessage"), //$NON-NLS-1$
											Messages.getString("DPW05_Confirm_SchemaConsistentDialogTitle"), //$NON-NLS-1$
											JOptionPane.INFORMATION_MESSAGE);
								}
								else
								{
									SchemaChangeNotifier.handleSchemaChanges(getWizard().getComponent(), value);
								}
							}
						};
				AsyncUtilities.run(getWizard().getComponent(), Messages.getString("DPW05_Confirm_CheckingSchemaProgressTitle"), new AbstractAsyncTask<List<QSchemaChange>>()//$NON-NLS-1$
				{
					public boolean isCancelable() 
					{
						// The schema check cannot be cancelled once started.
						return false; 
					}
					
					public void exception(Exception t) throws Exception 
					{
						callback.exception(t);
					}
					
					@Override
					public void success(List<QSchemaChange> value)
					{
						callback.success(value);
					}
					
					@Override
					public List<QSchemaChange> run() throws Exception
					{
						// The AuthInfoDialog serves as the credentials context for the schema
						// check.
						return getConfig().checkSchema(null, new AuthInfoDialog(DPW03_JDBCSetup.this));
					}
				});
			}
			
			@Override
			protected boolean getIsEnabled()
			{
				return canTestConnection();
			}});
		add(new JButton(action), "wrap"); //$NON-NLS-1$
	}

	/**
	 * Returns true when the dialog produced credentials and false when it returned null, in which
	 * case nothing is stored.
	 */
	protected boolean checkAuthInfo()
	{
		QDataPushConfig config = getWizardContext().getConfig();
		// The resolved URL, not the raw one, is the key under which credentials are looked up and
		// stored.
		String url = config.resolveUrl();
		IAuthInfoContext context = new AuthInfoDialog(this);
		AuthInfo info = XAuthInfoManager.cInstance.getAuthInfo(url);
		// The stored credentials, possibly null, are handed to the dialog as its starting point.
		info = context.getAuthenticationInfo(url, info); 
		if (info != null)
		{
			// The entry's save flag chooses between permanent storage and storage for the current
			// session only.
			if (info.getSave())
				XAuthInfoManager.cInstance.setAuthInfo(url, info);
			else
				XAuthInfoManager.cInstance.setSessionAuthInfo(url, info);
		}
		if (info != null)
			return true;
		return false;
	}

	public void testConnection()
	{
		testConnection(new AbstractAsyncCallback<Connection>()
		{
			@Override
			public void success(Connection value)
			{
				// A null connection without an exception is still reported as a failure, using
				// whatever errorMessage currently holds.
				if (value != null)
				{
					// Clearing errorMessage here is what lets canFinish pass again after an
					// earlier failure.
					errorMessage = null;
					getWizardContext().setConnection(value);
					JOptionPane.showMessageDialog(DPW03_JDBCSetup.this, 
							Messages.getString("DPW01_JDBCSetup_ConnectionSucceededMessage"), //$NON-NLS-1$
							Messages.getString("DPW01_JDBCSetup_ConnectionSucceededDialogTitle"),//$NON-NLS-1$
							JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(DPW03_JDBCSetup.this, 
							Printf.format(Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
									errorMessage),
							Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"),//$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
				}
			}

			@Override
			public void exception(Exception e) throws Exception
			{
				// Formatted as the exception class name, " : " and its message; it stays set until
				// a later connection succeeds.
				errorMessage = e.getClass().getName() + " : " + e.getMessage();//$NON-NLS-1$
				JOptionPane.showMessageDialog(DPW03_JDBCSetup.this, 
					Printf.format(Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
							errorMessage),
					Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"),//$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Only checks that a config exists and that its URL is non-empty; it does not contact the
	 * database.
	 */
	public boolean canTestConnection()
	{
		if (getConfig() == null)
			return false;
		if (getConfig().getUrl() == null || getConfig().getUrl().length() <= 0)
			return false;
		return true;
	}
	
	@Override
	public boolean canAdvance()
	{
		if (super.canAdvance())
		{
			if (canTestConnection())
				return true;
		}
		return(false);
	}
	
	/**
	 * Finishing needs the advance checks, a complete config, and no failure recorded since the
	 * last successful connection.
	 */
	public boolean canFinish()
	{
		if (!canAdvance())
			return false;
		if (!getConfig().isComplete())
			return false;
		if (errorMessage != null)
			return false;
		return(true);
	}
	
	@Override
	public void transition(final boolean next, final XWizard.Transition transition)
	{
		// Only forward moves wait for a connection; going back uses the superclass behaviour
		// straight away.
		if (next)
		{
			testConnection(new AbstractAsyncCallback<Connection>()
			{
				@Override
				public void success(Connection value)
				{
					// A non-null connection is stored in the wizard context before the move is
					// accepted; a null one vetoes the move without showing a dialog.
					if (value != null)
					{
						errorMessage = null;
						getWizardContext().setConnection(value);
						transition.accept();
					}
					else
						transition.veto();
				}
	
				@Override
				public void exception(Exception e) throws Exception
				{
					errorMessage = e.getClass().getName() + " : " + e.getMessage();//$NON-NLS-1$
					JOptionPane.showMessageDialog(DPW03_JDBCSetup.this, 
						Printf.format(Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
								errorMessage),
						Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"),//$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
					// The veto comes after the error dialog, so the user stays on this page.
					transition.veto();
				}
			});
		}
		else
			super.transition(next, transition);
	}

	String errorMessage;
	
	/**
	 * callBack may be null, in which case both outcomes of the task are dropped.
	 */
	protected void testConnection(final AbstractAsyncCallback<Connection> callBack)
	{
		AsyncUtilities.run(this, Messages.getString("DPW01_JDBCSetup_ConnectingProgressTitle"),//$NON-NLS-1$
				new AbstractAsyncTask<Connection>() 
				{
					@Override
					public Connection run() throws Exception
					{
						// The dialog is handed in as the credentials context for opening the
						// connection.
						return getConfig().getConnection(new AuthInfoDialog(DPW03_JDBCSetup.this));
					}
	
					public void exception(Exception t) throws Exception 
					{
						if (callBack != null)
							callBack.exception(t);
					}
					
					@Override
					public void success(Connection value)
					{
						if (callBack != null)
							callBack.success(value);
					}
				});
	}

	/**
	 * Same test as canTestConnection: a config whose URL is non-empty.
	 */
	public boolean hasConnectionInformation()
	{
		if (getConfig() != null && getConfig().getUrl() != null && getConfig().getUrl().length() > 0)
			return true;
		return false;
	}

	public String getSourceURL()
	{
		return getConfig().getUrl();
	}

	/**
	 * The resolved form of the URL is the same one checkAuthInfo uses as its credentials key.
	 */
	public String getResolvedURL()
	{
		return getConfig().resolveUrl();
	}

	public void setSourceURL(String url)
	{
		getConfig().setUrl(url);
	}

	public void doUpdate()
	{
		update();
	}

	public void clear()
	{
		// Null-guarded because the field is assigned partway through the constructor.
		if (urlConfigurationPane != null)
			urlConfigurationPane.setSpecification(null, null);
	}

	/**
	 * The pane itself is the component reported through the connection information interface.
	 */
	public JComponent getComponent()
	{
		return this;
	}
}
