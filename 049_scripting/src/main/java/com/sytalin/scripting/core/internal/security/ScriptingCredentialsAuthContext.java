/*
 * Answers authentication requests from the credentials stored in the model, without prompting
 * anyone. getAuthenticationInfo looks the URL up in the model's credentials manager and builds an
 * AuthInfo from the stored username and password, throwing at once if nothing is stored.
 * shouldRetry always returns false and isPreemptive returns true, so credentials are sent up front
 * and a rejected login is not retried.
 */
package com.sytalin.scripting.core.internal.security;

import com.sytalin.engine.api.QModel;
import com.sytalin.scripting.core.api.Credentials;
import com.sytalin.scripting.core.api.QScriptingCredentialsManager;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.text.MessageFormat;

/**
 * Auth context which uses the Scripting Credentials manager
 */
public class ScriptingCredentialsAuthContext implements IAuthInfoContext {
    private QScriptingCredentialsManager manager;

    public ScriptingCredentialsAuthContext(QModel model) {
        manager = QScriptingCredentialsManager.getCredentialsManager(model);
    }

    @Override
    public AuthInfo getAuthenticationInfo(String cUrl, AuthInfo authInfo) {
        Credentials creds = manager.getCredentials(cUrl);

        if (creds != null)
            return new AuthInfo(creds.getUsername(), new String(creds.getPassword()), false);

        // The checked AuthenticationException is wrapped because the method declares none, so
        // callers get a RuntimeException whose cause names the URL.
        throw new RuntimeException(new AuthenticationException(MessageFormat.format(Messages.getString(
                "ScriptingCredentialsAuthContext.MissingCredentialsMsg"), cUrl)));
    }

    @Override
    public boolean shouldRetry(String url, String message) throws OperationCanceledException {
        return false;
    }

    @Override
    public void onSuccess(String cUrl, AuthInfo info) {
        // no-op
    }

    @Override
    public boolean isPreemptive() {
        return true;
    }
}
