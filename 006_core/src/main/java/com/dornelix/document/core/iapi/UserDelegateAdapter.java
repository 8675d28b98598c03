/*
 * Forwards each user interaction (alerts, confirmations, option prompts, auto-save and locked-file
 * handling, and file lookup) to a settable IUserDelegate. When no delegate is in use, it logs the
 * message at info level and returns a fixed default answer. Every method asks getDelegate() first.
 * That returns null when useUI is false, even after setDelegate was called, so automated runs
 * always take the logging path.
 */
package com.dornelix.document.core.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.security.AccessController;

/**
 * Implements IUserDelegate by deferring to a delegate. When no delegate is
 * available, messages are logged and default answers are returned.
 */
public class UserDelegateAdapter 
implements IUserDelegate 
{
	static Logger sLogger = Logger.getLogger("com.dornelix.document.UserDelegateAdapter");
	
	/**
	 * Computed once when the class loads from the test.automated boolean read through Priv. Later
	 * changes to that property have no effect, and a true flag turns the UI off for every
	 * instance.
	 */
	protected static boolean useUI = ! AccessController.doPrivileged(Priv.getBooleanSystemProperty("test.automated")).booleanValue();

	protected IUserDelegate delegate; 

	/**
	 * Set the UI delegate.
	 * 
	 * @param delegate
	 */
	public void setDelegate(
		IUserDelegate delegate) 
	{
		// Passing null puts the adapter back on the logging-and-default path.
		this.delegate = delegate;
	}
	/**
	 * Show a message to the user.
	 */
	public void alert(
		String message, 
		String title, 
		UserDelegateMessageType messageType) 
	{
		if (getDelegate() != null)
			getDelegate().alert(message, title, messageType);
		else 
			sLogger.log(Level.cInfo, "{0} : {1} - {2}", messageType, title, message); //$NON-NLS-1$
	}
	/**
	 * Confirm.
	 */
	public ReturnState.State confirm(
		String message, 
		String title, 
		boolean canCancel) 
	{
		if (getDelegate() != null)
			return getDelegate().confirm(message, title, canCancel);
		else {
			sLogger.log(Level.cInfo, "{0} : {1}", title, message); //$NON-NLS-1$
			// With no delegate, a confirmation always answers Yes whatever canCancel is, so
			// headless runs carry on as if the user agreed.
			return ReturnState.State. Yes;
		}
	}
	/**
	 * Confirm a message with details.
	 */
	public ReturnState.State confirmWithDetails(
		String message, 
		String title, 
		String details, 
		boolean canCancel) 
	{
		if (getDelegate() != null)
			return getDelegate(). confirmWithDetails(message, title, details, canCancel);
		else {
			sLogger.log(Level.cInfo, "{0} : {1}", title, message); //$NON-NLS-1$
			// Details go out as a separate log record after the title and message line.
			sLogger.log(Level.cInfo, details);
			return ReturnState.State. Yes;
		}
	}
	/**
	 * Confirm a message with details.
	 */
	public ReturnState.State confirmWithDetails(
		String message, 
		String title, 
		String details, 
		boolean canCancel,
		boolean canSuppress,
		String suppressMessage) 
	{
		if (getDelegate() != null)
			return getDelegate(). confirmWithDetails(message, title, details, canCancel, canSuppress, suppressMessage);
		else {
			sLogger.log(Level.cInfo, "{0} : {1}", title, message); //$NON-NLS-1$
			sLogger.log(Level.cInfo, details);
			return ReturnState.State. Yes;
		}
	}
	/**
	 * Returns the delegate, or null when no UI is used.
	 * @return IUserDelegate
	 */
	public IUserDelegate getDelegate() 
	{
		// Both the static useUI flag and the instance delegate must allow it; either one alone
		// yields null.
		return useUI ? delegate : null;
	}
	/**
	 * Handles a found auto-save file.
	 */
	public com.dornelix.general.core.api.ReturnState autoSaveFileFound(
		java.io.File autoSaveFile, 
		java.io.File originalFile) 
	{
		// This fallback hands back the original file, not the auto-save file, so headless runs
		// keep using the original.
		if (getDelegate() != null)
			return getDelegate(). autoSaveFileFound(autoSaveFile, originalFile);
		else
			// No UI: answer OK with the original file
			return new com.dornelix.general.core.api.ReturnState(
				com.dornelix.general.core.api.ReturnState.State.OK, 
				originalFile);
	}
	/* @see com.dornelix.document.core.iapi.IUserDelegate#handleLockedFile(FileLock)
	 */
	@SuppressWarnings("boxing")
	public ReturnState handleLockedFile(
		FileLock fileLock) 
	{
		if (getDelegate() != null)
			return getDelegate().handleLockedFile(fileLock);
		else {
			// fileLock and its modelFile must be non-null here, because the file name is read to
			// build the message.
			sLogger.log(Level.cInfo,
				Printf.format(Messages.getString("UserDelegateAdapter0"), //$NON-NLS-1$
					new Object[] {
						fileLock.modelFile.getName()}));
			// The fallback reports OK with a payload of 0, unlike autoSaveFileFound, which passes
			// a File.
			return new ReturnState(ReturnState.State.OK, 0);
		}
	}
	/*-------------------------------------------------------------------------
	 * Prompt user for an option
	 */
	public int option(
		String message, 
		String title, 
		String [] options, 
		int defaultOptionIndex, 
		UserDelegateMessageType messageType, 
		boolean canCancel) 
	{
		if (getDelegate() != null)
			return getDelegate().option(message, title, options, defaultOptionIndex, messageType, canCancel);
		else {
			message = Printf.format(Messages.getString("UserDelegateAdapter2"), new Object[] {message});  //$NON-NLS-1$
			// This guard keeps the lookup in range. For example, options {"A","B"} with index 1
			// appends "B", while index 5 or null options appends "5".
			if (options == null || defaultOptionIndex < 0 || defaultOptionIndex >= options.length)
				message += Integer.toString(defaultOptionIndex);
			else
				message += options[defaultOptionIndex];
			sLogger.log(Level.cInfo, message);
			// The default index is returned unchanged even when it is out of range, so callers
			// must check it themselves.
			return defaultOptionIndex; 
		}
	}
	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.IUserDelegate#getFileFor(XDocument)
	 */
	public File getFileFor(XDocument doc) 
	{
		// Without a delegate no file is chosen, and callers receive null.
		return getDelegate() != null ? getDelegate().getFileFor(doc) : null;
	}
	/* (non-Javadoc)
	 * @see com.dornelix.document.core.iapi.IUserDelegate#alertAndWait(java.lang.String, java.lang.String, UserDelegateMessageType)
	 */
	public void alertAndWait(String message, String title, UserDelegateMessageType messageType) 
	{
		if (getDelegate() != null)
			getDelegate().alertAndWait(message, title, messageType);
		else 
			sLogger.log(Level.cInfo, "{0} : {1} - {2}", messageType, title, message); //$NON-NLS-1$
	}
}
