/*
 * Keeps two settings in a java.util.prefs node, the undo stack depth and whether to check errors
 * on load, through the read and write hooks of AbstractPreferences. commit also tells the
 * application when the undo depth has changed since the last commit.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.iapi.change.UndoManager;

import java.util.prefs.Preferences;

public class SytalinPreferences extends AbstractPreferences {
	
	public SytalinPreferences(Preferences prefs) {
		super(prefs);
	}
	
	@Override
	protected void readPreferences(){
		undoStackDepth = UndoManager.getUndoLimitPreference(prefs);
		// Falls back to true when the key is absent.
		checkErrors = prefs.getBoolean(cCheckErrors, true);
	}
	
	@Override
	protected void writePreferences(){
		UndoManager.setUndoLimitPreference(prefs, undoStackDepth);
		prefs.putBoolean(cCheckErrors, checkErrors);
	}
	
	@Override
	public void commit(){
		super.commit();
		// The application is notified after super.commit, and the flag is then cleared so that one
		// change triggers one notification.
		if (undoStackChanged){
			com.sytalin.ui.internal.Application.instance().undoStackLimitChanged();
		}
		undoStackChanged = false;
	}

	// ===========================================================================
	// Undo
	// ===========================================================================
	
	private int undoStackDepth;
	private boolean undoStackChanged = false;
	
	public int getUndoStackDepth() { return undoStackDepth; }
	public void setUndoStackDepth(final int depth){
		// Setting the same depth leaves the flag unchanged; readPreferences assigns the field
		// directly, so loading never sets the flag.
		if (undoStackDepth != depth){
			undoStackDepth = depth;
			undoStackChanged = true;
		}
	}
	
	// ===========================================================================
	// Check On Load
	// ===========================================================================

	private static final String cCheckErrors = "CheckErrorsOnLoad";
	private boolean checkErrors;
	
	public boolean isCheckOnLoad() {
		return checkErrors;
	}
	public void setCheckOnLoad(boolean value) {
		checkErrors = value;
	}
	
}
