/*
 * Values of an object, read as a list or as a single value. Both setters take Object, so scripts
 * can pass one value or many without typed conversion.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

public interface HasValues
{
    @ScriptVisible( doc = "The list of values this object contains." )
    List<Object> getValues();

    void setValues( Object values );

    @ScriptVisible( doc = "When getting, returns the first value this object contains. When setting, sets all values " +
                          "in this object to the one given." )
    Object getValue();

    void setValue( Object value );
}
