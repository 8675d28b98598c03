package com.dornelix.general.data.core.api.auth;

import java.io.IOException;

/**
 * This interface needs to be implemented by any connecting mechanism which has been
 * implemented to work with the AuthenticationServiceHelper.
 ************************************************************************/
@FunctionalInterface
public interface IConnector<T> {


	/**
	 * create a connection given the provided authentication 
	 * @param authInfo credentials to connect with
	 * @return the connection
	 */
	public T connect(AuthInfo authInfo) throws IOException, AuthenticationException;
}
