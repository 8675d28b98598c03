/*
 * Produces CustomComponentCanvasObjectUI instances and recognises them through created and
 * getProducedType.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;

/**
 * Factory for custom component canvas object UIs.
 *
 */
public class CustomViewCanvasObjectUIFactory implements ICanvasObjectUIFactory<CustomComponentCanvasObjectUI> {
    /**
     * {@inheritDoc}
     */
	public CustomComponentCanvasObjectUI createUIFor(XCanvasObject object) {
		// Only QCustomComponentCanvasObject models get a UI; any other object yields null, not an
		// exception.
		if (object instanceof QCustomComponentCanvasObject)
			return create();
		return null;
	}
    /**
     * {@inheritDoc}
     */
	public CustomComponentCanvasObjectUI create() {
		return new CustomComponentCanvasObjectUI();
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean created(Object object) {
		return object instanceof CustomComponentCanvasObjectUI;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getLabel() {
		// This factory supplies no label.
		return null;
	}
	public Class<CustomComponentCanvasObjectUI> getProducedType() {
		return CustomComponentCanvasObjectUI.class;
	}
}
