/*
 * Base UI for gadget canvas objects that paints the model with its registered renderer and
 * repaints when the model changes. setModel moves a property listener from the old model to the
 * new one. That listener handles changes of the value property, changes of the location and
 * changes of any other property differently.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QGadget;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.iapi.CanvasRendererManager;
import com.dornelix.canvas.ui.iapi.ComponentRenderUI;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;

import java.awt.Graphics2D;

import javax.swing.SwingUtilities;

public abstract class GadgetCanvasObjectUI extends ComponentRenderUI {
	private IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.Listener() {
		@Override
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			// A value change posts a non-significant ValueChange whose lambda repaints whenever it
			// receives a non-null value.
			if(property == QHasValue.value) {
				new ValueChange<QValue>((QValue)oldValue, (QValue)newValue, (value) -> {
					if(value != null) {
						repaint();
					}
				}) {
					@Override
					public boolean isSignificant() {
						return false;
					}
				}.post();
			} else if(property != IHasLocation.location) {
				// Location changes cause no repaint here; any other property repaints after the
				// change, from a later event-thread task that first checks the model is still set.
				new InsignificantAfterChange() {
					@Override
					public void after() {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if(getModel() != null) {
									repaint();
								}
							}
						});
					}
				}.post();
			}
		};
	};
	
	public GadgetCanvasObjectUI() {
	}
	
	@Override
	public void setModel(XCanvasObject canvasObject) {
		if(getModel() != null) {
			getModel().removeListener(listener);
		}
		super.setModel(canvasObject);
		if(getModel() != null) {
			getModel().addListener(listener);
		}
	}
	
	@Override
	public QGadget getModel() {
		return (QGadget)super.getModel();
	}
	
	/**
	 * Draws the gadget with the renderer registered for its model, the same drawing that printing
	 * and export use.
	 */
	@Override
	protected void paintSelf(Graphics2D g) {
		// Nothing is drawn when the model has no renderer; each paint passes a new empty property
		// store.
		ICanvasObjectRenderer renderer = CanvasRendererManager.getInstance().getRenderer(getModel());
		if(renderer != null) {
			renderer.render(g, getModel(), XAnonymousPropertyStore.cFactory.create());
		}
	}
}
