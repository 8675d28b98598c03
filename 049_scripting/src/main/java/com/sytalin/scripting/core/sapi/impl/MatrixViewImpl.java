/*
 * Wraps a matrix view for scripts. The constructor casts the view to the internal type, both
 * projection getters return that view's projection, and selection strings are resolved against it
 * by the inherited getSelection. Equality and hash depend only on the wrapped view and the exact
 * runtime class, so a MatrixImpl never equals a MatrixViewImpl over the same view.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.scripting.core.sapi.MatrixView;

public class MatrixViewImpl extends ProjectedViewImpl implements MatrixView
{
    protected final QInternalMatrixView view;

    public MatrixViewImpl(QMatrixView view)
    {
        // A view that is not a QInternalMatrixView fails here with ClassCastException.
        this.view = (QInternalMatrixView)view;
    }

    @Override
    public QInternalProjection getProjection() {
        return view.getProjection();
    }

    @Override
    public QInternalFullProjection getFullProjection() {
        return view.getProjection();
    }

    public QMatrixView getView() {
        return view;
    }

    public Object getSelection(String selectionString)
        throws InvalidSelectionException
    {
        return getSelection(getProjection(), selectionString);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((view == null) ? 0 : view.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        MatrixViewImpl other = (MatrixViewImpl) obj;
        if (view == null) {
            if (other.view != null) return false;
        } else if (!view.equals(other.view)) return false;
        return true;
    }

}
