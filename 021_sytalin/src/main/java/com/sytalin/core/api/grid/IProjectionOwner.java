package com.sytalin.core.api.grid;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QEnvironment;

import java.util.Locale;

/**
 *  Interface to those objects that own a projection.
 */
public interface IProjectionOwner extends QEnvironment.Owner
{

    /**
     * Owners also serve as QEnvironment.Owner, so the environment is reachable from either
     * interface.
     */
    QEnvironment getEnvironment();
    Locale getLocale();
    QModelDocument getModelDocument();
}
