/*
 * Runs Publisher HTTP requests with an OAuth bearer token. sendRequest and sendGetRequest wrap the
 * HTTP work in a PublisherApiRequest, and executeApiRequest asks the OAuth token source for a
 * token; its callback calls perform, which sends the request and records a result or an error on
 * that request object. The calling thread polls that object every 50 ms, giving the user a chance
 * to cancel, until a result, an error or the shared timeout marks it done, and then returns the
 * result or rethrows the recorded PublishException. Status handling follows PublisherUtil: 401
 * becomes an authentication error, 301/302/307 a PublishRedirectException, and other statuses a
 * Result.
 */
package com.sytalin.publisher.core.iapi.oauth;

import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.sytalin.publisher.core.iapi.CancelThread;
import com.sytalin.publisher.core.iapi.PublishException;
import com.sytalin.publisher.core.iapi.PublishRedirectException;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.core.iapi.ResponseWrapper;
import com.sytalin.publisher.core.iapi.Result;
import com.sytalin.publisher.core.iapi.UrlParser;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.oauth.sdk.api.AuthorizationException;
import com.dornelix.oauth.sdk.api.OAuth;
import com.dornelix.oauth.sdk.api.OAuthProvider;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;

/**
 * Utility class for making OAuth-aware requests in Publisher.
 */
public class PublisherOAuthRequestExecutor {

    /**
     * All executors share one daemon scheduler thread, used only for the request timeout.
     */
    private final ScheduledExecutorService timeoutCanceler;

    /**
     * The daemon thread does not keep the JVM from exiting. Scheduled timeouts are not removed
     * when a request finishes early, but such a late cancel has no effect on a request that is
     * already done.
     */
    private final static ScheduledExecutorService SHARED_TIMEOUT_CANCELER = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /**
     * Serves only as the monitor for the timed 50 ms waits; nothing notifies it, so each wait
     * lasts its full time.
     */
    private final static Object LOCK = new Object();

    /**
     * Every instance reuses the one static scheduler, so creating an executor per request starts
     * no new thread.
     */
    public PublisherOAuthRequestExecutor() {
        this.timeoutCanceler = SHARED_TIMEOUT_CANCELER;
    }

    /**
     * Returns a Result for any status that is not a redirect. An AuthorizationException that
     * escapes the token flow becomes a 401 Result instead of being thrown.
     */
    public Result sendRequest(
            final String baseUrl,
            final CloseableHttpClient client,
            final HttpUriRequestBase method,
            final boolean canCancel) {

        final PublisherApiRequest<Result> pr = new PublisherApiRequest<Result>() {

            @Override
            public void perform(final String authHeaderValue, final String accessToken, final Map<String, Object> params) {
                // executeApiRequest turned on cancelling for the token wait, so it is turned off
                // again here when the caller asked for an uncancellable request.
                if (!canCancel) {
                    // treat this as an uncancellable operation
                    TaskProgress.endCanCancel();
                }
                TaskProgress.update(Messages.getString("PublisherOAuthUtil.RequestProgressMsg")); //$NON-NLS-1$
                final HttpClientContext context = HttpClientContext.create();
                // The header is set on the caller's request object, so the token stays on that
                // object after this call.
                method.setHeader("Authorization", authHeaderValue);
                try {
                    // IOException and AuthorizationException go to handleError, so a 401 asking
                    // for SSO clears the realm's stored tokens and ends the wait with an error.
                    final Result result = executeMethodRequest(client, method, context, canCancel, true);
                    setReturnValue(result);
                } catch (IOException | AuthorizationException e) {
                    handleError(e);
                }
            }

            @Override
            public String getBaseUrl() {
                return baseUrl;
            }
        };

        try {
            return executeApiRequest(pr);
        } catch (AuthorizationException e) {
            return new Result(
                    HttpStatus.SC_UNAUTHORIZED, 
                    Messages.getString("PublisherOAuthUtil.Unauthorized"), 
                    e.getMessage());
        }
    }

    protected <T> T executeApiRequest(final PublisherApiRequest<T> request) {

        // Fails before touching the token source when isOAuthSupported rejects the base URL.
        if (!PublisherOAuthUtil.isOAuthSupported(request.getBaseUrl())) {
            throw new PublishException(Messages.getString("PublisherOAuthUtil.AuthNotSupported")); //$NON-NLS-1$
        }
        final OAuthProvider qloud = PublisherOAuthUtil.createProvider(request.getBaseUrl());

        // Allow the user to cancel while waiting
        TaskProgress.startCanCancel();
        TaskProgress.update(Messages.getString("PublisherOAuthUtil.AuthenticateProgressMsg")); //$NON-NLS-1$
        // The timer starts before the token fetch, so the configured seconds (60 by default) bound
        // the login, any interactive step and the HTTP call together; when it expires, cancel
        // records a timeout error unless the request is already done.
        timeoutCanceler.schedule(request::cancel, PublisherUtil.PUBLISHER_HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // The token becomes a Bearer Authorization header for perform, and token failures go to
        // handleError. Completion is detected by the polling below, whichever thread runs these
        // callbacks.
        OAuth.getTokenSource().getAccessToken(qloud, (token, params) -> {
                    request.perform(new BearerAccessToken(token).toAuthorizationHeader(), token, Collections.emptyMap());
                },
                request::handleError,
                false);

        // Polling instead of a single blocking wait lets checkCanceled run between 50 ms waits, so
        // a user cancel can end the loop.
        while (!request.isDone()) {
            TaskProgress.checkCanceled();
            synchronized (LOCK) {
                try {
                    LOCK.wait(50);
                } catch (InterruptedException e) {
                    // An interrupt does not count as cancellation: the flag is restored and
                    // polling goes on until the request is done.
                    Thread.currentThread().interrupt();
                }
            }
        }

        // The recorded PublishException is rethrown on the calling thread; this is how timeouts,
        // token failures and HTTP errors reach the caller.
        if (request.getException() != null) {
            throw request.getException();
        }
        return request.getReturnValue();
    }

    /**
     * Same flow as sendRequest, but for a GET whose 200 body is passed to entityHandler, whose
     * return value becomes the result. An AuthorizationException that escapes is rethrown as an
     * AuthenticationException.
     */
    public <T> T sendGetRequest(
            final String baseUrl,
            final CloseableHttpClient client,
            final HttpUriRequestBase method,
            final Function<InputStream, T> entityHandler)
            throws IOException {

        final PublisherApiRequest<T> pr = new PublisherApiRequest<T>() {

            @Override
            public void perform(final String authHeaderValue, final String accessToken, final Map<String, Object> params) {
                // Unlike sendRequest, cancelling stays on, so a GET can always be cancelled by the
                // user.
                TaskProgress.update(Messages.getString("PublisherOAuthUtil.RequestProgressMsg")); //$NON-NLS-1$
                final HttpClientContext context = HttpClientContext.create();
                method.setHeader("Authorization", authHeaderValue);
                try {
                    final T result = executeGetRequest(client, method, context, entityHandler);
                    setReturnValue(result);
                } catch (RuntimeException e) {
                    if (e.getCause() != null) {
                        setException(new PublishException(e.getCause()));
                    } else {
                        setException(new PublishException(e));
                    }
                }
            }

            @Override
            public String getBaseUrl() {
                return baseUrl;
            }
        };

        try {
            return executeApiRequest(pr);
        } catch (AuthorizationException e) {
            throw new AuthenticationException(e.getMessage());
        }
    }

    /**
     * Sends the request through a response handler, so the status is checked while the response is
     * still open and the body is read into the Result before the client closes it.
     */
    public Result executeMethodRequest(
            final CloseableHttpClient client,
            final HttpUriRequestBase method,
            final HttpClientContext context,
            final boolean canCancel,
            final boolean throwAuthException)
            throws IOException {

        // A CancelThread is attached only when cancelling is allowed; if it reports a cancel, the
        // exception thrown in finally replaces whatever the call returned or threw.
        CancelThread cancelThread = null;
        if (canCancel) {
            cancelThread = new CancelThread(ThreadProgressManager.getCurrent(), method);
        }
        try {
            return client.execute(method, context,
                    response -> {
                        final int status = response.getCode();
                        // This check comes before the redirect check, and it is skipped when
                        // throwAuthException is false; in that case a 401 is returned as an
                        // ordinary Result.
                        if (status == HttpStatus.SC_UNAUTHORIZED && throwAuthException) {
                            // Unauthorized, which may be a SSO request containing the WWW-Authenticate header or
                            // an invalid username/password                             
                            if (PublisherOAuthUtil.hasOAuthHeader(response.getHeaders())) {
                                // When hasOAuthHeader finds the OAuth header, the 401 is reported
                                // as an AuthorizationException, which perform passes to
                                // handleError.
                                throw new AuthorizationException(Messages.getString("PublisherOAuthRequestExecutor.SSORequiredErrorMsg")); //$NON-NLS-1$
                            } else {
                                throw new AuthenticationException("Expected bearer token missing from response");
                            }
                        }
                        final ResponseWrapper wrapper = new ResponseWrapper(response);
                        if (wrapper.isRedirect()) {
                            final Header h = response.getFirstHeader(HttpHeaders.LOCATION);
                            // Both the Location value and the request URI are reduced to base URLs
                            // for the message, and the exception carries the status and the
                            // redirect base URL.
                            final String location = new UrlParser().extractBaseUrl(h.getValue());
                            final String originalLocation = PublisherUtil.extractBaseUrl(method);
                            final String message = MessageFormat.format(
                                    Messages.getString("PublisherOAuthRequestExecutor.RedirectMessage"), //$NON-NLS-1$
                                    originalLocation, location);
                            throw new PublishRedirectException(status, location, message);
                        } else {
                            // Any other status, errors included, becomes a Result whose text is
                            // the body, or the first segment's message when the body is a JSON
                            // object with segments.
                            return new Result(status, response.getReasonPhrase(),
                                    PublisherUtil.getErrorMessage(HttpUtilities.getEntityAsString(response.getEntity())));
                        }
                    });
        } finally {
            if (cancelThread != null) {
                cancelThread.done();
                // a cancelled request is reported as a cancellation
                if (cancelThread.wasCanceled()) {
                    throw new OperationCanceledException();
                }
            }
        }
    }

    /**
     * Always attaches a CancelThread. The 200 body stream is handed to entityHandler inside the
     * response handler, because the client closes the response once the handler returns.
     */
    public <T> T executeGetRequest(
            final CloseableHttpClient client,
            final HttpUriRequestBase method,
            final HttpClientContext context,
            final Function<InputStream, T> entityHandler) {
        try {
            final CancelThread cancelThread = new CancelThread(ThreadProgressManager.getCurrent(), method);
            try {
                return client.execute(method, context, response -> {
                    final int status = response.getCode();
                    if (status == HttpStatus.SC_OK) {
                        return entityHandler.apply(response.getEntity().getContent());
                    } else {
                        // 401 and 403 both become AuthenticationException with different messages;
                        // any other non-200 status becomes a PublishException carrying the
                        // server's error text.
                        switch (status) {
                        case HttpStatus.SC_UNAUTHORIZED:
                            throw new AuthenticationException(Messages.getString("PublisherOAuthRequestExecutor_AuthErrorMsg"));
                        case HttpStatus.SC_FORBIDDEN:
                            throw new AuthenticationException(Messages.getString("PublisherOAuthRequestExecutor_AuthError"));
                        default:
                            final HttpEntity responseMessage = response.getEntity();
                            throw new PublishException(PublisherUtil.getErrorMessage(HttpUtilities.getEntityAsString(responseMessage)));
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
            // IOException is rethrown unchecked; perform in sendGetRequest unwraps the cause
            // again.
            throw new RuntimeException(e);
        }
    }

}
