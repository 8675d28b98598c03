package com.sytalin.ui.internal.dependency;

import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.ui.internal.Images;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Utility class that simply contains a couple constants that are helpful to dependency inspector components.
 */
public class DependencyRenderUtilities {
	
	/**
	 * Each color is read from the UIManager defaults once, when the class is initialized, so the
	 * "DI.*" keys must be installed before this class is first used.
	 */
	public static final Color STANDARD_BORDER_COLOR = UIUtilities.getColorFromUIManager("DI.standardNodeBorder");
	public static final Color STANDARD_BACKGROUND_COLOR = UIUtilities.getColorFromUIManager("DI.standardNodeBackground");
	
	public static final Color SELECTED_BORDER_COLOR = UIUtilities.getColorFromUIManager("DI.selectedNodeBorder");
	public static final Color SELECTED_BACKGROUND_COLOR = UIUtilities.getColorFromUIManager("DI.selectedNodeBackground");
	
	public static final Color TARGET_BORDER_COLOR = UIUtilities.getColorFromUIManager("DI.targetNodeBorder");
	public static final Color TARGET_BACKGROUND_COLOR = UIUtilities.getColorFromUIManager("DI.targetNodeBackground");
	
	public static final Color CONNECTOR_COLOR = UIUtilities.getColorFromUIManager("DI.connectorColor");
	public static final Color PATH_COLOR = UIUtilities.getColorFromUIManager("DI.pathColor");

	public static final Color FONT_COLOR = UIUtilities.getColorFromUIManager("DI.fontColor");

	public static final Color SELECTABLE_FORMULA_HOVER = UIUtilities.getColorFromUIManager("DI.selectableFormulaHover");
	public static final Color UNSELECTABLE_FORMULA_HOVER = UIUtilities.getColorFromUIManager("DI.unselectableFormulaHover");
	
	public static final Icon NAVIGATION_LEFT_BUTTON = Images.instance().getIcon("icons/DI_NavLeft.png");
	public static final Icon NAVIGATION_RIGHT_BUTTON = Images.instance().getIcon("icons/DI_NavRight.png");
	
	public static final Icon RETARGET_BUTTON = Images.instance().getIcon("icons/DI_RetargetButton.png");
	public static final Icon RETARGET_BUTTON_HOVER = Images.instance().getIcon("icons/DI_RetargetButton_hover.png");
	
	public static final Icon CIRCULAR_REFERENCE_INDICATOR = Images.instance().getIcon("icons/DI_CR_Indicator.png");
	
	/**
	 * Utility method to compute the fill color (ie background color) of a dependency node based on a variety of parameters.
	 * 
	 * @param selected - dependency node is selected.
	 * @param targeted - dependency node is targeted.
	 * @param inputCellAsBackground - indicates whether the input cell background color is used for the dependency node.
	 */
	public static Color getFillColor(boolean selected, boolean targeted, boolean inputCellAsBackground) {
		// Targeted wins over selected, and selected wins over the input-cell background, so a node
		// that is both targeted and selected gets the target fill.
		if (targeted) {
			return TARGET_BACKGROUND_COLOR;
		} else if (selected) {
			return SELECTED_BACKGROUND_COLOR;
		} else if (inputCellAsBackground) {
			// This is looked up on every call, so a change to the input cell preference shows on
			// the next paint.
			return InputCellPreferences.getPreferences().getBackgroundColor();
		}

		return STANDARD_BACKGROUND_COLOR;
	}

	/**
	 * Utility method to compute the border color (ie border color) of a dependency node based on a variety of parameters.
	 * 
	 * @param selected - dependency node is selected.
	 * @param targeted - dependency node is targeted.
	 */
	public static Color getBorderColor(boolean selected, boolean targeted) {
		// Uses the same precedence as getFillColor; keep the two orders in step so a node's border
		// and fill come from the same state.
		if (targeted) {
			return TARGET_BORDER_COLOR;
		}
		
		if (selected) {
			return SELECTED_BORDER_COLOR;
		}

		return STANDARD_BORDER_COLOR;
	}

	public static Color getFormulaHoverColor(boolean selectable) {
		return selectable ? SELECTABLE_FORMULA_HOVER : UNSELECTABLE_FORMULA_HOVER;
	}
}
