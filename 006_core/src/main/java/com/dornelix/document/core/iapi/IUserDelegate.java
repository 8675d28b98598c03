package com.dornelix.document.core.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.file.FileLock;

import java.io.File;

/**
 * Asks the user on behalf of documents and their application: the UI answers with dialogs,
 * UserDelegateAdapter without a UI logs and gives default answers.
 */
public interface IUserDelegate
{
	UserDelegateMessageType sErrorMessage = UserDelegateMessageType.Error;
	UserDelegateMessageType sWarningMessage = UserDelegateMessageType.Warning;

	void alert( String message, String title, UserDelegateMessageType messageType );

	/**
	 * Like alert, but returns only once the user has seen the message.
	 */
	void alertAndWait( String message, String title, UserDelegateMessageType messageType );

	ReturnState.State confirm( String message, String title, boolean canCancel );

	ReturnState.State confirmWithDetails( String message, String title, String details, boolean canCancel );

	/**
	 * @param suppressMessage the preference key under which the user may turn the question off
	 */
	ReturnState.State confirmWithDetails( String message, String title, String details, boolean canCancel, boolean canSuppress, String suppressMessage );

	/**
	 * @return OK with the file to open (the autosave file or the original), or Cancel
	 */
	ReturnState autoSaveFileFound( File autoSaveFile, File originalFile );

	/**
	 * @return OK with 0 (open read-only), 1 (wait) or 2 (steal the lock), or Cancel
	 */
	ReturnState handleLockedFile( FileLock fileLock );

	/**
	 * @return the index of the option chosen
	 */
	int option( String message, String title, String[] options, int defaultOptionIndex, UserDelegateMessageType messageType, boolean canCancel );

	/**
	 * @return the file to save the document to, or null if the user gave none
	 */
	File getFileFor( XDocument doc );
}
