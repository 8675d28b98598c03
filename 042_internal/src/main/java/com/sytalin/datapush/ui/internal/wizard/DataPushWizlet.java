/*
 * Drives the data push configuration wizard: it opens on the category pane and edits a push
 * configuration for one data item. configureDataPush either creates a new config or clones the
 * stored one, so the wizard changes a copy. On finish the user is asked whether to push, then the
 * config is committed as one undoable operation, and the push runs only on Yes. The wizlet also
 * holds a JDBC connection and a Database built lazily from it, replaced by setConnection and
 * closed on dispose.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.wizard.SimpleWizlet;
import com.dornelix.jdbc.core.iapi.meta.Database;

import java.awt.Window;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class DataPushWizlet extends SimpleWizlet {

	QModelDocument document;
	QDataPushConfig pushConfig;
	
	Connection connex;
	Database database;
	
	public static SytalinWizard configureDataPush(QModelDocumentFrame frame, QMatrix dataItem) {
		SytalinWizard wizard = new SytalinWizard(frame, Messages.getString("DataPushWizard_DataPushWizardTitle"));

		boolean creating = false;
		// An existing config is cloned, so edits made in the wizard reach the stored config only
		// through commit in finish.
		QDataPushConfig config = DataPushManager.getDataPush(dataItem);
		if (config == null) {
			config = DataPushManager.createDataPush(dataItem);
			creating = true;
		} 
		else {
			config = config.clone();
		}
		
		wizard.setInitialWizlet(
				new DataPushWizlet(wizard, frame.getDocument(), config, creating));
		return wizard;
	}

	private DataPushWizlet(SytalinWizard wizard, QModelDocument document, QDataPushConfig pushConfig, boolean creating) {
		super(wizard, pushConfig);
		
		this.document = document;
		this.pushConfig = pushConfig;
		
		setInitialPane(new DPW01_DataItemCategoryPane());
		
		wizard.setResizable(true);
	}
	
	@Override
	public QDataPushConfig getState() { return pushConfig; }
	protected QDataPushConfig getConfig() { return pushConfig; }

	/**
	 * Finishing needs both the base wizard's consent and a complete config.
	 */
	@Override
	public boolean canFinish() {
		if (super.canFinish() && pushConfig.isComplete())
			return true;
		
		return false;
	}
	
	@Override
	public void finish() {
		// The answer is read before super.finish and is used only inside the undoable operation.
		final int option = JOptionPane.showOptionDialog(((SytalinWizard)getWizard()).getDialog(), 
				Messages.getString("DataPushWizlet_InitiatePushQuestion"), 
				Messages.getString("DataPushWizlet_InitiatePushTitle"), 
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, null, null);

		super.finish();
		
		final Window window = ((SytalinWizard)getWizard()).getDialog().getOwner();
		// Commit the configuration (undoably) and push if the user agreed
		AsyncUtilities.run(window, Messages.getString("DataPushWizlet_PushProgressMessage"), new AbstractAsyncTask<Void>() {
			@Override
			public Void run() throws Exception {
				document.getUndoManager().perform(Messages.getString("DataPushWizard_DataPushConfigureUndoName"), 
					new VoidOperation() { 
						public void execute() {
							// The commit happens on both Yes and No; only the push depends on the
							// answer.
							pushConfig.commit();
							if (option == JOptionPane.YES_OPTION)
								Pusher.push(window, pushConfig);
						}
					}
				);
				return null;
			}
		});
	}
	
	public void setConnection(Connection connec) {
		// Closing first means a replaced connection is closed, and the cached Database is cleared
		// so it is rebuilt for the new connection.
		closeConnection();
		this.connex = connec;
	}
	
	private void closeConnection() {
		if(connex != null) {
			try {
				connex.close();
			} catch (SQLException e) {
				// ignore.
			}
			connex = null;
		}
		database = null;

	}
	
	public Database getDatabase() {
		// Returns null while there is no connection; otherwise one Database is created on first
		// call and reused until the connection changes.
		if(connex != null) {
			if(database == null)
				database = new Database(connex);
			return database;
		}
		return null;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		closeConnection();
	}
}
