/*
 * Wraps a classic HTTP response so callers can ask whether its status is a redirect: only 301, 302
 * and 307 count, so statuses such as 303 or 308 are handled as ordinary responses.
 */
package com.sytalin.publisher.core.iapi;

import java.util.Objects;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpStatus;

public class ResponseWrapper {
    
    private final ClassicHttpResponse wrapped;
    
    public ResponseWrapper(final ClassicHttpResponse wrapped) {
        this.wrapped = Objects.requireNonNull(wrapped);
    }
    
    public boolean isRedirect() {
        final int status = wrapped.getCode();
        return (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY
                || status == HttpStatus.SC_TEMPORARY_REDIRECT);
    }

}
