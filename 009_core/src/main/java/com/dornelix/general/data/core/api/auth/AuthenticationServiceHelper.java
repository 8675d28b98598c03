package com.dornelix.general.data.core.api.auth;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * Helper class which implements a common authentication cycle around some connecting mechanism. This cyle will allow
 * for requesting/retrying for credentials.
 * 
 ************************************************************************/
public class AuthenticationServiceHelper {
	
	private static final Logger LOGGER = StaticLoggerFactory.getLogger(AuthenticationServiceHelper.class);

	/** The maximum number of times we will try before giving up. */
	public static final int MAX_RETRIES = 3;

	/** hide constructor - this is a methods-only class */
	private AuthenticationServiceHelper() { }

	
	/**
	 * Helper for authenticating so that it can tried automatically before the user would
	 * have to be prompted.
	 *  
	 * @param connector C, creates to some connection C, hiding the details of the underlying connection
	 * @param uri URI being connecting to
	 * @param authInfoContext context supplying credentials, or null to use the thread context 
	 * @param retries The number of attempts the service has to make the connection 
	 * @return C, the connection returned by the connector 
	 * @throws AuthenticationException  if there is an authentication failure or credentials are not requested
	 * @throws IOException throws this when an exception occurs connection
	 * @throws RuntimeException all non-IOExceptions are wrapped into a runtime exception
	 */
	public static <C> C service(IConnector<C> connector, String uri, IAuthInfoContext authInfoContext, int retries) 
	throws IOException, AuthenticationException {
		// Passes no supplied credentials, so they come from the cache or from the context.
		return service(connector, uri, null, authInfoContext, retries);
	}
	

	/**
	 * Helper for authenticating so that it can tried automatically before the user would
	 * have to be prompted.
	 * 
	 * @param connector C, creates to some connection C, hiding the details of the underlying connection
	 * @param uri URI of connection
	 * @param providedAuthentication credentials needed for the URI's service or null  
	 * @param authInfoContext context supplying credentials, or null to use the thread context
	 * @param retries The number of attempts the service has to make the connection 
	 * @return C, the connection returned by the connector 
	 * @throws AuthenticationException  if there is an authentication failure or credentials are not requested
	 * @throws IOException throws this when an exception occurs connection
	 * @throws RuntimeException all non-IOExceptions are wrapped into a runtime exception
	 */
	public static <C> C service(IConnector<C> connector, String uri, AuthInfo providedAuthentication, IAuthInfoContext authInfoContext, int retries) 
	throws IOException, AuthenticationException {
		// Use the context that's passed in if there is one.
		// Otherwise, just used the caller's context if there is one.
		if (authInfoContext == null) {
			// The thread context may also have none. authInfoContext can stay null here, and then
			// only cached credentials can be tried.
			authInfoContext = XThreadContext.cInstance.getContextObject(IAuthInfoContext.class);
		}
		
		// If the caller specified credentials, use them.  Otherwise, do a lookup for this data source to see if we have 
		// anything cached.
		AuthInfo authInfo = providedAuthentication;
		if (authInfo == null) {
			// A preemptive context skips the cache lookup. Its getAuthenticationInfo supplies the
			// credentials inside the loop.
			if (authInfoContext == null || !authInfoContext.isPreemptive()) {
				authInfo = IAuthInfoManager.getInstance().getAuthInfo(uri);
			}
		}

		// If we don't have an authInfoHandler and we don't have automatic credentials, bail.
		if (authInfoContext == null && authInfo == null) {
			// No credentials and no context to ask, so fail before making any connection attempt.
			LOGGER.debug("No authentication information provided for connection to {}", uri);
			throw new AuthenticationException(Messages.getString("AuthenticationServiceHelper.NoAuthenticationMsg"));
		}
		
		// If we haven't connected then keep trying as long as we should
		int triesMade = -1;
		// triesMade starts at -1, so the first pass is the initial attempt. With retries = 3, up
		// to four connect calls happen (triesMade 0 to 3). A negative retries skips the loop
		// entirely.
		while (triesMade < retries)
		{
			// If we don't have authentication information, get it from the handler
			if (authInfoContext != null && (authInfo == null || triesMade >= 0)) {
				// On the first pass, cached credentials are used without asking. On later passes
				// the context is always asked, and it is given the credentials that just failed.
				authInfo = authInfoContext.getAuthenticationInfo(uri, authInfo);
			}
			
			// If we don't have authentication information after asking the user, cancel the operation
			if (authInfo == null) {
				// Only the context can produce null here, and that ends as cancellation rather
				// than an authentication failure. It is thrown outside the try, so it is not
				// wrapped.
				throw new OperationCanceledException();
			}
			
			try {
				// Counted before connect, so an attempt that throws still counts.
				triesMade++;
				
				// Try to connect w/the credentials
				final C conn = connector.connect(authInfo);
				
				// If the connection succeeds, notify the authInfoContext if there is one
				if (authInfoContext != null) {
					// Called only after connect returned, so the context is told only about
					// credentials that worked.
					authInfoContext.onSuccess(uri, authInfo);
				}
				
				LOGGER.debug("Connection succeeded to {} for {} with save={}", uri, authInfo.getUsername(), authInfo.getSave());
				return conn; 
			
			} catch (AuthenticationException e) {
				LOGGER.debug("Authentication failed for user {} (saved {}) with message: {}", 
						authInfo.getUsername(), authInfo.getSave(), e.getMessage());
				
				// With no retries allowed, or no context to ask for new credentials, the first
				// failure is rethrown unchanged.
				if (retries == 0 || authInfoContext == null) {
					throw e;
				}
				
				// The last allowed attempt failed. Leave the loop without asking the user again.
				if (triesMade >= retries) {
					break;
				}
					
				// Try again
				boolean retry = authInfoContext.shouldRetry(uri, 
						Messages.getString("AuthenticationServiceHelper.AuthFailed") + e.getMessage()); 
				if (!retry) {
					// A declined retry rethrows the latest authentication failure, not the
					// too-many-failures error.
					throw e;
				}
				
				continue;
				
			} catch (IOException ioe) {
				// Must come before the generic catch so that IOException keeps its checked type
				// instead of being wrapped.
				throw ioe;
			} catch (Exception e) {
				// Any other exception, including one from onSuccess, is converted by
				// ExceptionUtilities.asRuntime.
				throw ExceptionUtilities.asRuntime(e);
			}
		}
					
		// The message reports retries, not the number of connect calls made, which is retries + 1.
		throw new AuthenticationException(MessageFormat.format(Messages.getString("AuthenticationServiceHelper.TooManyAuthFailures"), retries));	
	}
	

}
