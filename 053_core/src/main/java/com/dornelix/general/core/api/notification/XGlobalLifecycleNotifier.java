/*
 * Publishes one shared notifier, cInstance, that reports lifecycle events of global objects. On
 * its first notification it loads the extension listeners once, wrapping each one that names a
 * target type in Targeted, then passes every event to the registered listeners of the matching
 * interface. Will-activate goes only to listeners of the global interface, direct or wrapped;
 * did-activate and did-deactivate go to every lifecycle listener, and Targeted forwards them only
 * for objects of its type.
 */
package com.dornelix.general.core.api.notification;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.framework.Log;

/**
 * Reports the activation of every {@link IGlobalLifecycleObject} to global listeners. Besides
 * those added with addListener, the listeners are read from the extension point
 * {@value #cExtensionPoint}: each <code>listener</code> element names a <code>class</code> (an
 * {@link ILifecycleObject.Listener}) and optionally a <code>target</code> type; it then hears only
 * of objects of that type.
 */
public interface XGlobalLifecycleNotifier extends INotifier
{
	String cExtensionPoint = "com.dornelix.general.core.lifecycleListeners";

	void notifyWillActivate( IGlobalLifecycleObject object );

	void notifyDidActivate( IGlobalLifecycleObject object );

	void notifyDidDeactivate( IGlobalLifecycleObject object );

	XGlobalLifecycleNotifier cInstance = new Notifier();

	final class Notifier extends AbstractNotifier implements XGlobalLifecycleNotifier
	{
		private static final Log log = Log.of( XGlobalLifecycleNotifier.class );
		private boolean loaded;

		private synchronized void load()
		{
			if (loaded)
				return;
			// Set before the loop, so a reentrant call made while a listener is being created
			// returns at once, and failed elements are never retried.
			loaded = true;
			for (Element element : Extension.getExtensionElements( cExtensionPoint, "listener" ))
			{
				try
				{
					final ILifecycleObject.Listener listener = (ILifecycleObject.Listener) element.createExecutableExtension( "class" );
					final String target = element.getAttribute( "target" );
					// Without a target the listener is added as it is; with one, the target
					// attribute is resolved to a class and Targeted filters events by it.
					addListener( target == null ? listener : new Targeted( element.getClassAttribute( "target" ), listener ) );
				}
				catch (Exception | LinkageError e)
				{
					// A bad element is logged and skipped so the remaining listeners still load.
					log.error( "Cannot create lifecycle listener {0}: {1}", element, e );
				}
			}
		}

		public void notifyWillActivate( final IGlobalLifecycleObject object )
		{
			load();
			// getListenerArray takes a snapshot, so listeners may add or remove listeners during
			// the loop.
			for (IGlobalLifecycleObject.Listener listener : getListenerArray( IGlobalLifecycleObject.Listener.class ))
				listener.objectWillActivate( object );
			// Targeted implements only ILifecycleObject.Listener, so the loop above never reaches
			// it; here it is checked against its target and the wrapped listener's interface.
			for (Targeted listener : getListenerArray( Targeted.class ))
				if (listener.target.isInstance( object ) && listener.listener instanceof IGlobalLifecycleObject.Listener)
					((IGlobalLifecycleObject.Listener) listener.listener).objectWillActivate( object );
		}

		public void notifyDidActivate( final IGlobalLifecycleObject object )
		{
			load();
			// Targeted is an ILifecycleObject.Listener as well, so it receives these calls and
			// does its own type check.
			for (ILifecycleObject.Listener listener : getListenerArray( ILifecycleObject.Listener.class ))
				listener.objectDidActivate( object );
		}

		public void notifyDidDeactivate( final IGlobalLifecycleObject object )
		{
			load();
			for (ILifecycleObject.Listener listener : getListenerArray( ILifecycleObject.Listener.class ))
				listener.objectDidDeactivate( object );
		}
	}

	/**
	 * Passes on only the events of objects of the target type.
	 */
	final class Targeted implements ILifecycleObject.Listener
	{
		final Class<?> target;
		final ILifecycleObject.Listener listener;

		Targeted( final Class<?> target, final ILifecycleObject.Listener listener )
		{
			this.target = target;
			this.listener = listener;
		}

		public void objectDidActivate( final ILifecycleObject sender )
		{
			if (target.isInstance( sender ))
				listener.objectDidActivate( sender );
		}

		public void objectDidDeactivate( final ILifecycleObject sender )
		{
			if (target.isInstance( sender ))
				listener.objectDidDeactivate( sender );
		}
	}
}
