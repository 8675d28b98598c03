/*
 * Declares the script-facing operations that every view shares: reaching the model that owns it,
 * checking whether it can be deleted, deleting it, and resolving a selection from a string.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

/**
 * Common methods for all views.
 */
public interface View extends ViewOrFolder, HasFont, HasForeground, HasBackground {
    @ScriptVisible (doc="The model that owns this view.")
    public Model getModel();
    
    @ScriptVisible (doc="True if this view can be deleted.")
    public boolean canDelete();
    
    @ScriptVisible (doc="Deletes this view.")
    public void delete();
    
    /**
     * The result is typed as Object, so callers must check its runtime type before using it.
     */
    @ScriptVisible (args = "selectionString", doc="Returns the selection defined by 'selectionString'.")
    public Object getSelection(String selectionString);
}
