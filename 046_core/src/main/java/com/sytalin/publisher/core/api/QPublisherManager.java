/*
 * Gives access to the publisher model manager and keeps older login entry points. Each of those
 * entry points forwards to the QPublisherLoginManager instance, so both interfaces reach the same
 * login manager.
 */
package com.sytalin.publisher.core.api;

import com.sytalin.publisher.core.iapi.PublisherModelManager;

import java.util.Optional;

public interface QPublisherManager {

    /**
     * Returns PublisherModelManager's model manager, so that class must implement this interface.
     */
    static QPublisherManager getPublishManager () {
        return PublisherModelManager.getModelManager();
    }

    void publisherPreferenceChanged ();

    /**
     * @deprecated - use {@link QPublisherLoginManager#getInstance()} instead
     */
    @Deprecated
    default Optional<String> login (String username, String password, boolean save) {
        return QPublisherLoginManager.getInstance().login(username, password, save);
    }

    /**
     * @see #login(String, String, boolean)
     * @deprecated - use {@link QPublisherLoginManager#getInstance()} instead
     */
    @Deprecated
    default Optional<String> loginWithOAuth() {
        return QPublisherLoginManager.getInstance().loginWithOAuth();
    }

    /**
     * @deprecated - use {@link QPublisherLoginManager#getInstance()} instead 
     */
    @Deprecated
    default boolean isLoggedIn () {
        return QPublisherLoginManager.getInstance().isLoggedIn();
    }

    /**
     * Unlike the other login delegates this one carries no deprecation, though it forwards to the
     * login manager in the same way.
     */
    default UserInfo getLoggedInUser() {
        return QPublisherLoginManager.getInstance().getLoggedInUser();
    }

    /**
     * @deprecated - use {@link QPublisherLoginManager#getInstance()} instead
     */
    @Deprecated
    default void logout () {
        QPublisherLoginManager.getInstance().logout();
    }
}
