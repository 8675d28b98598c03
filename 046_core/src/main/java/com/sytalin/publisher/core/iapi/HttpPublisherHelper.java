/*
 * Performs the HTTP calls to the publisher server that lock, unlock and fetch models. Each call
 * opens a fresh client through PublisherUtil and closes it when done. Server and I/O failures
 * become a boolean, a PublishException or a ModelAccessException, depending on the call.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.function.Function;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.slf4j.Logger;

public class HttpPublisherHelper implements IPublisherHelper {

    private static final String ACCEPT_HEADER = "Accept";
    private static final Logger logger = StaticLoggerFactory.getLogger(HttpPublisherHelper.class);

    @Override
    public boolean lockModel(String url, long modelId, IAuthInfoContext authContext) {
        // try-with-resources closes the client on each call, so an IOException from closing
        // reaches the same handler as one from the request.
        try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
            HttpPost method = new HttpPost(url);
            method.addHeader(ACCEPT_HEADER, "text/plain");
            Result result = PublisherUtil.executeMethod(client, method, authContext);
            // Success needs both status 200 and a body exactly equal to SUCCESS; any other reply,
            // including 200 with a different body, returns false.
            if (result.status == HttpStatus.SC_OK && "SUCCESS".equals(result.responseText)) {
                logger.info("Locked model {}", modelId);
                return true;
            } else {
                logger.warn("Failed to lock model {} due to {}", modelId, result.responseText);
                return false;
            }
        } catch (IOException e) {
            logger.error("Failed to lock model {} due to {}", modelId, e.getMessage(), e);
            return false;
        }

    }

    @Override
    public void unlockModel(String url, long modelId, IAuthInfoContext authContext) {
        try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
            HttpDelete method = new HttpDelete(url);
            method.addHeader(ACCEPT_HEADER, ContentType.APPLICATION_JSON.toString());
            Result result = PublisherUtil.executeMethod(client, method, null, authContext, 3, false);
            // Any status above 204 counts as a failure: 200 and 204 pass, while 404 or 500 throw
            // with the server's reply appended to the localised message.
            if (result.status > HttpStatus.SC_NO_CONTENT) {
                throw new PublishException(Messages.getString("PublisherModelManager_UnlockFailed") + result.responseText);
            }
        } catch (RuntimeException e) {
            // A PublishException from a bad status is logged here and rethrown unchanged.
            // IOExceptions go to the next clause and are wrapped without being logged.
            logger.warn("Failed to unlock model {} due to {}", modelId, e.getMessage(), e);
            throw e;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T getResult(String url, IAuthInfoContext authContext, Function<InputStream, T> function) {
        try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
            final HttpGet method = new HttpGet(url);
            return PublisherUtil.executeGetMethod(client, method, authContext, function);
        } catch (IOException e) {
            // The IOException's message and cause are not kept; callers see only the localised
            // download-failure text.
            throw new PublishException(Messages.getString("PublisherModelManager_DownloadFailed"));
        }
    }

    @Override
    public String getResultText(String url, IAuthInfoContext authContext) {
        try (CloseableHttpClient client = PublisherUtil.createClient(url)) {
            HttpGet method = new HttpGet(url);
            method.addHeader(ACCEPT_HEADER, ContentType.APPLICATION_JSON.toString());

            Result result = PublisherUtil.executeMethod(client, method, authContext);
            // Maps non-200 replies to failure types: 404 becomes MODEL_GONE and 403 becomes
            // ACCESS_REVOKED, both as ModelAccessException, and any other status becomes a plain
            // PublishException carrying the response body.
            if (result.status != HttpStatus.SC_OK) {
                if (result.status == HttpStatus.SC_NOT_FOUND) {
                    throw new ModelAccessException(Messages.getString("PublisherModelManager.ModelDeleted"),
                        ModelAccessException.Reason.MODEL_GONE);
                } else if (result.status == HttpStatus.SC_FORBIDDEN) {
                    throw new ModelAccessException(Messages.getString("PublisherModelManager.ModelAccessRevoked"),
                        ModelAccessException.Reason.ACCESS_REVOKED);
                } else {
                    throw new PublishException(result.responseText);
                }
            }
            // Only a 200 reply reaches this return.
            return result.responseText;
        } catch (IOException e1) {
            throw new PublishException(
                MessageFormat.format(Messages.getString("PublisherModelManager.HttpClientErrorMsg"), e1.getMessage()));
        }
    }
}
