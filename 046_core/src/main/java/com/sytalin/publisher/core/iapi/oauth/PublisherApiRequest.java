/*
 * Carries the outcome of one OAuth-backed request, either a return value or a PublishException,
 * that a token callback sets while another thread polls isDone. Every accessor is synchronized for
 * that reason. Subclasses supply perform and the server base URL, which handleError also uses to
 * pick the realm whose tokens are cleared.
 */
package com.sytalin.publisher.core.iapi.oauth;

import com.sytalin.publisher.core.iapi.PublishException;
import com.dornelix.oauth.sdk.api.AuthorizationException;
import com.dornelix.oauth.sdk.api.ServiceAPIRequest;

import java.text.MessageFormat;

/**
 * Server API request adapted for Publisher.
 * 
 * @param <T> the type of the result
 */
public abstract class PublisherApiRequest<T> implements ServiceAPIRequest {

    T returnValue;
    PublishException exception;

    public synchronized void setReturnValue( final T v ) {
        this.returnValue = v;
    }

    @Override
    public void handleError( final Exception e ) {
        if( e instanceof AuthorizationException ) {
        	// clear tokens for realm so next login
        	// will actually dispatch to server and
        	// get a new token
            PublisherOAuthUtil.storage.clearTokens( PublisherOAuthUtil.getRealm(getBaseUrl()) );
            // The server's message is placed into a localized template, and a new
            // AuthorizationException is kept as the cause so callers can still recognize an
            // authorization failure.
            final String msg = MessageFormat.format( Messages.getString("PublisherOAuthUtil.AuthorizationFailedMsg"), //$NON-NLS-1$
                    e.getMessage() );
            setException( new PublishException( new AuthorizationException(msg) ) );
        }
        else {
            setException( new PublishException( e ) );
        }
    }

    public synchronized void setException( final PublishException e ) {
        this.exception = e;
    }
    
    public synchronized T getReturnValue() {
        return returnValue;
    }

    public synchronized PublishException getException() {
        return exception;
    }

    @Override
    public synchronized boolean isDone() {
        // Either a result or an error completes the request, and executeApiRequest stops polling
        // as soon as this returns true.
        return exception != null || returnValue != null;
    }

    @Override
    public synchronized void cancel() {
        // Cancel acts as the timeout: it records an error only if nothing has arrived yet, so a
        // timer that fires after completion leaves the finished outcome untouched.
        if( !isDone() ) {
            setException( new PublishException( Messages.getString( "PublisherOAuthUtil.TimeOutMsg" ) ) ); //$NON-NLS-1$
        }
    }

    public abstract String getBaseUrl();
}
