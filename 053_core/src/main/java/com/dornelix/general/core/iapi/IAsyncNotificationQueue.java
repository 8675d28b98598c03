package com.dornelix.general.core.iapi;

/**
 * Delivers notifications later, in order, away from the code that raised them.
 */
public interface IAsyncNotificationQueue
{
	public static IAsyncNotificationQueue getAsyncNotificationQueue()
	{
		return AsynchronousNotificationQueue.instance();
	}

	public void queue( Runnable notification );
}
