/*
 * Presents one script as a document view whose name follows the script's name. A single listener
 * reacts to changes of the name property by copying the script's current name into the view.
 * _setModelDocument moves that listener from the old document's library to the new one and
 * registers it on the script. Once a document is set, getFullName prefixes names with the name of
 * the library that holds the script.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.view.AbstractDocumentView;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.AbstractScript;
import com.sytalin.scripting.core.iapi.QScriptView;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public class ScriptView extends AbstractDocumentView implements QScriptView
{

    protected AbstractScript script;

    /**
     * The listener is registered on both the library and the script, so renaming either one runs
     * setName again with the script's name.
     */
    protected IPropertyObject.Mutable.Listener nameListener = new IPropertyObject.Mutable.Listener()
    {
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
        {
            if (property == IHasName.name)
            {
                ScriptView.this.setName(ScriptView.this.script.getName());
            }
        }
    };

    public ScriptView(QScript script)
    {
        // Any QScript passed in must be an AbstractScript, or this cast throws.
        this.script = (AbstractScript) script;
        setName(script.getName());
    }

    public AbstractScript getScript()
    {
        return script;
    }

    protected String getFullName(String name)
    {
        if (getModelDocument() == null) return name;
        // For example, library "Lib" and name "Foo" give "Lib - Foo".
        return ScriptManager.get(getModelDocument()).getLibraryForScript(this.script).getName() + " - " + name;
    }

    public String getDescription()
    {
        return Messages.getString("ScriptView_Description"); //$NON-NLS-1$
    }

    public String getNamePrefix()
    {
        return "Script"; //$NON-NLS-1$
    }

    public String getIconType()
    {
        return script instanceof QScriptedAction ? "action" : "function"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void _setModelDocument(QModelDocument newDocument)
    {
        // This must run before the superclass replaces document, because the library is found
        // through the old document.
        if (document != null) ScriptManager.get(document).getLibraryForScript(this.script).removeListener(nameListener);
        super._setModelDocument(newDocument);
        // Clearing the document removes only the script's listener here, since the library's
        // listener was already removed above.
        if (document == null) this.script.removeListener(nameListener);
        else
        {
            ScriptManager.get(document).getLibraryForScript(this.script).addListener(nameListener);
            this.script.addListener(nameListener);
        }
    }

}
