/*
 * Names a secure token store for Publisher OAuth tokens by passing a fixed store name and storage
 * path to the superclass.
 */
package com.sytalin.publisher.core.iapi.oauth;

import com.dornelix.oauth.sdk.iapi.SecureTokenStorage;

/***
 * Secure storage for tokens in Publisher.
 */
public class ModelerTokenStorage extends SecureTokenStorage {

    private final static String PATH = "com.sytalin.publisher";

    public ModelerTokenStorage() {
        super("PublishOAuth", PATH);
    }
}
