/*
 * Declares the server operations on published models: locking, unlocking, and reading a URL either
 * as text or through a caller-supplied stream converter. HttpPublisherHelper implements them over
 * HTTP.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.InputStream;
import java.util.function.Function;

public interface IPublisherHelper {

    boolean lockModel(String url, long modelId, IAuthInfoContext authContext);
    void unlockModel(String url, long modelId, IAuthInfoContext authContext);
    <T> T getResult(String url, IAuthInfoContext authContext, Function<InputStream, T> function);
    String getResultText(String url, IAuthInfoContext authContext);

}
