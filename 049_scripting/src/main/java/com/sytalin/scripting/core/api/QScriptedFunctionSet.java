/*
 * Defines a script whose text yields a list of QFunction objects; its Factory builds
 * ScriptedFunctionSet objects.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.engine.iapi.formula.QFunction;
import com.sytalin.scripting.core.internal.ScriptedFunctionSet;

import java.util.List;

/**
 * The interface for script sets containing functions.
 *
 */
public interface QScriptedFunctionSet extends QScript
{
    Factory cFactory = new Factory();

    String cDefaultNameRoot = Messages.getString("QScriptedFunctionSet_DefaultNameRoot");

    List<? extends QFunction> getFunctions();

    /**
     * Factory class for script function sets.
     *
     */
    static class Factory
    {
        /**
         * Static, unlike the action factory's methods, so it can be called through the class
         * without cFactory.
         */
        public static QScriptedFunctionSet create(String name, String performScript)
        {
            return new ScriptedFunctionSet(name, performScript);
        }
    }
}
