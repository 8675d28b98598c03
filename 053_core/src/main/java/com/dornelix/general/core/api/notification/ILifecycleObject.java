package com.dornelix.general.core.api.notification;

/**
 * An object that is activated when it joins a live structure and deactivated when it leaves it.
 */
public interface ILifecycleObject extends INotifier
{
	public interface Listener extends IListener
	{
		default void objectDidActivate( final ILifecycleObject sender )
		{
		}

		default void objectDidDeactivate( final ILifecycleObject sender )
		{
		}
	}

	public static class ListenerAdapter implements Listener
	{
	}

	/**
	 * True while the object is activated, between joining a live structure and leaving it.
	 */
	public boolean isAlive();
}
