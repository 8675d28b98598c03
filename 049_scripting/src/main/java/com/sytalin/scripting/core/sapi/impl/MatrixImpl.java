/*
 * Exposes a modeling matrix to scripts on top of the generic matrix-view wrapper. Formula and
 * category lists are handed out as lists that go back to the underlying matrix or projection when
 * used. getSelection adds a case-insensitive "formula::" prefix that takes one 1-based formula
 * number or a range, and passes any other string to the parent. Data-link refresh goes through the
 * data-link manager, and formula visibility is stored as the view's inverse hidden flag.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datalink.core.iapi.DataLinkManager;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.scripting.core.sapi.CategoryCreateList;
import com.sytalin.scripting.core.sapi.Formula;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.SCreateList;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatrixImpl extends MatrixViewImpl implements Matrix
{
    public MatrixImpl(QModelingMatrixView documentView) {
        super(documentView);
    }

    @Override
    public QModelingMatrixView getView() {
        return (QModelingMatrixView)super.getView();
    }

    public QInternalMatrix _getMatrix() {
        return view.getProjection().getMatrix();
    }

    public SCreateList<Formula> getFormulae() {
        // Each get, size and create call fetches the matrix again through _getMatrix(), so the
        // list shows formulae added or removed after it was returned; create sets the new
        // formula's text from content.toString(), so a null content throws NullPointerException.
        return new AbstractSCreateList<Formula>()
        {
            @Override
            public Formula get(int index)
            {
                return new FormulaImpl(MatrixImpl.this, (QInternalFormula)_getMatrix().getFormulae().get(index));
            }

            @Override
            public int size()
            {
                return _getMatrix().getFormulae().size();
            }

            @Override
            public Formula create(Object content)
            {
                QInternalFormula f = _getMatrix().createFormula();
                f.setStringRepresentation(content.toString());
                return new FormulaImpl(MatrixImpl.this, f);
            }
        };
    }

    public CategoryCreateList getCategories() {
        return new CategoryCreateListImpl(getProjection());
    }

    /**
     * Accepts an empty string, one number, or number-hyphen-number: "3", "2-5" and "" match, while
     * "-5" and "2-" do not; a number too large for int still matches and is caught by the parse
     * below.
     */
    private static final Pattern cFormulaRangePattern =
        Pattern.compile("(?:(?:[0-9]+-)?[0-9]+)?"); //$NON-NLS-1$

    @Override
    public Object getSelection(String selectionString)
        throws InvalidSelectionException
    {
        if(selectionString.toLowerCase().startsWith("formula::")) //$NON-NLS-1$
        {
            String sub = selectionString.substring("formula::".length()); //$NON-NLS-1$

            Matcher rangeMatcher = cFormulaRangePattern.matcher(sub);

            if(!rangeMatcher.matches())
                throw new InvalidSelectionException(
                        Printf.format(Messages.getString("MatrixImpl_SelectionHasInvalidFormulaRange"), //$NON-NLS-1$
                                      selectionString));

            // Parse the string.  Figure out the range, if there is one.
            int index = sub.indexOf('-');

            int from = 0;
            // Bounds are kept zero-based: each number the user gives is reduced by one, and max is
            // the last valid index, or -1 when the matrix has no formulae; an empty range keeps
            // from 0 and to max, which selects every formula.
            int max = getProjection().getMatrix().getFormulae().size() - 1;
            int to = max;

            String fromString = sub; // used only when there is no range

            if(index >= 0)
            {
                String toString = sub.substring(index+1);

                if(toString.length() > 0)
                    try
                    {
                        // An integer that overflows int makes the method return null instead of
                        // throwing InvalidSelectionException.
                        to = Integer.parseInt(sub.substring(index+1)) - 1;
                    }
                    catch(NumberFormatException e)
                    {
                        return null;
                    }

                fromString = sub.substring(0, index);
            }

            if(fromString.length() > 0)
            {
                try
                {
                    from = Integer.parseInt(fromString) - 1;
                }
                catch(NumberFormatException e)
                {
                    return null;
                }
            }

            // when there is no range, just one formula
            if(index < 0 && sub.length() > 0)
                to = from;

            // check range
            boolean indexOutOfBounds = false;
            int offendingIndex = 0;
            // from is checked before to, so only from is reported when both are out. With 4
            // formulae (max 3), "2-5" gives from 1 and to 4, and the message reports 5 against 4.
            if(from < 0 || from > max)
            {
                indexOutOfBounds = true;
                offendingIndex = from;
            }
            else if(to < 0 || to > max)
            {
                indexOutOfBounds = true;
                offendingIndex = to;
            }
            if(indexOutOfBounds)
            {
                throw new InvalidSelectionException(
                        Printf.format(Messages.getString("MatrixImpl_FormulaIndexOutOfBounds"), //$NON-NLS-1$
                                      Integer.valueOf(offendingIndex + 1), Integer.valueOf(max + 1)));
            }

            // Only reached when both bounds are valid; "4-2" gives from 3 and to 1 and is rejected
            // here.
            if(to < from)
                throw new InvalidSelectionException(
                        Messages.getString("MatrixImpl_FormulaSelectionLowerBoundExceedsUpper")); //$NON-NLS-1$

            // A single number such as "3", or a range like "2-2", gives one FormulaImpl rather
            // than a one-item selection.
            if(to == from)
                return new FormulaImpl(this, (QInternalFormula)_getMatrix().getFormulae().get(to));

            return new FormulaSelectionImpl(this, from, to);
        }
        else
            return super.getSelection(selectionString);
    }


    public boolean canUpdateDataLink()
    {
        return DataLinkManager.instance().canUpdateDataLink(_getMatrix());
    }

    public void updateDataLink()
    {
        if (canUpdateDataLink())
        {
            try
            {
                // The link is processed with this code's privileges, using the current thread's
                // auth context and the document from getModel(). Checked exceptions arrive wrapped
                // in PrivilegedActionException: runtime ones are rethrown unchanged and the rest
                // are wrapped, so callers only ever see unchecked exceptions. When
                // canUpdateDataLink is false, nothing happens.
                AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()
                {
                    public Void run()
                            throws Exception
                    {
                        DataLinkManager.instance().getLinkFor(_getMatrix()).process(
                            XInternalThreadContext.cInstance.getContextObject(IAuthInfoContext.class),
                            getModel().getDocument());
                        return null;
                    }
                });
            }
            catch (PrivilegedActionException pae)
            {
                Exception e = pae.getException();
                if (e instanceof RuntimeException)
                    throw (RuntimeException) e;
                throw new RuntimeException(e);
            }
        }
    }

    public boolean isShowFormulae()
    {
        return !getView().getAreFormulaeHidden();
    }

    public void setShowFormulae(boolean show)
    {
        getView().setFormulaeHidden(!show);
    }
}
