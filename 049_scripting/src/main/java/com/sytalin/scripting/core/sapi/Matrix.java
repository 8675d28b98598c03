/*
 * A matrix as a script object: a matrix view that also owns its formulae and categories. It can
 * refresh its DataLink and toggle whether formulae are displayed.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ScriptVisible(
        doc = "The currently active matrix, or null if the current view is not a matrix.  If " +
              "you have a matrix view selected and would like the matrix associated with it, " +
              "use matrixView.matrix"
)
public interface Matrix extends MatrixView
{
    @ScriptVisible( doc = "The list of all formulae in this matrix." )
    SCreateList<Formula> getFormulae();

    @ScriptVisible( doc = "The list of all categories in this matrix." )
    CategoryCreateList getCategories();

    /**
     * Scripts can check this before calling updateDataLink.
     */
    @ScriptVisible( doc = "True if this matrix can update its DataLink." )
    boolean canUpdateDataLink();

    @ScriptVisible( doc = "Updates the DataLink using the current DataLink configuration for this matrix." )
    void updateDataLink();

	@ScriptVisible(doc="True if this matrix is currently displaying its formulae")
	boolean isShowFormulae();

	/**
	 * Write side of the showFormulae property read by isShowFormulae.
	 */
	void setShowFormulae(boolean trueOrFalse);
}
