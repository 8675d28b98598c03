/*
 * Stores the sizes of the script frame and the script editor in a Preferences node held by the
 * superclass, and keeps them in four int fields. readPreferences loads the fields and falls back
 * to defaults for keys that are absent. Each setter updates its own pair of fields, writes all
 * four back and flushes the node. Getters build a new Dimension from the fields, so they show the
 * last value read or set.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.core.api.QScriptPreferences;
import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.iapi.SoftException;

import java.awt.Dimension;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ScriptPreferences extends AbstractPreferences implements QScriptPreferences
{

    private static String sScriptFrameWidthKey = "scriptFrameWidth";
    private static String sScriptFrameHeightKey = "scriptFrameHeight";
    private static String sScriptEditorWidthKey = "scriptEditorWidth";
    private static String sScriptEditorHeightKey = "scriptEditorHeight";

    private int scriptFrameWidth;
    private int scriptFrameHeight;
    private int scriptEditorWidth;
    private int scriptEditorHeight;

    public ScriptPreferences(Preferences prefs)
    {
	super(prefs);
    }

    protected void readPreferences()
    {
	this.scriptFrameWidth = prefs.getInt(sScriptFrameWidthKey, 450);
	this.scriptFrameHeight = prefs.getInt(sScriptFrameHeightKey, 400);
	// When nothing is stored, the editor size reads as 0 x 0, unlike the frame's 450 x 400
	// default.
	this.scriptEditorWidth = prefs.getInt(sScriptEditorWidthKey, 0);
	this.scriptEditorHeight = prefs.getInt(sScriptEditorHeightKey, 0);
    }

    protected void writePreferences()
    {
	prefs.putInt(sScriptFrameWidthKey, this.scriptFrameWidth);
	prefs.putInt(sScriptFrameHeightKey, this.scriptFrameHeight);
	prefs.putInt(sScriptEditorWidthKey, this.scriptEditorWidth);
	prefs.putInt(sScriptEditorHeightKey, this.scriptEditorHeight);
    }

    public Dimension getScriptFrameSize()
    {
	return new Dimension(this.scriptFrameWidth, this.scriptFrameHeight);
    }

    public void setScriptFrameSize(Dimension size)
    {
	// A null size throws before any field changes.
	this.scriptFrameWidth = size.width;
	this.scriptFrameHeight = size.height;
	// All four keys are rewritten, so the editor size is saved again from its fields as well.
	writePreferences();
	try
	{
	    // Flushing pushes the values to the backing store at once. A failure goes to
	    // SoftException.raise rather than out as a checked exception, and the fields stay updated
	    // either way.
	    prefs.flush();
	} catch (BackingStoreException e)
	{
	    SoftException.raise(e);
	}
    }

    public Dimension getScriptEditorSize()
    {
	return new Dimension(this.scriptEditorWidth, this.scriptEditorHeight);
    }

    public void setScriptEditorSize(Dimension size)
    {
	this.scriptEditorWidth = size.width;
	this.scriptEditorHeight = size.height;
	writePreferences();
	try
	{
	    prefs.flush();
	} catch (BackingStoreException e)
	{
	    SoftException.raise(e);
	}
    }

}
