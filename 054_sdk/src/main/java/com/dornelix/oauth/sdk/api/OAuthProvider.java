package com.dornelix.oauth.sdk.api;

import com.dornelix.oauth.sdk.iapi.AppUriCallbackSupport;

/**
 * An authorization server and the client registered with it: where to sign in and get tokens,
 * the scopes to ask for, and the realm the tokens are stored under.
 */
public class OAuthProvider
{
	private final String clientId;
	private final String realm;
	private final String realmType;
	private final String authorizationEndpoint;
	private final String tokenEndpoint;
	private final String serviceUrl;
	private final String[] scopes;
	private final AppUriCallbackSupport callbackSupport;

	/**
	 * @param realm the key of the tokens in the token storage (one per server)
	 * @param realmType the kind of server, which picks the token source
	 * @param serviceUrl the service the tokens are for, sent as the resource indicator (RFC 8707)
	 * @param callbackSupport receives the browser's answer to the sign-in
	 */
	public OAuthProvider( final String clientId, final String realm, final String realmType, final String authorizationEndpoint,
		final String tokenEndpoint, final String serviceUrl, final String[] scopes, final AppUriCallbackSupport callbackSupport )
	{
		this.clientId = clientId;
		this.realm = realm;
		this.realmType = realmType;
		this.authorizationEndpoint = authorizationEndpoint;
		this.tokenEndpoint = tokenEndpoint;
		this.serviceUrl = serviceUrl;
		this.scopes = scopes.clone();
		this.callbackSupport = callbackSupport;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getRealm()
	{
		return realm;
	}

	public String getRealmType()
	{
		return realmType;
	}

	public String getAuthorizationEndpoint()
	{
		return authorizationEndpoint;
	}

	public String getTokenEndpoint()
	{
		return tokenEndpoint;
	}

	public String getServiceUrl()
	{
		return serviceUrl;
	}

	public String[] getScopes()
	{
		return scopes.clone();
	}

	public AppUriCallbackSupport getCallbackSupport()
	{
		return callbackSupport;
	}
}
