/*
 * Selection of formulae that is itself a java.util.List of them, so scripts can index and iterate
 * it. The styling and text calls act on the selection as a whole.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

public interface FormulaSelection extends List<Formula>, HasFont, HasBackground, HasForeground
{
    @ScriptVisible( doc = "The matrix to which the selected formulae belong." )
    Matrix getMatrix();

    @ScriptVisible(
            doc = "When getting, returns the text of the first formula in the selection. When setting, sets the text " +
                  "of all formulae in this selection to that of the given formula."
    )
    String getText();

    void setText( String text );
}
