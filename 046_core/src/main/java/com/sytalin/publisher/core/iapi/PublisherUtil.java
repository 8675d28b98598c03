package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthRequestExecutor;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.net.XProxyPreferences;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.AuthenticationServiceHelper;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.oauth.sdk.api.AuthorizationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.hc.client5.http.ContextBuilder;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for miscellaneous operations.
 */
public class PublisherUtil {

    // restrict instantiaton
    PublisherUtil() {

    }

    /**
     * Read once, when the class is initialized, from sytalin.publisher.httpTimeoutSeconds with a
     * default of 60. The same value also bounds the whole OAuth wait in
     * PublisherOAuthRequestExecutor.
     */
    public final static int PUBLISHER_HTTP_TIMEOUT_SECONDS = SystemPropertyUtilities
            .getIntProperty("sytalin.publisher.httpTimeoutSeconds", 60);

    /**
     * Instance forms of the static helpers below, for callers that hold a PublisherUtil object.
     */
    public boolean doesServerSupportOAuth() {
        return isUseOAuth();
    }

    /**
     * Decides from the configured Publisher URL. executeMethod instead decides from each request's
     * own base URL.
     */
    public static boolean isUseOAuth() {
        return isUseOAuth(getBaseURL());
    }

    public static boolean isUseOAuth(String url) {
        return PublisherOAuthUtil.isOAuthSupported(url);
    }

    public String getServerBaseUrl() {
        return getBaseURL();
    }

    public static String getBaseURL() {
        PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
        return prefs.getPublisherURL();
    }

    public static String getRegistrationUrl() {
        return getBaseURL() + "/action?v=1&a=s";
    }

    public static String getForgotPasswordUrl() {
        return getBaseURL() + "/action?v=1&a=pw";
    }

    public String getDisplayableError(final String textOrJson) {
        return PublisherUtil.getErrorMessage(textOrJson);
    }

    /**
     * Only text that starts with "{" and ends with "}" is parsed. Null, plain text and objects
     * without a message come back unchanged.
     */
    public static String getErrorMessage(final String value) {
        String result = value;
        if ((value != null) && value.startsWith("{") && value.endsWith("}")) {
            JSONObject error = new JSONObject(value);
            if (error.has("segments")) {
                JSONArray errorArray = error.getJSONArray("segments");
                // Only the first segment's message is used, even when the server sends several.
                JSONObject errorObj = errorArray.getJSONObject(0);
                if (errorObj.has("message")) {
                    result = errorObj.getString("message");
                }
            }
        }
        return result;
    }

    /**
     * The modeler role can always interact. Any other role needs at least one grant outside the
     * open-folders, tiles and model-browser prefixes, so a role with only those grants, or none,
     * cannot.
     */
    public static boolean canInteract(final XRole role, final QModelDocument document) {
        if (role.equals(document.getModelerRole())) {
            return true;
        }
        for (final XGrant<?, ?> grant : role.getGrants()) {
            final String id = grant.getId();
            if (!(id.startsWith(".interaction.open-folders") || id.startsWith(".presentation.tiles")
                    || id.startsWith(".interaction.model-browser"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no AuthInfo or no username, the context carries no credentials and the request goes out
     * unauthenticated.
     */
    public static HttpClientContext createClientContext(final HttpUriRequestBase method, final AuthInfo info) {
        final ContextBuilder builder = ContextBuilder.create();
        if (info != null && info.getUsername() != null) {
            try {
                final URI uri = method.getUri();
                // Credentials are bound to the request's own scheme, host and port. They are sent
                // preemptively, without waiting for a 401 challenge.
                final HttpHost targetHost = new HttpHost(uri.getScheme(), uri.getHost(), uri.getPort());
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(info.getUsername(),
                        info.getPassword().toCharArray());
                builder.preemptiveBasicAuth(targetHost, credentials);
            } catch (URISyntaxException e) {
                throw new PublishException(e);
            }
        }
        return builder.build();
    }

    /**
     * Executes a method.
     *
     * @param client the client to be used for execution.
     * @param method the method to be executed.
     * @param aic the authentication info context.
     * @return the result
     */
    protected static Result executeMethod(final CloseableHttpClient client, final HttpUriRequestBase method,
            final IAuthInfoContext aic) {
        // Defaults: no initial AuthInfo, three authentication attempts, and cancellable by the
        // user.
        return executeMethod(client, method, null, aic, 3, true);
    }

    /**
     * Executes a method.
     *
     * @param client the client to be used for execution.
     * @param method the method to be executed.
     * @param additionalInfo the initial authentication info, may be null.
     * @param aic the authentication info context.
     * @param retryCount the number of authentication attempts.
     * @return the result
     */
    protected static Result executeMethod(final CloseableHttpClient client, final HttpUriRequestBase method,
            final AuthInfo additionalInfo, final IAuthInfoContext aic, final int retryCount) {
        return executeMethod(client, method, additionalInfo, aic, retryCount, true);
    }

    /**
     * Executes a method.
     *
     * @param client the client to be used for execution.
     * @param method the method to be executed.
     * @param additionalInfo the initial authentication info, may be null.
     * @param aic the authentication info context.
     * @param retryCount the number of authentication attempts.
     * @param canCancel indicates whether the operation can be cancelled by the
     *        user.
     * @return the result
     */
    protected static Result executeMethod(final CloseableHttpClient client, final HttpUriRequestBase method,
            final AuthInfo additionalInfo, final IAuthInfoContext aic, final int retryCount, final boolean canCancel) {

        final String baseUrl = extractBaseUrl(method);
        // The OAuth path ignores additionalInfo, aic and retryCount. Its tokens come from the
        // OAuth token source instead.
        if (isUseOAuth(baseUrl)) {
            final PublisherOAuthRequestExecutor executor = new PublisherOAuthRequestExecutor();
            return executor.sendRequest(baseUrl, client, method, canCancel);

        } else {
            try {
                return AuthenticationServiceHelper.service(info -> {
                    final HttpClientContext context = createClientContext(method, info);
                    // throwAuthException is true so a 401 reaches AuthenticationServiceHelper as
                    // an AuthenticationException instead of as a Result.
                    return executeMethodRequest(client, method, context, canCancel, true);
                }, baseUrl, additionalInfo, aic, retryCount);
            } catch (AuthenticationException ae) {
                // An authentication failure is returned as a 401 Result rather than thrown. I/O
                // and SSO failures become PublishException.
                return new Result(HttpStatus.SC_UNAUTHORIZED, Messages.getString("PublisherUtil.Unauthorized"),
                        ae.getMessage());
            } catch (IOException | AuthorizationException e) {
                throw new PublishException(e);
            }
        }
    }

    /**
     * Executes a request prepared by a call to executeMethod
     *
     * @param client
     * @param method
     * @param context
     * @param canCancel
     * @param throwAuthException throws an AuthenticationException instead of
     *        returning a result 401
     * @return
     * @throws IOException
     * @throws AuthenticationException if throwAuthException is true and result is
     *         401
     */
    public static Result executeMethodRequest(final CloseableHttpClient client, final HttpUriRequestBase method,
            final HttpClientContext context, final boolean canCancel, final boolean throwAuthException)
            throws IOException, AuthenticationException {
        // A CancelThread tied to the current progress is created only when canCancel is set.
        CancelThread cancelThread = null;
        if (canCancel) {
            cancelThread = new CancelThread(ThreadProgressManager.getCurrent(), method);
        }
        try {
            return client.execute(method, context, response -> {
                final int status = response.getCode();
                // With throwAuthException false, a 401 falls through and is returned as an
                // ordinary Result.
                if (status == HttpStatus.SC_UNAUTHORIZED && throwAuthException) {
                    // Unauthorized, which may be a SSO request containing the
                    // WWW-Authenticate header or
                    // an invalid username/password
                    if (PublisherOAuthUtil.hasOAuthHeader(response.getHeaders())) {
                        throw new AuthorizationException(Messages.getString("PublisherUtil.SSORequiredErrorMsg"));
                    } else {
                        throw new AuthenticationException(Messages.getString("Publisher_AuthErrorMsg"));
                    }
                }
                final ResponseWrapper wrapper = new ResponseWrapper(response);
                // Redirects are thrown, never followed. The exception carries only the base URL of
                // the Location target, not the full URL.
                if (wrapper.isRedirect()) {
                    final Header h = response.getFirstHeader(HttpHeaders.LOCATION);
                    final String location = new UrlParser().extractBaseUrl(h.getValue());
                    final String originalLocation = extractBaseUrl(method);
                    final String message = MessageFormat.format(
                            Messages.getString("PublisherUtil.RedirectMessage"), //$NON-NLS-1$
                            originalLocation, location);
                    throw new PublishRedirectException(status, location, message);
                } else {
                    // The body goes through getErrorMessage, so a JSON error body yields just its
                    // first segment message.
                    return new Result(status, response.getReasonPhrase(),
                            getErrorMessage(HttpUtilities.getEntityAsString(response.getEntity())));
                }
            });
        } finally {
            // Throwing here replaces whatever the try block returned or threw, so a cancelled
            // request always surfaces as OperationCanceledException.
            if (cancelThread != null) {
                cancelThread.done();
                // a cancelled request is reported as a cancellation
                if (cancelThread.wasCanceled()) {
                    throw new OperationCanceledException();
                }
            }
        }
    }

    public CloseableHttpClient createHttpClient(final String serverUrl) throws IOException {
        return createClient(serverUrl);
    }

    /**
     * Returns a client to be used for HTTP communication.
     *
     * @return a client to be used for HTTP communication.
     * @throws IOException
     */
    public static CloseableHttpClient createClient(final String urlPath) throws IOException {
        // A URL with no matching protocol gets no client; the caller receives an IOException
        // naming the URL.
        final XProxyPreferences.Protocol protocol = HttpUtilities.getProtocol(urlPath);
        if (protocol == null) {
            throw new IOException(MessageFormat.format(Messages.getString("PublisherUtil.ProtocolErrorMsg"), urlPath));
        }

        final HttpClientBuilder clientBuilder = HttpUtilities.createCustomClientBuilder(protocol);

        // Applies PUBLISHER_HTTP_TIMEOUT_SECONDS, 60 unless overridden, to both connecting and
        // socket reads.
        HttpUtilities.addConnectionAndSocketTimeout(clientBuilder,
                Timeout.of(PUBLISHER_HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        // add a user-agent
        final StringBuilder uas = new StringBuilder();
        // The result has the form "Sytalin Modeler v<version string> (<os.name>)".
        uas.append("Sytalin Modeler v");
        uas.append(((QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).getVersionString());
        uas.append(" (");
        uas.append(SystemPropertyUtilities.getProperty("os.name"));
        uas.append(')');
        clientBuilder.setUserAgent(uas.toString());

        // Automatic redirection is disabled so that redirects reach the caller
        // as a PublishRedirectException
        clientBuilder.disableRedirectHandling();

        return clientBuilder.build();
    }

    /**
     * Extracts the base URL of the request's URI.
     *
     * @param method
     * @return the base portion of the URL or null if the request's URI is not a
     *         valid URL
     */
    public static String extractBaseUrl(final HttpUriRequestBase method) {
        try {
            // Any URI that cannot become a URL yields null. Callers pass that null on to
            // isUseOAuth and AuthenticationServiceHelper.
            final URL url = method.getUri().toURL();
            return (new UrlParser()).composeBaseUrl(url);
        } catch (URISyntaxException | MalformedURLException e) {
            return null;
        }
    }

    /**
     * Like executeMethod, but returns the handler's result. Non-200 statuses are raised as
     * exceptions, not returned.
     */
    public static <T> T executeGetMethod(final CloseableHttpClient client, final HttpUriRequestBase method,
            final IAuthInfoContext aic, final Function<InputStream, T> entityHandler)
            throws AuthenticationException, IOException {

        final String baseUrl = extractBaseUrl(method);
        if (isUseOAuth(baseUrl)) {
            final PublisherOAuthRequestExecutor executor = new PublisherOAuthRequestExecutor();
            return executor.sendGetRequest(baseUrl, client, method, entityHandler);

        } else {

            // No initial AuthInfo and two authentication attempts, one fewer than executeMethod's
            // default.
            return AuthenticationServiceHelper.service(info -> {

                final HttpClientContext context = createClientContext(method, info);
                return executeGetRequest(client, method, context, entityHandler);

            }, baseUrl, aic, 2);

        }
    }

    public static <T> T executeGetRequest(final CloseableHttpClient client, final HttpUriRequestBase method,
            final HttpClientContext context, final Function<InputStream, T> entityHandler) {
        try {
            // Unlike executeMethodRequest, GET requests are always cancellable.
            final CancelThread cancelThread = new CancelThread(ThreadProgressManager.getCurrent(), method);
            try {
                return client.execute(method, context, response -> {
                    final int status = response.getCode();
                    if (status == HttpStatus.SC_OK) {
                        // client.execute releases the response once this handler returns, so
                        // entityHandler must finish reading the stream before returning.
                        return entityHandler.apply(response.getEntity().getContent());
                    } else {
                        // 401 and 403 both become AuthenticationException, with different
                        // messages. Any other non-200 status becomes PublishException carrying the
                        // server's error text.
                        switch (status) {
                        case HttpStatus.SC_UNAUTHORIZED:
                            throw new AuthenticationException(Messages.getString("Publisher_AuthErrorMsg"));
                        case HttpStatus.SC_FORBIDDEN:
                            throw new AuthenticationException(Messages.getString("Publisher_AuthcError"));
                        default:
                            final HttpEntity responseMessage = response.getEntity();
                            throw new PublishException(getErrorMessage(HttpUtilities.getEntityAsString(responseMessage)));
                        }
                    }
                });
            } finally {
                cancelThread.done();
                // a cancelled request is reported as a cancellation
                if (cancelThread.wasCanceled()) {
                    throw new OperationCanceledException();
                }
            }
        } catch (IOException e) {
            // Checked I/O errors leave as RuntimeException.
            // PublisherOAuthRequestExecutor.sendGetRequest unwraps the cause again.
            throw new RuntimeException(e);
        }

    }

}
