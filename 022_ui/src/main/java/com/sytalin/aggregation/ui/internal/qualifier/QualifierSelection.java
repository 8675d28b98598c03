/*
 * Wraps one qualifier term from a QualifierPane so it can become the pane context's current
 * selection. Interface lookups try the selection itself first and then the term, so callers can
 * reach the term's capabilities through it. Of the edit actions only delete does anything, handing
 * the term back to the pane; copy, cut, paste and select-all report unavailable and do nothing.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.util.Set;

public class QualifierSelection 
        implements ISelection, ICanCopyPaste, ICanSelect
{
    protected XQualifierTerm term;
    protected QualifierPane pane;

    public QualifierSelection(QualifierPane pane, XQualifierTerm term) {
        this.term = term;
        this.pane = pane;
    }

    /**
     * A null term counts as empty, which turns off delete.
     */
    public boolean isEmpty() {
        if (term == null)
            return true;

        return false;
    }

    public void makeCurrent() {
        pane.getContext().setCurrentSelection(this);
    }

    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> ifaces = AdaptableUtilities.defaultGetAllInterfaces(this);
        // The set from the default lookup is extended in place with the term's interfaces.
        ifaces.addAll(AdaptableUtilities.getAllInterfaces(term));
        return ifaces;
    }

    public <T> T getInterface(Class<T> clazz) {
        T value = AdaptableUtilities.defaultGetInterface(this, clazz);
        if (value == null)
            value = AdaptableUtilities.getInterface(term, clazz);
        return value;
    }
    
    public boolean canCopy()      { return false; }
    public boolean canCut()       { return false; }
    public void copy()            {}
    public void cut()             {}
    public boolean canDelete()    { return !isEmpty(); }
    public void delete()          { pane.delete(term); }
    public boolean canPaste()     { return false; }
    public void paste()           {}
    public boolean canSelectAll() { return false; }
    public void selectAll()       {}
    public boolean canSelectNone(){ return true; }
    public void selectNone()      {}
    
    public XQualifierTerm getTerm() { return term; }
	public String getDescription() {
		return "";
	}
}
