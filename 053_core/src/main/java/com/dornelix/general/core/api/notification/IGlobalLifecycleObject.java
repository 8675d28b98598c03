package com.dornelix.general.core.api.notification;

/**
 * A lifecycle object whose activation is also reported to the global listeners of
 * {@link XGlobalLifecycleNotifier}.
 */
public interface IGlobalLifecycleObject extends ILifecycleObject
{
	public interface Listener extends ILifecycleObject.Listener
	{
		default void objectWillActivate( final IGlobalLifecycleObject sender )
		{
		}
	}

	public static class ListenerAdapter implements Listener
	{
	}
}
