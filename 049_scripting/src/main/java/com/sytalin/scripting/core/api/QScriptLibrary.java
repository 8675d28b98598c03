/*
 * Defines a named, XML-storable, ordered group of scripts (actions and function sets), with a menu
 * flag for each action and an optional URL link. It also checks names as a NameLegalizer.
 * Listeners get a will/did pair with the index around each add and remove, plus notices about menu
 * visibility and about script text and name changes.
 */
package com.sytalin.scripting.core.api;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.util.List;

/**
 * Interface for a group of scripted actions and environment changes bundled together as an entity
 *
 */
public interface QScriptLibrary extends IHasName.SingleMutable, IXMLable, StringUtilities.NameLegalizer, Cloneable
{
    /**
     * Localized root used when a new library needs a default name.
     */
    String cDefaultNameRoot = Messages.getString("QScriptLibrary_DefaultNameRoot");

    void addScript(QScript script);

    void addScript(QScript script, int index);

    void removeScript(QScript script);

    List<? extends QScript> getScripts();

    List<? extends QScriptedAction> getMenuVisibleActions();

    List<? extends QScriptedAction> getAllActions();

    List<? extends QScriptedFunctionSet> getAllFunctionSets();

    boolean isActionInMenu(QScriptedAction action);

    /**
     * CanvasButtonModel passes false here right after adding a button's action, so that action is
     * kept out of the menu.
     */
    void setActionIsInMenu(QScriptedAction action, boolean actionInMenu);

    QScriptLibrary clone();

    /**
     * The URL the library is kept in step with, or null when it is not linked.
     */
    String getLinkedURL();

    boolean isLinkedToURL();

    void unlinkFromURL();

    /**
     * The will/did pairs carry the index where the script is added or from which it is removed, so
     * a listener can act before and after the list changes.
     */
    interface Listener extends IPropertyObject.Mutable.Listener
    {
        void scriptWillAdd(QScriptLibrary sender, QScript script, int index);
        void scriptDidAdd(QScriptLibrary sender, QScript script, int index);
        void scriptWillRemove(QScriptLibrary sender, QScript script, int index);
        void scriptDidRemove(QScriptLibrary sender, QScript script, int index);
        void menuVisibilityUpdated(QScriptLibrary sender);
        void scriptValueChanged(QScriptLibrary sender, QScript script);
        void scriptNameChanged(QScriptLibrary sender, QScript script);
    }

    /**
     * Every callback is empty, so a subclass overrides only the ones it needs.
     */
    class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements Listener
    {
        @Override
        public void scriptDidAdd(QScriptLibrary sender, QScript script, int index)
        {
        }

        @Override
        public void scriptWillAdd(QScriptLibrary sender, QScript script, int index)
        {
        }

        @Override
        public void scriptWillRemove(QScriptLibrary sender, QScript script, int index)
        {
        }

        @Override
        public void scriptDidRemove(QScriptLibrary sender, QScript script, int index)
        {
        }

        @Override
        public void menuVisibilityUpdated(QScriptLibrary sender)
        {
        }

        @Override
        public void scriptValueChanged(QScriptLibrary sender, QScript script)
        {
        }

        @Override
        public void scriptNameChanged(QScriptLibrary sender, QScript script)
        {
        }
    }
}
