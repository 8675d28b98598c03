/*
 * Script handle on one matrix formula, styled like cells, with readable error and warning state
 * and editable text.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Formula extends HasFont, HasBackground, HasForeground
{
    @ScriptVisible( doc = "The current error message for this formula, or null if there is no error." )
    String getErrorMessage();

    @ScriptVisible( doc = "The current warning message for this formula, or null if there is no warning." )
    String getWarningMessage();

    @ScriptVisible( doc = "The text of the formula." )
    String getText();

    /**
     * Unannotated setter that forms the writable side of the text property with getText.
     */
    void setText( String text );
}
