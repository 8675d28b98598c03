/*
 * Boolean collapsed state, read through the getter and written through the setter.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasCollapsed
{
    @ScriptVisible( doc = "True if this object is collapsed." )
    boolean isCollapsed();

    void setCollapsed( boolean collapsed );
}
