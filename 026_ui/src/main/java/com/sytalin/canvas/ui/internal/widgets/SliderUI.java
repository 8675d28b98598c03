/*
 * Canvas wrapper that creates a SliderComponent and ties its wire and unwire calls to the
 * wrapper's lifecycle, passing its model as the QSlider.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QSlider;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;

import javax.swing.JComponent;

public class SliderUI extends ComponentWrapperUI {

	protected JComponent createComponent() {
		return new SliderComponent(this);
	}

	@Override
	protected void unwireComponent() {
		getSliderComponent().unwire();
	}

	@Override
	protected void wireComponent() {
		getSliderComponent().wire(getSlider());
	}

	public QSlider getSlider() {
		// The cast assumes the model is a QSlider.
		return (QSlider)super.getModel();
	}

	private SliderComponent getSliderComponent() {
		return (SliderComponent)getTargetComponent();
	}

}
