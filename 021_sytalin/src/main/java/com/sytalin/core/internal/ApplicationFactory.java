/*
 * Singleton factory, registered under a display name, that pairs the
 * QInternalModelDocumentApplication interface with the ModelDocumentApplication class.
 */
package com.sytalin.core.internal;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.dornelix.general.core.iapi.factory.SingletonFactory;

public class ApplicationFactory extends SingletonFactory<QInternalModelDocumentApplication>
{
    public ApplicationFactory()
    {
        super("Application Instance Factory", ModelDocumentApplication.class, QInternalModelDocumentApplication.class);
    }
}
