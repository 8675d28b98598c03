/*
 * Logs a user in to the publisher server and remembers who is logged in. Both login paths send a
 * GET to /api/publish/user that asks for JSON: one uses OAuth, the other a username and password.
 * Both pass the reply to handleLoginResult, which parses the user into loggedInUser on 200 and
 * records 404 per base URL in loginSupported. Every outcome comes back as an Optional message: a
 * message means failure, and empty means success or, for OAuth, a cancelled login. logout clears
 * the user and, by default, the stored credentials.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.api.UserInfo;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthRequestExecutor;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.ServiceProviderRegistry;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;
import com.dornelix.oauth.sdk.api.AuthorizationException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherLoginManager implements QPublisherLoginManager {
	private static final String ACCEPT_HEADER = "Accept"; //$NON-NLS-1$

	/**
	 * Eagerly built singleton that uses the default OAuth executor and PublisherUtil.
	 */
	private static final PublisherLoginManager cInstance = new PublisherLoginManager();

	public static PublisherLoginManager getInstance() {
		return cInstance;
	}

	/**
	 * Set only by a 200 reply with parseable JSON in handleLoginResult; cleared by logout and by
	 * isLoggedIn(String) when the name does not match.
	 */
	private UserInfo loggedInUser;
	// Map of server url to support for login. Never invalidated, so it only
	// resets on the next startup.
	private final Map<String, Boolean> loginSupported = new HashMap<>();

	private final PublisherOAuthRequestExecutor oauthRequestExecutor;
	private final PublisherUtil publisherUtils;

	private PublisherLoginManager() {
		this(new PublisherOAuthRequestExecutor(), new PublisherUtil());
	}
	
	/**
	 * Package-private so callers can supply their own collaborators; a null for either one fails
	 * here rather than at first use.
	 */
	PublisherLoginManager(PublisherOAuthRequestExecutor oauthUtils, PublisherUtil publisherUtil) {
		oauthRequestExecutor = Objects.requireNonNull(oauthUtils);
		publisherUtils = Objects.requireNonNull(publisherUtil);
	}
	
	protected UserInfo parseUserInfo(JSONObject json) {
		return UserInfo.parse(json);
	}

	/**
	 * A server with no entry gives null, which is not Boolean.FALSE, so it counts as supported.
	 * Only a recorded 404 turns login off, and the identity check works because only Boolean.FALSE
	 * is ever stored.
	 */
	public boolean isLoginSupported() {
		return (loginSupported.get(PublisherUtil.getBaseURL()) != Boolean.FALSE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Optional<String> loginWithOAuth() {
		// Returns before any network call when the server lacks OAuth.
		if (!publisherUtils.doesServerSupportOAuth()) {
			return Optional.of(
					Messages.getString("PublisherModelManager.NotSupportedMsg")); //$NON-NLS-1$
		}
		
		String serverUrl = publisherUtils.getServerBaseUrl();
		String url = serverUrl + "/api/publish/user"; //$NON-NLS-1$
		
		try (CloseableHttpClient client = publisherUtils.createHttpClient(url)){
			HttpGet method = new HttpGet(url);
			method.addHeader(ACCEPT_HEADER, ContentType.APPLICATION_JSON.toString());
	
			Result result = oauthRequestExecutor.sendRequest(serverUrl, client, method, true);
			// No callback is passed, so a successful OAuth login stores no AuthInfo.
			return handleLoginResult(result, null);
		} catch(PublishRedirectException re) {
			return Optional.of(Messages.getString("PublisherModelManager.RedirectErrorMessage")); //$NON-NLS-1$
		} catch (PublishException pe) {
			// Walks the whole cause chain, so a cancellation wrapped at any depth ends quietly
			// with an empty result.
			Throwable rootCause = ExceptionUtilities.getRootCause(pe);
			if (rootCause instanceof OperationCanceledException) {
				return Optional.empty(); // user cancelled - no error message
			} else if (rootCause instanceof AuthorizationException) {
				return Optional.of(rootCause.getMessage());
			} else {
				return Optional.of( 
						MessageFormat.format(
								Messages.getString("PublisherModelManager.ConnectionErrorMsg2"), //$NON-NLS-1$
								rootCause.getMessage()));
			}
		} catch (UnknownHostException uhe) {
			return Optional.of(
					MessageFormat.format(
							Messages.getString("PublisherModelManager.CannotFindServer"), //$NON-NLS-1$
							uhe.getMessage()));
		} catch (IOException e) {
			return Optional.of(Messages.getString("PublisherModelManager.ConnectionErrorMsg")); //$NON-NLS-1$
		}
	}
	
	@Override
	public Optional<String> login(String username, String password, boolean save) {

		// A server once marked by a 404 is refused here without another request.
		if (!isLoginSupported()) {
			return Optional.of(
					Messages.getString("PublisherModelManager.VersionNotSupportedLoginMsg")); //$NON-NLS-1$
		}

		// Asking again for the user already logged in succeeds without a request. A different name
		// clears loggedInUser as a side effect, so the request below runs.
		if (isLoggedIn(username)) {
			return Optional.empty();
		}

		String url = PublisherUtil.getBaseURL() + "/api/publish/user"; //$NON-NLS-1$

		try (CloseableHttpClient client = PublisherUtil.createClient(url)){
			HttpGet method = new HttpGet(url);
			method.addHeader(ACCEPT_HEADER, ContentType.APPLICATION_JSON.toString());
	
			AuthInfo authInfo = new AuthInfo(username, password, save);

			IAuthInfoContext authContext = ServiceProviderRegistry.INSTANCE
					.getService(IAuthInfoContext.class);

			try {
				// The callback saves the credentials for the base URL only after a 200 reply
				// parses, so wrong passwords are never stored.
				Result result = PublisherUtil.executeMethod(client, method, authInfo, authContext, 0, true);
				return handleLoginResult(result,
						() -> IAuthInfoManager.getInstance().setAuthInfo(PublisherUtil.getBaseURL(), authInfo));
			} catch (PublishException pe) {
				// Only the direct cause is checked, unlike the root-cause walk in loginWithOAuth;
				// a cause nested deeper falls through to the generic connection message.
				Throwable t = pe.getCause();
				if (t instanceof PublishRedirectException) {
					return Optional.of(
							Messages.getString("PublisherModelManager.RedirectErrorMessage")); //$NON-NLS-1$
				} else if (t instanceof AuthorizationException) {
					return Optional.of(
							t.getMessage()
					);
				} else if (t instanceof UnknownHostException || t instanceof ConnectException) {
					return Optional.of(
							MessageFormat.format(
									Messages.getString("PublisherModelManager.CannotFindServer"), //$NON-NLS-1$
									t.getMessage()));
				} else {
					return Optional.of(Messages.getString("PublisherModelManager.ConnectionErrorMsg")); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			return Optional.of(Messages.getString("PublisherModelManager.ConnectionErrorMsg")); //$NON-NLS-1$
		}
	}
	
	/*
	 * Factor out handling results
	 */
	private Optional<String> handleLoginResult(Result result, Runnable callback) {
		// Stays null on success, so the final ofNullable returns empty.
		String result_msg;
		int status = result.getStatus();
		if (status == HttpStatus.SC_OK) {

			try {
				String resultText = result.getResponseText();
				// A body that is not a JSON object, such as an HTML page, is reported as a
				// response error and leaves loggedInUser unchanged.
				if (!resultText.trim().startsWith("{")) //$NON-NLS-1$
				{
					return Optional.of(Messages.getString("PublisherModelManager.ResponseError")); //$NON-NLS-1$
				}
				JSONObject object = new JSONObject(resultText);
				// The user is stored before the callback runs, so the session is set even if
				// saving the credentials then fails.
				loggedInUser = parseUserInfo(object);
				if (callback != null) {
					callback.run();
				}
				result_msg = null;
			} catch (JSONException e) {
				// The parse failure is passed to SoftException and the caller sees a generic
				// message; loggedInUser is unchanged if the JSON itself cannot be read.
				SoftException.raise(getClass(), e);
				return Optional.of(Messages.getString("PublisherModelManager.UnknownError")); //$NON-NLS-1$
			}

		} else if (status == HttpStatus.SC_UNAUTHORIZED) { // 401 - bad auth
			// For a 401 the server's body text is shown to the user as is.
			return Optional.of(result.getResponseText());
		} else if (status == HttpStatus.SC_NOT_FOUND) { // 404 - no version of
														// login available, must
														// not support it.
			loginSupported.put(PublisherUtil.getBaseURL(), Boolean.FALSE);
			result_msg = Messages.getString("PublisherModelManager.VersionNotSupportedResponse"); //$NON-NLS-1$
		} else if (status == HttpStatus.SC_CONFLICT) { // 409
			return Optional.of(
					publisherUtils.getDisplayableError(result.getResponseText()));
		} else {
			// Any other status, for example 500, becomes a message built from the status line and
			// the server's displayable error text.
			result_msg = 
					MessageFormat.format(
							Messages.getString("Publisher_ServerErrorPattern"), //$NON-NLS-1$
							result.getStatusLine(), publisherUtils.getDisplayableError(result.getResponseText()));
		}
		return Optional.ofNullable(result_msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLoggedIn() {
		return (loggedInUser != null);
	}

	protected boolean isLoggedIn(String username) {
		if (loggedInUser != null) {
			if (loggedInUser.getUsername() == null || !loggedInUser.getUsername().equalsIgnoreCase(username)) {
				if (!loggedInUser.getEmails().contains(username)) {
					loggedInUser = null;
				}
			}
		}
		return loggedInUser != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UserInfo getLoggedInUser() {
		return loggedInUser;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logout() {
		logout(true);
	}

	/**
	 * When clearTokens is false, only the in-memory user is dropped. Otherwise the OAuth tokens
	 * are cleared, or the stored AuthInfo for the base URL, depending on which login mode is
	 * active.
	 */
	protected void logout(boolean clearTokens) {
		loggedInUser = null;
		if (clearTokens) {
			if (PublisherUtil.isUseOAuth()) {
				PublisherOAuthUtil.logout();
			} else {
				IAuthInfoManager.getInstance().clearAuthInfo(PublisherUtil.getBaseURL(), false);
			}
		}
	}

}
