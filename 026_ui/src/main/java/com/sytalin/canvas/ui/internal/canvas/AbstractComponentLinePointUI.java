/*
 * Base for UI objects that follow a component line point model: it registers itself as the point's
 * listener, turns activation and deactivation into undoable wire and unwire steps, and calls
 * update when the location changes. The client is set either by the constructor that takes it or
 * later by wire(objectUI, client); the no-argument constructor leaves it null until then.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.dornelix.canvas.core.iapi.AbstractCanvasObjectLinePoint;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.iapi.change.InsignificantChange;

public abstract class AbstractComponentLinePointUI implements IComponentLinePointUI, AbstractCanvasObjectLinePoint.Listener {
	protected AbstractComponentLinePoint client;
	
	protected AbstractComponentLinePointUI() {
		// createListeners runs from the constructor before subclass field initializers, so
		// overrides cannot rely on subclass fields.
		createListeners();
	}
	
	/**
	  Creates a line point UI binding it to the specified client line point object model.
	  	
	  @param client The line point model whose UI will be created.
	*/
	protected AbstractComponentLinePointUI(AbstractComponentLinePoint client) {
		createListeners();
		this.client = client;
		this.client.addListener(this);
	}
	
	protected abstract void createListeners();
	
	@Override
	public void wire(XCanvasObjectUI objectUI, IComponentLinePoint client) {
		this.client = (AbstractComponentLinePoint)client;
		this.client.addListener(this);
	}
	
	@Override
	public void didActivate(AbstractCanvasObjectLinePoint sender) {
		// Posting the wiring as an insignificant change lets undo reverse it and redo repeat it.
		new InsignificantChange() {
			@Override
			public void redo() {
				wire();
			}

			@Override
			public void undo() {
				unwire();
			}
		}.post();
	}
	
	@Override
	public void willDeactivate(AbstractCanvasObjectLinePoint sender) {
		new InsignificantChange() {
			@Override
			public void redo() {
				unwire();
			}

			@Override
			public void undo() {
				wire();
			}
		}.post();
	}
	
	@Override
	public void locationUpdated(AbstractCanvasObjectLinePoint sender) {
		update();
	}
	
	protected abstract void wire();
	
	@Override
	public AbstractComponentLinePointUI clone() {
		try {
			// The shallow copy shares the client and gets its own listeners, but it is not added
			// to the client's listeners here.
			AbstractComponentLinePointUI clone = (AbstractComponentLinePointUI)super.clone();
			clone.createListeners();
			return clone;
		} catch(CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}
}
