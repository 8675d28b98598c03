/*
 * Script-facing view of one chart value axis: a name and index that cannot be set, and range
 * settings that hold either a number or the marker "Auto".
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;
import com.dornelix.scripting.core.iapi.types.ReadOnlyProperty;

public interface ChartAxis extends Named {

    @ReadOnlyProperty
    @Override
    @ScriptVisible(doc = "The name of this axis (\"Left 1\", \"Left 2\", ... \"Right 1\", ....)")
    String getName();

    /**
     * Left axes take indexes 0 to 4 and right axes 5 to 9, so "Left 2" is 1 and "Right 1" is 5.
     */
    @ScriptVisible(doc = "The number of this axis (\"Left 1\" is at index 0, \"Right 5\" at index 9)")
    int getIndex();

    /**
     * Typed as Object because the value is either a double or the string "Auto"; the setter takes
     * Object to match.
     */
    @ScriptVisible(doc = "The lower bound of this axis' range (a double), or \"Auto\" if no minimum has been set and it is being calculated automatically")
    Object getMinimum();

    void setMinimum(Object minimum);

    @ScriptVisible(doc = "The upper bound of this axis' range (a double), or \"Auto\" if no maximum has been set and it is being calculated automatically")
    Object getMaximum();

    void setMaximum(Object maximum);

    @ScriptVisible(doc = "The zero-line of this axis (a double), or \"Auto\" if no origin has been set and it is being calculated automatically")
    Object getOrigin();

    void setOrigin(Object origin);
}
