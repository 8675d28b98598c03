/*
 * Holds one HTTP outcome as a status code, reason phrase and response text, where the text may
 * already be reduced to the message taken from a JSON error body.
 */
package com.sytalin.publisher.core.iapi;

/**
 * Simple POJO to contain relevant information from an HTTPMethod.
 */
public class Result {

    int status;
    String statusLine;
    String responseText;

    public Result(final int status, final String statusLine, final String responseText) {
        this.status = status;
        this.statusLine = statusLine;
        this.responseText = responseText;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStatusLine() {
        return this.statusLine;
    }

    public String getResponseText() {
        return this.responseText;
    }

}
