package com.dornelix.general.ui.iapi.widgets;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** This contains style settings used by some default renderers */
public class Settings {
	/** The Y shim between fields */
	public static final int cShimFieldY = 5;
	
	/** The gap between left/right panel border and content */
	public static final int cBorderGap = 5;
	
	/** The space between the bottom of the tabbed panels and the button below them */
	public static final int cTabbedPaneBottomGap = 7;
	
	/** The space between adjacent buttons */
	public static final int cStandardButtonGap = 6;
		
	/** The content border */
	public static Border cContentPanelBorder = BorderFactory.createEmptyBorder(cStandardButtonGap, cBorderGap, cBorderGap, cBorderGap);
	
	/** Content center border */
	public static Border cCenterPanelBorder = BorderFactory.createEmptyBorder(cStandardButtonGap, cBorderGap, cBorderGap*3, cBorderGap);
	
	public static final int cShimWidgetX = 10; 
	public static final int cShimLabelX = 4; 
	public static final int cShimLabelY = 1;
	public static final int cTextFieldHeight = 20;
	public static final int cToolBarComboHeight = 18;
	public static final int cButtonListCellHeight = 54;
	public static final int cStandardButtonWidth = 72;
							
	/* Please use the 'Standard Button Size' listed above */
	public static final Dimension cStockButtonSize = new Dimension(70, 22);

	/**
	 * One cached border per shim size from 0 to 9; larger sizes return null and a negative size
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final Border controlBorderArr[] = new Border[10]; 
	public static Border getControlBorder() {
		return getControlBorder(0);
	}
	public static Border getControlBorder(int shimSize) {
		if(shimSize >= controlBorderArr.length) return null;
		if(controlBorderArr[shimSize] == null) {
			// Read from the look and feel on first use and then cached, so a later look-and-feel
			// change is not picked up.
			Border border = UIManager.getBorder("TextField.border");
			if(shimSize > 0)
				border = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, shimSize, 0, 0));
			controlBorderArr[shimSize] = border;
		}
		return controlBorderArr[shimSize];
	}
	
	private static Font controlFont = null;
	public static Font getControlFont() {
		// Looked up again on each call for as long as UIManager returns null.
		if(controlFont == null) {
			controlFont = UIManager.getFont("TextField.font");		
		}
		return controlFont;
	}
	
}
