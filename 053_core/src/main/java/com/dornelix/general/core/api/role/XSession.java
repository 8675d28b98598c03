package com.dornelix.general.core.api.role;

import com.dornelix.general.core.api.operation.IOperation;

/**
 * A logged-in role. Work performed with a session checks permissions against its role.
 */
public interface XSession
{
	XRole getRole();

	/**
	 * @return true if the role of this session may use the grant
	 */
	boolean isAuthorized( XGrant<?,?> grant );

	/**
	 * Runs the operation with this session current on the thread.
	 */
	<T> T performOperation( IOperation<T> operation );

	void run( Runnable runnable );
}
