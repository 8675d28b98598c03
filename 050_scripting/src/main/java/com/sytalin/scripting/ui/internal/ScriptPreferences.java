/*
 * Keeps the script window's frame size and editor size as four integers in the user preferences
 * from PreferencesProvider, shared through one instance that the nested factory creates lazily.
 * readPreferences fills the fields from stored values or defaults. Each size setter copies the new
 * dimension into its two fields, writes all four values back and flushes the store, so a single
 * change is saved at once. The group lists no preference keys, so its values are reached only
 * through these getters and setters.
 */
package com.sytalin.scripting.ui.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.SoftException;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;

/**
 * Preferences settings for Sytalin-specific UI settings for scripting
 */
public class ScriptPreferences extends AbstractPreferencesGroup {
	public static final Factory cFactory = new Factory();
	private static ScriptPreferences sInstance;

	
	/**
	 * getInstance builds the shared instance on its first call, bound to the user preferences
	 * returned at that moment, and returns that same object on every later call.
	 */
	public static class Factory{
    	public ScriptPreferences getInstance(){
    	    if(sInstance == null){
    	    	sInstance = new ScriptPreferences(PreferencesProvider.instance().getUserPreferences());
    	    }
	    	return sInstance;
    	}
	}
	
	/**
	 * Keys under which the four sizes are stored; changing them would leave previously saved sizes
	 * unread.
	 */
	private static String sScriptFrameWidthKey 					="scriptFrameWidth";
	private static String sScriptFrameHeightKey 				="scriptFrameHeight";
	private static String sScriptEditorWidthKey					="scriptEditorWidth";
	private static String sScriptEditorHeightKey 				="scriptEditorHeight";

	
	private int scriptFrameWidth;
	private int scriptFrameHeight;
	private int scriptEditorWidth;
	private int scriptEditorHeight;

	public ScriptPreferences(IPreferences preferences) {
		super("Script UI Preferences", preferences);
	}


	/**
	 * Missing keys fall back to 450 by 400 for the frame and 0 by 0 for the editor, so a fresh
	 * profile yields a 450x400 frame.
	 */
	protected void readPreferences(){
		this.scriptFrameWidth = prefs.getInt(sScriptFrameWidthKey, 450);
		this.scriptFrameHeight = prefs.getInt(sScriptFrameHeightKey, 400);
		this.scriptEditorWidth = prefs.getInt(sScriptEditorWidthKey, 0);
		this.scriptEditorHeight = prefs.getInt(sScriptEditorHeightKey, 0);
	}
	
	/**
	 * All four fields are written, not just the pair that changed, so the other pair's current
	 * field values are stored as well.
	 */
	protected void writePreferences(){
		prefs.putInt(sScriptFrameWidthKey, this.scriptFrameWidth);
		prefs.putInt(sScriptFrameHeightKey, this.scriptFrameHeight);
		prefs.putInt(sScriptEditorWidthKey, this.scriptEditorWidth);
		prefs.putInt(sScriptEditorHeightKey, this.scriptEditorHeight);
	}

	/**
	 * A new Dimension is built on each call, so a caller changing it does not touch the stored
	 * fields.
	 */
	public Dimension getScriptFrameSize(){
		return new Dimension(scriptFrameWidth,scriptFrameHeight);
	}
	
	public void setScriptFrameSize(Dimension d){
		scriptFrameWidth = d.width;
		scriptFrameHeight = d.height;
		writePreferences();
		// The flush makes the change durable immediately; a failing backing store is reported
		// through SoftException.raise instead of being thrown, and the fields keep the new values.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			SoftException.raise(this.getClass(), e);
		}
	}

	public Dimension getScriptEditorSize(){
		return new Dimension(scriptEditorWidth,scriptEditorHeight);
	}

	public void setScriptEditorSize(Dimension d){
		scriptEditorWidth = d.width;
		scriptEditorHeight = d.height;
		writePreferences();
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			SoftException.raise(this.getClass(), e);
		}
	}
	
	@Override
	public List<PreferenceKey> getKeys() {
		return Collections.emptyList();
	}
}
