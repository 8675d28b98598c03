package com.dornelix.general.core.api.notification;

/**
 * An object that reports to listeners.
 */
public interface INotifier
{
	/**
	 * @return true if the listener was added, false if it was already there
	 */
	boolean addListener( IListener listener );

	/**
	 * @return true if the listener was there and is removed
	 */
	boolean removeListener( IListener listener );
}
