package com.sytalin.engine.internal;

import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.iapi.change.UndoManager;

/**
 * Model undo manager.  This special case of UndoManager
 * is used to control the editing of some types of objects until
 * the calculation engine has stabilized (so the model characteristics
 * can't change again because calculation has finished.)  Instead
 * of allowing undo immediately, this mechanism disables the undo until
 * the model has stabilized or the wait times out.
 *
 */
public class ModelUndoManager extends UndoManager {
	
	private QInternalModel model;
	private boolean paused = false;
	private String  pauseReason = null;
	
	public ModelUndoManager ( QInternalModel model ){
		this.model = model;
	}
	
	/**
	 * Listeners are told of both pausing and unpausing so anything showing canUndo or canRedo
	 * refreshes.
	 */
	private void pause(){
		this.paused = true;
		for ( XUndoManager.Listener l : this.getListenerArray(XUndoManager.Listener.class))
			l.undoStateChanged(this);
	}
	
	private void unpause(){
		this.paused = false;
		this.pauseReason = null;
		for ( XUndoManager.Listener l : this.getListenerArray(XUndoManager.Listener.class))
			l.undoStateChanged(this);
	}

	@Override
	public boolean canUndo() {
		return !this.paused && super.canUndo();
	}

	@Override
	public boolean canRedo() {
		return !this.paused && super.canRedo();
	}

	@Override
	public String getUndoName() {
		// While paused with a reason, the reason replaces the action name so it is shown in place
		// of the undo label; a pause with a null reason keeps the normal name.
		return this.paused && this.pauseReason != null ? this.pauseReason : super.getUndoName();
	}

	@Override
	public String getRedoName() {
		return this.paused && this.pauseReason != null ? this.pauseReason : super.getRedoName();
	}
	
	/**
	 * Pause the undo mechanism until the model has stabilized.
	 * @param pauseReason - The reason for the pause (ie: "Adding Category Values").
	 */
	public void pauseUndoUntilStabilized(String pauseReason){
		
		// allow override of the pause reason on an already paused undo
		this.pauseReason = pauseReason;
		
		// Only the first call pauses and starts a wait; calls while already paused just replace
		// the reason. Both callbacks unpause, so undo returns once the model stabilizes or after
		// at most 8000 ms.
		if (!this.paused){

			// pause all undo on the model
			this.pause();

			// wait for the model to stabilize and then unpause the undo
			this.model.waitForModelStabilization(
					this::unpause,
					this::unpause,
					8000l,
					false); // set the max wait time here
		}
	}
}
