/*
 * A JSlider that always uses SubxSliderUI in place of the look-and-feel's slider UI.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.plaf.SubxSliderUI;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.plaf.SliderUI;

public class Slider extends JSlider {
	
	
	// =============================================================================================
	// Constructors
	// =============================================================================================	
	
	public Slider() {	
	}
	public Slider(BoundedRangeModel brm) {
		super(brm);
	}

	
	// =============================================================================================
	// JSLider Override
	// =============================================================================================	
	
    @Override
    public void updateUI() {     
        // JSlider's constructor calls updateUI, so the custom UI is in place from construction and
        // is put back after each look-and-feel change. updateLabelUIs then refreshes the label
        // components.
        setUI((SliderUI)SubxSliderUI.createUI(this));
		updateLabelUIs();       
    }
}
