/*
 * Presentation canvas: a filtered view with no members of its own.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ScriptVisible(
        doc = "The currently selected view if it is a presentation canvas, or null otherwise."
)
public interface Presentation extends FilteredView
{

}
