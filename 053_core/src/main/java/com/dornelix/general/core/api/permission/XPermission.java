package com.dornelix.general.core.api.permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.role.CurrentSession;

/**
 * Something a sender of type S may be allowed to do, with a context of type C (the value about to
 * be set, say). It is allowed unless one of the {@link IPermissionManager}s refuses it; work done
 * insecurely (see {@link CurrentSession#performInsecurely}) is never refused.
 */
public interface XPermission<S, C>
{
	/**
	 * @return true if the current session may do this
	 */
	boolean checkPermission( S sender, C context );

	/**
	 * @throws PermissionException if the current session may not do this
	 */
	void assertPermission( S sender, C context ) throws PermissionException;

	/**
	 * Casts a context given as Object to the context type.
	 */
	C castContext( Object context );

	/**
	 * Casts a sender given as Object to the sender type.
	 */
	S castSender( Object sender );

	Factory cFactory = new Factory();

	final class Factory
	{
		private Factory()
		{
		}

		public <S, C> XPermission<S,C> create( final Class<S> senderClass, final Class<C> contextClass, final String name )
		{
			return new Permission<S,C>( senderClass, contextClass, name );
		}
	}

	/**
	 * The permission managers: those registered here and those named by the extension point
	 * {@value #cExtensionPoint} (elements <code>manager</code> with a <code>class</code>).
	 */
	final class Bus
	{
		public static final String cExtensionPoint = "com.dornelix.general.core.permissionManagers";
		private static final List<IPermissionManager> managers = new CopyOnWriteArrayList<IPermissionManager>();
		private static volatile boolean loaded;

		private Bus()
		{
		}

		public static void register( final IPermissionManager manager )
		{
			managers.add( manager );
		}

		public static void unregister( final IPermissionManager manager )
		{
			managers.remove( manager );
		}

		static List<IPermissionManager> getManagers()
		{
			if (!loaded)
			{
				synchronized (Bus.class)
				{
					if (!loaded)
					{
						managers.addAll( Extension.getExtensionInstances( IPermissionManager.class, cExtensionPoint, "manager" ) );
						loaded = true;
					}
				}
			}
			return managers;
		}
	}

	final class Permission<S, C> implements XPermission<S,C>
	{
		private final Class<S> senderClass;
		private final Class<C> contextClass;
		private final String name;

		Permission( final Class<S> senderClass, final Class<C> contextClass, final String name )
		{
			this.senderClass = senderClass;
			this.contextClass = contextClass;
			this.name = name;
		}

		public boolean checkPermission( final S sender, final C context )
		{
			try
			{
				assertPermission( sender, context );
				return true;
			}
			catch (PermissionException e)
			{
				return false;
			}
		}

		public void assertPermission( final S sender, final C context ) throws PermissionException
		{
			if (CurrentSession.isInsecure())
				return;
			for (IPermissionManager manager : Bus.getManagers())
				manager.assertPermission( this, sender, context );
		}

		public C castContext( final Object context )
		{
			return contextClass.cast( context );
		}

		public S castSender( final Object sender )
		{
			return senderClass.cast( sender );
		}

		@Override
		public String toString()
		{
			return "XPermission[" + name + "]";
		}
	}
}
