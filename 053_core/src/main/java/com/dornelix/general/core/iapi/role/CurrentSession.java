package com.dornelix.general.core.iapi.role;

import java.util.ArrayDeque;
import java.util.Deque;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

/**
 * The session that each thread works in. Without one pushed the thread works in
 * {@link #cDefaultSession}, whose role may do anything. Work performed insecurely skips every
 * permission and grant check.
 */
public final class CurrentSession
{
	public static final XSession cDefaultSession = new Session( new XInternalRole.Role( null, "default", true ) );

	private static final ThreadLocal<Deque<XSession>> sessions = ThreadLocal.withInitial( ArrayDeque::new );
	private static final ThreadLocal<int[]> insecure = ThreadLocal.withInitial( () -> new int[1] );

	private CurrentSession()
	{
	}

	public static XSession getThreadCurrentSession()
	{
		final XSession session = sessions.get().peek();
		return session == null ? cDefaultSession : session;
	}

	public static void pushThreadCurrentSession( final XSession session )
	{
		sessions.get().push( session );
	}

	/**
	 * Ends what {@link #pushThreadCurrentSession} began.
	 */
	public static void popThreadCurrentSession( final XSession session )
	{
		sessions.get().removeFirstOccurrence( session );
	}

	public static <T> T performWithSession( final XSession session, final IOperation<T> operation )
	{
		pushThreadCurrentSession( session );
		try
		{
			return operation.perform();
		}
		finally
		{
			popThreadCurrentSession( session );
		}
	}

	/**
	 * Runs the operation with no permission or grant check.
	 */
	public static <T> T performInsecurely( final IOperation<T> operation )
	{
		insecure.get()[0]++;
		try
		{
			return operation.perform();
		}
		finally
		{
			insecure.get()[0]--;
		}
	}

	/**
	 * Runs the operation outside any transaction and with no permission or grant check.
	 */
	public static <T> T performInsecurelyOutsideTransaction( final IOperation<T> operation )
	{
		return TransactionManager.instance().performInsecurelyOutsideTransaction( operation );
	}

	/**
	 * @return true while the thread works insecurely
	 */
	public static boolean isInsecure()
	{
		return insecure.get()[0] > 0;
	}

	/**
	 * @return true if the current session may use the grant; a null grant is always allowed
	 */
	public static boolean hasGrant( final XGrant<?,?> grant )
	{
		return grant == null || isInsecure() || getThreadCurrentSession().getRole().can( grant );
	}

	/**
	 * @throws PermissionException if the current session may not use the grant
	 */
	public static void assertGrant( final XGrant<?,?> grant ) throws PermissionException
	{
		if (!hasGrant( grant ))
			throw new PermissionException( "The role " + getThreadCurrentSession().getRole().getName() + " may not do this (" + grant.getFactory().getLabel() + ")" );
	}

	/**
	 * Gives the role of the current session the grant on a target it has just made, so that it
	 * may go on working with it.
	 */
	public static <C, T> void ensureGranted( final IGrantFactory<C,T> factory, final C context, final T target )
	{
		final XRole role = getThreadCurrentSession().getRole();
		final XGrant<C,T> grant = factory.create( context, target );
		if (!role.can( grant ))
			performInsecurely( (IOperation<Void>) () -> {
				role.grant( grant );
				return null;
			} );
	}

	/**
	 * A logged-in role.
	 */
	static final class Session implements XSession
	{
		private final XRole role;

		Session( final XRole role )
		{
			this.role = role;
		}

		public XRole getRole()
		{
			return role;
		}

		public boolean isAuthorized( final XGrant<?,?> grant )
		{
			return role.can( grant );
		}

		public <T> T performOperation( final IOperation<T> operation )
		{
			return performWithSession( this, operation );
		}

		public void run( final Runnable runnable )
		{
			performWithSession( this, (IOperation<Void>) () -> {
				runnable.run();
				return null;
			} );
		}

		@Override
		public String toString()
		{
			return "Session[" + role + "]";
		}
	}
}
