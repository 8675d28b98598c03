/*
 * Declares the publisher's login contract: credential or OAuth login, login state, the current
 * user and logout. getInstance hands out PublisherLoginManager's instance.
 */
package com.sytalin.publisher.core.api;

import com.sytalin.publisher.core.iapi.PublisherLoginManager;

import java.util.Optional;

/**
 * Controls the login state of the publisher.
 */
public interface QPublisherLoginManager {

    static QPublisherLoginManager getInstance () {
        return PublisherLoginManager.getInstance();
    }

    Optional<String> login (String username, String password, boolean save);
    Optional<String> loginWithOAuth();
    boolean isLoggedIn ();
    UserInfo getLoggedInUser();
    void logout();
}
