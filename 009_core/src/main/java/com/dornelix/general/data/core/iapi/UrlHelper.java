package com.dornelix.general.data.core.iapi;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.context.IFileFinderContext;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.net.HttpUtilities;
import com.dornelix.general.core.iapi.net.XProxyPreferences;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.ContextBuilder;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.slf4j.Logger;

/**
 * A helper class for combining the retrying http fetch with user-provided credentials.
 */
public class UrlHelper
{
    /**
     * This is shared by all callers for the life of the class. Entries are only ever added or
     * replaced.
     */
    private static Map<File, File> remappedFiles = new HashMap<>();

    /**
     * The maximum number of authentication failures allowed
     */
    protected static final int cMaxAuthFailure = 3;

    private static final Logger LOGGER = StaticLoggerFactory.getLogger(UrlHelper.class);

    /**
     * A simple interface for getting an input stream from a URL. This exists to provide a seam point for testing - you can install a
     * method that looks something up in a map, or reads a test data file based on a given URL.
     */
    public interface URLReader
    {
        /**
         * Gets the input stream for the given URL
         *
         * @param url
         *     the URL to read
         *
         * @return the input stream
         *
         * @throws IOException
         *     if something goes wrong
         */
        InputStream getInputStream(URL url) throws IOException;
    }

    /**
     * A simple interface for fetching a URL. Implements a seam point for testing. In general, you install a mock implementation when running
     * tests.
     */
    public interface HttpDelegate
    {
        /**
         * Gets a response from a url.
         *
         * @param url
         *     the URL to fetch
         * @param authInfo
         *     Any authentication credentials
         *
         * @return the response
         *
         * @throws URISyntaxException
         *     if the URL is broken
         * @throws IOException
         *     if something goes wrong
         */
        HttpResponseAdapter getResponse(URL url, AuthInfo authInfo) throws URISyntaxException, IOException;
    }

    /**
     * This is essentially an abstraction on org.apache.hc.client5.http.impl.classic.CloseableHttpResponse. We create this so that we can
     * easily create mocks for testing.
     */
    public interface HttpResponseAdapter extends Closeable
    {
        /**
         * Gets the HTTP status for the response
         *
         * @return the HTTP status
         */
        int getStatus();

        /**
         * Reads the (optional) message explaining the status
         *
         * @return the optional message
         */
        String getReasonPhrase();

        /**
         * Gets the stream from the response body
         *
         * @return the stream from the response body
         *
         * @throws IOException
         *     If something goes wrong
         */
        InputStream getBody() throws IOException;
    }

    /**
     * A simple interface for taking a URL of one form and canonicalizing it into another form. Useful for locating a particular authentication
     * credential.
     */
    public interface UrlNormalizer
    {
        /**
         * Canonicalzie the URL
         *
         * @param url
         *     the original URL
         *
         * @return the canonicalized URL
         *
         * @throws MalformedURLException
         *     if something goes wrong
         */
        URL normalize(URL url) throws MalformedURLException;
    }

    private UrlHelper()
    {
    }

    /**
     * Gets the contents from the given URL as an InputStream. This will take any supplied auth info and apply it to the request.
     *
     * @param originalUrl
     *     the URL to fetch
     * @param authContext
     *     an auth context, if any - provides a way to get auth info from the user.
     *
     * @return the stream, if any
     * @throws IOException
     *     If something goes wrong
     * @throws AuthenticationException
     *     If the credentials are rejected
     */
    public static InputStream getContents(URL originalUrl, IAuthInfoContext authContext) throws IOException, AuthenticationException
    {
        // we pass in our normalizer for getting things to canonical form.
        return getContents(originalUrl, (u) -> SubxURL.normalizeURL(u.toExternalForm()), authContext, UrlHelper::connect);
    }

    /**
     * When non-null, this replaces the singleton manager for every caller.
     */
    private static IAuthInfoManager authInfoManagerOverride = null;

    private static IAuthInfoManager getAuthInfoManager()
    {
        if (authInfoManagerOverride != null)
        {
            return authInfoManagerOverride;
        }
        return IAuthInfoManager.getInstance();
    }

    /**
     * This allows unit tests to install a test provider for auth info
     * 
     * @param mgr
     *     the auth info manager to override the real manager with
     */
    public static void testOnly_setAuthInfoMgrOverride(IAuthInfoManager mgr)
    {
        authInfoManagerOverride = mgr;
    }

    /**
     * Gets the contents from the given URL as an InputStream. This will take any supplied auth info and apply it to the request. This method is
     * broken out to allow the injection of new normalizers and fetchers for testing purposes.
     *
     * @param originalUrl
     *     the URL to fetch
     * @param normalizer
     *     a function to normalize the URL before requesting it. Used to get a canonical URL that can be used to save user credentials
     * @param authContext
     *     an auth context, if any - provides a way to get auth info from the user.
     * @param http
     *     an injectable way to fetch a URL.
     *
     * @return the stream, if any
     * @throws IOException
     *     If something goes wrong
     * @throws AuthenticationException
     *     If the credentials are rejected
     */
    public static InputStream getContents(URL originalUrl, UrlNormalizer normalizer, IAuthInfoContext authContext, HttpDelegate http)
            throws IOException, AuthenticationException
    {
        // Normalizing first means the base URL used to look up and store credentials is in
        // canonical form.
        URL url = normalizer.normalize(originalUrl);

        // if not an http URL, then fall back and assume an unauthenticated connection
        if (url.getProtocol().startsWith("http"))
        {
            if (authContext == null)
            {
                // With no explicit context, the thread's context is used. If that is also absent,
                // the flow is non-interactive.
                authContext = XThreadContext.cInstance.getContextObject(IAuthInfoContext.class);
            }

            // determine the base of the URL. We use a URL with an HTTP(S) protocol to guarantee we can get the base.
            String baseUrl = getUrlBase(url);

            AuthInfo authInfo = null;

            // A preemptive context supplies the first credentials itself, with no previous info.
            // Otherwise the stored credentials from the manager are tried first.
            if (authContext != null && authContext.isPreemptive())
            {
                // prempt the authContext supplied authentication
                authInfo = authContext.getAuthenticationInfo(baseUrl, authInfo);
            }
            else
            {
                // use the UI aware authentication info provider
                authInfo = getAuthInfoManager().getAuthInfo(baseUrl);
            }

            // retry the auth info up to three times
            int attempt = -1;
            // Requests run for attempt 0 to 3 after the increment. That is one try with the
            // initial credentials, then up to three with credentials the user supplies.
            while (attempt < cMaxAuthFailure)
            {
                // There is no prompt on the first pass. Later prompts receive the rejected info so
                // the context can offer it again.
                if (authContext != null && attempt >= 0)
                {
                    // If we're supposed to ask the user
                    // ask the user-supplied auth info provider
                    // get auth info - bearer token? key and secret? stored user-pass? something else?
                    // Returns null if the user cancels.
                    authInfo = authContext.getAuthenticationInfo(baseUrl, authInfo);
                    // A null result means the user cancelled. This is thrown outside the try, so
                    // it ends the loop at once.
                    if (authInfo == null)
                    {
                        throw new OperationCanceledException();
                    }
                }

                // Any failure other than authentication goes to handleException, which always
                // throws, so the loop never continues after it.
                try
                {
                    // Counting before the call lets the catch block see how many requests have
                    // been made so far.
                    attempt++;
                    // do the get. On success, return it.
                    return getContent(url, http, authContext, authInfo);

                }
                catch (AuthenticationException e)
                {
                    // oops, handle an authentication failure.

                    // log the failure
                    LOGGER.debug("Authentication failed for user {} with message {}", authInfo != null ? authInfo.getUsername() : null,
                            e.getMessage());

                    // Without a context there is nobody to ask, so the first rejection is passed
                    // to the caller unchanged.
                    if (authContext == null)
                    {
                        // not interactive so we need to just re-throw the exception
                        throw e;
                    }

                    // check if we have retries available
                    if (attempt >= cMaxAuthFailure)
                    {
                        // Leaving here, rather than returning, produces the too-many-failures
                        // exception below.
                        break;
                    }

                    // ask the user to retry
                    boolean shouldRetry = authContext.shouldRetry(baseUrl,
                            Messages.getString("UrlHelper.AuthFailed") + e.getMessage()); //$NON-NLS-1$

                    if (!shouldRetry)
                    {
                        // The user chose to give up. re-throw the exception.
                        throw e;
                    }
                }
                catch (Exception e)
                {
                    // handle and re-throw any other exceptions
                    handleException(e);
                }
            }

            // Too many authentication failures. Fail out
            throw new AuthenticationException(MessageFormat.format(Messages.getString("UrlHelper.TooManyAuthFailures"), cMaxAuthFailure)); //$NON-NLS-1$
        }
        else
        {
            // Non-http URLs are read with no credentials, and the auth context is not consulted.
            return urlReader.getInputStream(url);
        }
    }

    // do the actual work to fetch the URL
    private static InputStream getContent(URL url, HttpDelegate http, IAuthInfoContext authContext, AuthInfo authInfo)
            throws URISyntaxException, IOException
    {
        // request the response
        HttpResponseAdapter response = http.getResponse(url, authInfo);
        int statusCode = response.getStatus();

        // Only 200 counts as success. Any other status outside 401 and 403 ends up as a
        // ConnectException.
        if (statusCode == HttpStatus.SC_OK)
        {
            // tell the auth context we have succeeded
            if (authContext != null && authInfo != null)
            {
                // This reports the credentials against the same base URL used to look them up.
                // Anonymous successes are not reported.
                authContext.onSuccess(getUrlBase(url), authInfo);
            }
            // return the stream from the response body
            return new ResponseInputStreamWrapper(response);
        }
        else if (statusCode == HttpStatus.SC_UNAUTHORIZED)
        {
            // 401 and 403 both raise AuthenticationException, so either one leads to a retry
            // prompt in getContents.
            LOGGER.debug("Authentication return UNAUTHORIZED for user {}, result: {}", authInfo != null ? authInfo.getUsername() : null,
                    response.getReasonPhrase());
            response.close();
            throw new AuthenticationException(Messages.getString("UrlHelper.AuthFailedMsg")); //$NON-NLS-1$
        }
        else if (statusCode == HttpStatus.SC_FORBIDDEN)
        {
            LOGGER.debug("Authentication return FORBIDDEN for user {}, result: {}", authInfo != null ? authInfo.getUsername() : null,
                    response.getReasonPhrase());
            response.close();
            throw new AuthenticationException(Messages.getString("UrlHelper.ForbiddenMessage")); //$NON-NLS-1$
        }
        else
        {
            // handle other error statuses as connection failures.
            response.close();
            throw new ConnectException(Messages.getString("UrlHelper.ConnectionFailed") + url); //$NON-NLS-1$
        }
    }

    // wrap the passed-in exception as an IOException and re-throw it. wrap non-IOBlah exceptions as a RuntimeException.
    private static void handleException(Exception e) throws IOException
    {
        // SSLException is an IOException, so it must be checked before the general rethrow below.
        // The full trace goes to the log and the caller gets only the localized message.
        if (e instanceof SSLException)
        {
            // assumption is that the source is mis-configured.
            LOGGER.error(e.getMessage(), e);
            throw new IOException(Messages.getString("UrlHelper.SLLErrorMsg")); //$NON-NLS-1$
        }
        else if (e.getMessage() != null && e.getMessage().contains("Unsupported Content-Coding")) //$NON-NLS-1$
        {
            // can't read the response with the limited encodings set we awlays use.
            throw new IOException(Messages.getString("UrlHelper.UnsupportedEncodingMsg")); //$NON-NLS-1$
        }
        // Other IOExceptions pass through unchanged, including the ConnectException raised for
        // unexpected statuses.
        if (e instanceof IOException)
        {
            throw (IOException) e;
        }
        // Checked exceptions that are not IOExceptions, such as URISyntaxException, become
        // unchecked here.
        throw new RuntimeException(e);
    }

    // we only use one implementation of this for production code, but we want to have the ability to install test versions.
    private static URLReader urlReader = UrlHelper::getInputStream;

    /**
     * Allows unit tests to install a different URL reader
     *
     * @param that
     *     the reader to install
     */
    public static void testOnly_setUrlReaderOverride(URLReader that)
    {
        // Passing null restores the default reader.
        if (that == null)
        {
            urlReader = UrlHelper::getInputStream;
        }
        else
        {
            urlReader = that;
        }
    }

    // Gets the input stream from the given URL without any authentication. Just a convenient wrapper around URLConnection's
    // getInputStream.
    private static InputStream getInputStream(URL url) throws IOException
    {
        URLConnection connex = url.openConnection();
        return connex.getInputStream();
    }

    /**
     * Creates an HttpClient and connects with the given URL and auth info
     */
    protected static HttpResponseAdapter connect(URL url, AuthInfo authInfo) throws URISyntaxException, IOException, ClientProtocolException
    {
        // The protocol selects which proxy settings the client is configured with.
        XProxyPreferences.Protocol protocol = HttpUtilities.getProtocol(url.toExternalForm());
        CloseableHttpClient client = HttpUtilities.createConfiguredClient(protocol);

        HttpGet get = new HttpGet(url.toURI());

        HttpClientContext clientContext = null;

        // Credentials are attached only when a username is present. The password must then be
        // non-null. Preemptive basic auth sends them with the first request instead of waiting for
        // a 401 challenge, and the host, including the port, limits where they are sent.
        if (authInfo != null && !StringUtilities.isNullorEmpty(authInfo.getUsername()))
        {
            clientContext = ContextBuilder.create()
                    .preemptiveBasicAuth(HttpHost.create(url.toURI()),
                            new UsernamePasswordCredentials(authInfo.getUsername(), authInfo.getPassword().toCharArray()))
                    .build();
        }

        // A null context makes the client use its default context, so no credentials are sent.
        final CloseableHttpResponse resp;
        try
        {
            resp = client.execute(get, clientContext);
        }
        catch (IOException | RuntimeException e)
        {
            client.close();
            throw e;
        }

        return new HttpResponseAdapter()
        {
            @Override
            public int getStatus()
            {
                return resp.getCode();
            }

            @Override
            public String getReasonPhrase()
            {
                return resp.getReasonPhrase();
            }

            @Override
            public InputStream getBody() throws IOException
            {
                return resp.getEntity().getContent();
            }

            @Override
            public void close() throws IOException
            {
                // Closing the adapter closes the underlying response and its client.
                try
                {
                    resp.close();
                }
                finally
                {
                    client.close();
                }
            }
        };
    }

    /**
     * Checks to see if the file referred to by this URL can be located, and if not, asks the user (via IFileFinderContext) to locate the file.
     *
     * @param url
     *     the file URL
     * 
     * @return the possibly remapped URL
     **/
    public static SubxURL ensureFileExists(SubxURL url)
    {
        // Only file URLs are checked. Other URLs are returned unchanged.
        if (url.isFile())
        {
            File file = url.asFile();
            if (!FileUtilities.canRead(file))
            {
                // A replacement chosen earlier is reused only while it is still readable.
                // Otherwise the user is asked again.
                File mappedFile = remappedFiles.get(file);
                if (mappedFile != null && FileUtilities.canRead(mappedFile))
                {
                    url = new SubxURL(mappedFile.toURI());
                }
                else
                {
                    IFileFinderContext ctx = XThreadContext.cInstance.getContextObject(IFileFinderContext.class);
                    // Without a finder context there is no way to ask, so this fails instead of
                    // prompting.
                    if (ctx == null)
                    {
                        throw new OperationFailedException(Messages.getString("UrlHelper.NotFound") + file); //$NON-NLS-1$
                    }
                    File newFile = file;
                    // The user is asked until a readable file is chosen. Each prompt is given the
                    // original missing file.
                    while (!FileUtilities.canRead(newFile))
                    {
                        newFile = ctx.findReplacementFile(file);
                        if (newFile == null)
                        {
                            // A null reply means the user gave up.
                            throw new OperationCanceledException(Messages.getString("UrlHelper.NotFound") + file); //$NON-NLS-1$
                        }
                    }
                    // Remembering the choice keyed by the original file spares later calls for the
                    // same file from prompting.
                    remappedFiles.put(file, newFile);
                    url = new SubxURL(newFile.toURI());
                }
            }
        }
        return url;
    }

    /**
     * Gets the base of the URL - protocol, host, (if present) port, and path. Does not require that the protocol is an http(s) protocol (but
     * it does require the URL to be at least minimally normalizable
     * 
     * @param originalUrl
     *     the URL to get the base of
     * 
     * @return the base URL
     * 
     */
    public static String getUrlBase(URL originalUrl)
    {
        try
        {
            // Normalizing again keeps the base consistent, however the caller formed the URL.
            URL url = SubxURL.normalizeURL(originalUrl.toExternalForm());
            StringBuilder builder = new StringBuilder();
            builder.append(url.getProtocol());
            builder.append("://"); //$NON-NLS-1$
            builder.append(url.getHost());
            if (url.getPort() != -1)
            {
                builder.append(":").append(url.getPort()); //$NON-NLS-1$
            }
            if (url.getPath() != null)
            {
                builder.append(url.getPath());
            }
            return builder.toString();
        }
        catch (MalformedURLException e)
        {
            // A URL that cannot be normalized becomes an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets a relative path for a file URL in a configuration. Uses the directory of the file provided by the context as the source
     * directory.
     *
     * @param url
     *     the url to set the relative path for
     * @param config
     *     the configuration to add the relative path to
     * @param inContext
     *     a context to adapt
     * @param relativePathKey
     *     the key to which to add the relative path
     */
    public static void setRelativePath(SubxURL url, XTwoDimensionalDataSourceConfiguration config, Object inContext, String relativePathKey)
    {
        // Nothing is written for non-file URLs, when the context cannot be adapted to IHasFile, or
        // when it has no file.
        if (url != null && url.isFile())
        {
            IHasFile fileProvider = AdaptableUtilities.getInterface(inContext, IHasFile.class);
            if (fileProvider != null)
            {
                File file = url.asFile();
                File modelFile = fileProvider.getFile();
                if (modelFile != null)
                {
                    // The path is relative to the directory holding the model file, not to the
                    // file itself.
                    String relativeFile = FileUtils.getRelativePath(modelFile.getParentFile(), file);
                    config.put(relativePathKey, relativeFile);
                }
            }

        }
    }
}
