/*
 * Stores the script window's frame size and editor size as preferences. Factory hands out one
 * lazily built instance backed by the user preferences, or builds a fresh ScriptPreferences over
 * any given node.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.scripting.core.internal.ScriptPreferences;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * Preferences associated with the script window and related items.
 * 
 *
 */
public interface QScriptPreferences extends IPreferences
{
    Factory cFactory = new Factory();

    Dimension getScriptFrameSize();

    void setScriptFrameSize(Dimension value);

    Dimension getScriptEditorSize();

    void setScriptEditorSize(Dimension value);

    public static class Factory extends IPreferences.Factory
    {
        /**
         * Held per Factory object; since cFactory is the shared factory, callers going through it
         * share one instance.
         */
        private QScriptPreferences sInstance;

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        public synchronized QScriptPreferences getInstance()
        {
            if (sInstance == null)
            {
                sInstance = create(SubxPreferences.instance().getUserPreferences());
            }

            return sInstance;
        }

        /**
         * Builds a new object on each call and does not cache it.
         */
        @Override
        public QScriptPreferences create(Preferences preferences)
        {
            return new ScriptPreferences(preferences);
        }
    }
}
