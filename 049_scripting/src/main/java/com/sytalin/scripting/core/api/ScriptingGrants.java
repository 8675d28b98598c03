/*
 * Holds the grant that covers scripts, made a child of the engine's structure grant.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;

/**
 * Constants for the grants defined by the scripting library
 *
 */
public class ScriptingGrants
{
    /**
     * The cast gives the raw ParentGrantFactory its QModel type; the label is localized.
     */
    public static final IParentGrantFactory<QModel> cScripts = (IParentGrantFactory) new ParentGrantFactory(SytalinEngineGrants.cStructure,
            "scripts", Messages.getString("ScriptingGrants_ScriptPermissionLabel"));
}
