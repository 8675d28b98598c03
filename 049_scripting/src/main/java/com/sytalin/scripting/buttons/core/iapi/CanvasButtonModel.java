/*
 * Models a canvas button whose only state of its own is an optional scripted action, kept in step
 * with the document's script manager. setAction posts an undoable value change, then tells
 * property listeners and script-referent listeners. _setAction moves nameListener from the old
 * action to the new one, so renaming the action is re-sent as a change of the "action" property.
 * XML reading sets the action directly; a legacy "script" string is held in the XMLContext from
 * willReadXML until didReadXML and only then turned into an action.
 */
package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public class CanvasButtonModel extends ComponentModelCanvasObject implements IXMLReadNotify, QInternalScriptManager.IScriptReferent, QCanvasButton
{
    /**
     * Shared by every button: 82x28 on OS X and 80x24 elsewhere, applied once in the constructor.
     */
    private static SubxDimension sDefaultSize = Platform.isOSX() ? new SubxDimension(82.0,28.0) : new SubxDimension(80.0,24.0);

    /**
     * Null until an action is set or read from XML, and any caller here may leave it null.
     */
    private QScriptedAction _action;

    public CanvasButtonModel()
    {
        setObjectSize(sDefaultSize);
    }

    @Override
    public QScriptedAction getAction()
    {
        return _action;
    }

    /**
     * Reacts only to the name property; other property changes of the action are ignored. The
     * re-sent change passes the same action as old and new value, so listeners refresh the name
     * without seeing a different action.
     */
    private QScript.Listener nameListener = new QScript.ListenerAdapter()
    {
        public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object, XProperty<? super T,V> property, V oldValue, V newValue)
        {
            if (property == IHasName.name)
            {
                for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
                {
                    listener.propertyDidChange(CanvasButtonModel.this, action, _action, _action);
                }
            }
        }
    };

    /**
     * Needs the button on a canvas whose environment is a QCanvasEnvironment, or the cast fails.
     * An action that no library holds gets a name the manager accepts, is added to the document
     * and is then hidden from the menu. The button is registered as a referent on every call,
     * whether or not the action was already in a library.
     */
    public void registerWithScriptManager()
    {
        QModelDocument doc = ((QCanvasEnvironment) getCanvas().getCanvasEnvironment()).getModelDocument();
        QInternalScriptManager manager = QInternalScriptManager.cFactory.get(doc);
        if (manager.getLibraryForScript(_action) == null)
        {
            _action.setName(StringUtilities.nextLegalName(_action.getName(), false, manager));
            QInternalScriptManager.Utilities.addScript(_action, doc);
            QScriptLibrary library = manager.getLibraryForScript(_action);
            // The library is looked up again because addScript picks it; this line assumes
            // addScript put the action in one.
            library.setActionIsInMenu(_action, false);
        }
        manager.registerScriptReferent(this);
    }

    /**
     * oldAction is captured before post, since the value change may replace _action. The posted
     * change sets its value through _setAction, so each value it sets also moves the name
     * listener. Property listeners are told first, then script-referent listeners.
     */
    @Override
    public void setAction(final QScriptedAction newAction)
    {
        final QScriptedAction oldAction = _action;
        new ValueChange<QScriptedAction>(oldAction, newAction)
        {
            protected void set(QScriptedAction value)
            {
                _setAction(value);
            }
        }.post();
        for (IPropertyObject.Mutable.Listener change : getListenerArray(IPropertyObject.Mutable.Listener.class))
        {
            change.propertyDidChange(this, action, oldAction, newAction);
        }
        for (QInternalScriptManager.IScriptReferent.Listener listener : getListenerArray(QInternalScriptManager.IScriptReferent.Listener.class))
        {
            listener.scriptChanged(this, oldAction, newAction);
        }
    }

    /**
     * Detaches from the old action before replacing it, so renaming a discarded action no longer
     * reaches this button. Either value may be null. It sends no notices, which is why XML reading
     * uses it directly.
     */
    private void _setAction(QScriptedAction value)
    {
        if (_action != null)
        {
            _action.removeListener(nameListener);
        }
        _action = value;
        if (_action != null)
        {
            _action.addListener(nameListener);
        }
    }

    public boolean canSetBackgroundColor()
    {
        return false;
    }

    public XLinePoint getObjectAnchor(SubxPoint pDrawingPoint, XLine pLine)
    {
        return null;
    }

    private static final XMLTag cScriptTag = XMLObjectTag.createGlobalObjectTag("action", QScriptedAction.class);

    // Legacy tag: a plain script string read from it is turned into an action once reading is done.
    private static final XMLTag cOldScriptTag = new XMLStringTag("script").deprecate();

    /**
     * The legacy tag stays in the list so files that carry a plain "script" element can still be
     * read.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cScriptTag);
        tags.add(cOldScriptTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == cScriptTag)
        {
            return _action;
        }
        else
        {
            return super.getXMLTagValue(tag);
        }
    }

    /**
     * The legacy string is not applied here but swapped into the "button-script" slot. If a file
     * holds both tags, didReadXML runs last and the action built from the string replaces the one
     * read through cScriptTag.
     */
    @Override
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == cScriptTag)
        {
            _setAction((QScriptedAction) value);
        }
        else if (tag == cOldScriptTag)
        {
            XMLContext.getCurrentContext().swap("button-script", value);
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }

    /**
     * Pushes null so that a button without the legacy tag pops null in didReadXML; each push here
     * must be matched by that pop.
     */
    public void willReadXML()
    {
        XMLContext.getCurrentContext().push("button-script", null);
    }

    /**
     * A legacy string becomes a new action with a localized placeholder name and the string as its
     * perform body. It is not added to any library here; registerWithScriptManager does that.
     */
    public void didReadXML()
    {
        String script = (String) XMLContext.getCurrentContext().pop("button-script");
        if (script != null)
        {
            _setAction(QScriptedAction.cFactory.create(Messages.getString("CanvasButtonModel_MissingName"), script));
        }
    }

    @Override
    public String getViewName()
    {
        // Needs the button to be on a canvas.
        return getCanvas().getName();
    }

    @Override
    public QScriptedAction getScript()
    {
        return _action;
    }

    /**
     * Deleting the action's script removes the button from its parent.
     */
    @Override
    public void scriptDeleted()
    {
        getParent().removeCanvasObject(this);
    }

    @Override
    public String getGenericName()
    {
        return Messages.getString("CanvasButtonModel_GenericName");
    }

    /**
     * After the base deactivation, script-referent listeners learn that this button is gone.
     */
    @Override
    public void deactivate()
    {
        super.deactivate();
        for (QInternalScriptManager.IScriptReferent.Listener listener : getListenerArray(QInternalScriptManager.IScriptReferent.Listener.class))
        {
            listener.referentRemoved(this);
        }
    }
}
