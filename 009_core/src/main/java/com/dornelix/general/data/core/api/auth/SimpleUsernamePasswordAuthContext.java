/*
 * Supplies one fixed username and password to the authentication helper; being preemptive skips
 * the cached-credential lookup, and never retrying makes the helper rethrow the first
 * authentication failure.
 */
package com.dornelix.general.data.core.api.auth;

/**
 * Authentication context for simple username/password authentication.
 * 
 ************************************************************************/
public class SimpleUsernamePasswordAuthContext implements IAuthInfoContext {

	private final String mUsername;
	private final String mPassword;
	
	/** Constructor */
	public SimpleUsernamePasswordAuthContext(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	@Override
	public AuthInfo getAuthenticationInfo(String uri, AuthInfo lastAuth) {
		// Builds a new AuthInfo on each call and ignores lastAuth, so every attempt uses the same
		// credentials.
		return new AuthInfo(mUsername, mPassword, false);
	}

	@Override
	public boolean shouldRetry(String uri, String warningTitle) {
		return false;
	}

	@Override
	public boolean isPreemptive() {
		return true;
	}

	@Override
	public void onSuccess(String uri, AuthInfo authInfo) {
		// nothing to do 
	}
}
