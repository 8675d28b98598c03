package com.sytalin.publisher.core.iapi;

/**
 * An enumeration for server compatibility states.  They indicate whether a server's version
 * is equal to, newer or older than the client.
 */
public enum ServerCompatibilityState {
    COMPATIBLE,            // same version
    NEWER_SERVER_VERSION,  // server version is newer than the client
    OLDER_SERVER_VERSION;  // server version is older than the client
}
