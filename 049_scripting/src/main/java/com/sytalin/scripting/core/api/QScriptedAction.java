/*
 * Defines an action script with a perform body and an enablement body, both run against an
 * IAdaptable environment. Its Factory builds ScriptedAction objects.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.scripting.core.internal.ScriptedAction;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * An action in a script library.
 *
 */
public interface QScriptedAction extends QScript, IXMLable
{
    Factory cFactory = new Factory();

    String cDefaultNameRoot = Messages.getString("QScriptedAction_DefaultNameRoot");

    /**
     * Default enablement body: the action is always enabled; hasUserEnablementScript reports
     * whether the enablement body differs from this.
     */
    String cDefaultEnablementString = "return true;";

    boolean isEnabled(IAdaptable environment);

    void perform(IAdaptable environment);

    /**
     * Unlike perform, this one declares Exception, so failures reach the caller.
     */
    void performAndThrow(IAdaptable environment) throws Exception;

    String getPerformScript();

    String getEnablementScript();

    /**
     * True when the enablement body is other than the default one.
     */
    boolean hasUserEnablementScript();

    void setScriptBodies(String perform, String enablement) throws ScriptFormatException;

    QScriptedAction clone();

    /**
     * Factory class for script actions.
     *
     */
    class Factory extends GenericFactory<QScriptedAction>
    {
        /**
         * Private, so cFactory is the only factory; it hands ScriptedAction.class to
         * GenericFactory.
         */
        private Factory()
        {
            super(ScriptedAction.class);
        }

        /**
         * Passes null for both bodies to the three-argument constructor.
         */
        public QScriptedAction create(String name)
        {
            return create(name, null, null);
        }

        /**
         * Takes a different constructor that receives no enablement body; CanvasButtonModel uses
         * it for legacy button scripts.
         */
        public QScriptedAction create(String name, String performScript)
        {
            return new ScriptedAction(name, performScript);
        }

        public QScriptedAction create(String name, String performScript, String enablementScript)
        {
            return new ScriptedAction(name, performScript, enablementScript);
        }

    }
}
