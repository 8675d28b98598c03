/*
 * Name property for script objects, bridged to the single-name interface. Scripts can call
 * canSetName before setName.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.scripting.core.api.ScriptVisible;

public interface Named extends IHasName.Single
{
    @ScriptVisible( doc = "The name of this object." )
    String getName();

    void setName( String name );

    @ScriptVisible( doc = "True if this object's name can be set." )
    boolean canSetName();
}
