/*
 * Supplies UI colors and a named color palette. Each getter reads its color once from UIManager or
 * a toolkit desktop property and substitutes a fixed color when none is set. The result is kept in
 * a static field, so later look-and-feel or desktop changes are not picked up. The light and
 * pressed variants come from other getters through ColorUtilities.fadeColor, so they follow
 * whichever base color was cached first. The palette list and the name array are parallel: the
 * color at index i is named by cColorNameArr at the same index, and the names are read from
 * Messages at class load.
 */
package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

/**
 * Every member is static; the class holds no per-instance state.
 */
public class SubxColors {
	
	/**
	 * This is a completely transparent color for the purpose of having a transparent background
	 * for backdrops.
	 */
	
	public static final Color cTransparent = new Color(1,1,1,0);
	
	/**
	 * This is the default grey color for the menu bar.
	 */
	
	private static Color menuBarBackground = null;
	
	public static Color getMenuBarBackground() {
		// A null field means the lookup has not run yet; once set, it is never cleared.
		if (menuBarBackground == null) {
			menuBarBackground = UIManager.getColor("MenuBar.background");
			if (menuBarBackground == null) {
				// This is the default menu bar background color for the Theme.
				menuBarBackground = new Color(236,233,216);
			}
		}
		return menuBarBackground;
	}
	
	static Color menuBarLightBackground = null;
	
	public static Color getMenuBarLightBackground() {
		if (menuBarLightBackground == null) {
			Color c = getMenuBarBackground();
			if (c == null) {
				c = Color.blue;
			}
			// Derived from the cached menu bar color with a 0.85 factor, then cached itself.
			menuBarLightBackground = ColorUtilities.fadeColor(c, 0.85f);
		}
		return menuBarLightBackground;
		
	}
	
	private static Color desktopBackground = null;
	
	public static Color getDesktopBackground() {
		if (desktopBackground == null) {
			// The cast expects the desktop property, when present, to be a Color; an absent
			// property leaves null and triggers the gray fallback.
			desktopBackground = (Color)Toolkit.getDefaultToolkit()
					.getDesktopProperty("win.mdi.backgroundColor");
			if (desktopBackground == null) {
				desktopBackground =  new Color(128,128,128);
			}
		}
		return desktopBackground;
	}
	
	private static Color armedMenuItemBorder = null;
	
	public static Color getArmedMenuItemBorder() {
		if (armedMenuItemBorder == null) {
			// Same pattern as the desktop background: the desktop property first, then a fixed
			// color.
			armedMenuItemBorder = (Color)Toolkit.getDefaultToolkit()
					.getDesktopProperty("win.item.highlightColor");
			if (armedMenuItemBorder == null) {
				armedMenuItemBorder = new Color(49,106,197);
			}
		}
		return armedMenuItemBorder;
	}
	
	private static Color armedMenuItemBackground = null;
	
	public static Color getArmedMenuItemBackground() {
		if (armedMenuItemBackground == null) {
			// Built from getArmedMenuItemBorder with a 0.25 factor, so first use also triggers
			// that lookup.
			Color c = ColorUtilities.fadeColor(getArmedMenuItemBorder(), 0.25f);

			armedMenuItemBackground = c;
		}
		return armedMenuItemBackground;
	}
	
	private static Color toolBarButtonPressedFillColor = null;
	
	public static Color getToolBarButtonPressedFillColor() {
		if (toolBarButtonPressedFillColor == null) {
			// Uses the same base color as the armed menu item background, with a 0.4 factor.
			Color c = ColorUtilities.fadeColor(getArmedMenuItemBorder(), .4f);
			toolBarButtonPressedFillColor = c;
		}
		return toolBarButtonPressedFillColor;
	}
	// /////////////////////////////////////////////
	// palette colors; cColorNameArr holds the matching names
	////////////////////////////////////////////
	public static List<Color>cColorPalette=Arrays.asList(
			new Color(0x000000), //cBlack
			new Color(0x666666), //cCharcoal
			new Color(0x993300), //cBrown
			new Color(0x333300), //cDarkGreen
			new Color(0x003300), //cBlueGreen
			new Color(0x003366), //cDullBlue
			new Color(0x000080), //cDarkBlue
			new Color(0x333399), //cFreshBlue
			new Color(0x808080), //cDarkGray
			new Color(0x800000), //cDarkRed
			new Color(0xFF6600), //cRedOrange
			new Color(0x808000), //cOliveGreen
			new Color(0x008000), //cMintGreen
			new Color(0x008080), //cBluishGreen
			new Color(0x0000FF), //cRoyalBlue
			new Color(0x666699), //cSlateBlue
			new Color(0x969696), //cMediumGray
			new Color(0xFF0000), //cRed
			new Color(0xFF9900), //cOrange
			new Color(0x99CC00), //cAvocadoGreen
			new Color(0x339966), //cKellyGreen
			new Color(0x33CCCC), //cGreen
			new Color(0x3366FF), //cSeaBlue
			new Color(0x800080), //cPurple
			new Color(0xC0C0C0), //cLightGray
			new Color(0xFF00FF), //cPink
			new Color(0xFFCC00), //cLightOrange
			new Color(0xFFFF00), //cYellow
			new Color(0x00FF00), //cBrightGreen
			new Color(0x00FFFF), //cCyan
			new Color(0x00CCFF), //cLightBlue
			new Color(0x993366), //cPlum
			new Color(0xFFFFFF), //cWhite
			new Color(0xFF99CC), //cLightPink
			new Color(0xFFCC99), //cEcru
			new Color(0xFFFF99), //cPaleYellow
			new Color(0xCCFFCC), //cPaleGreen
			new Color(0xCCFFFF), //cSkyBlue
			new Color(0x99CCFF), //cPaleBlue
			new Color(0xCC99FF)  //cLavender
	); 
	
	//color names
	public static String cBlack = Messages.getString("SubxColors0"); //$NON-NLS-1$
	/**
	 * Message keys run from SubxColors0 to SubxColors39 in palette order, so key n names palette
	 * index n; for example, SubxColors17 is cRed at index 17, 0xFF0000. cColorNameArr copies these
	 * fields when it is initialized, so it must stay declared after them or its slots would be
	 * null.
	 */
	public static String cCharcoal = Messages.getString("SubxColors1"); //$NON-NLS-1$
	public static String cBrown = Messages.getString("SubxColors2"); //$NON-NLS-1$
	public static String cDarkGreen = Messages.getString("SubxColors3"); //$NON-NLS-1$
	public static String cBlueGreen = Messages.getString("SubxColors4"); //$NON-NLS-1$
	public static String cDullBlue = Messages.getString("SubxColors5"); //$NON-NLS-1$
	public static String cDarkBlue = Messages.getString("SubxColors6"); //$NON-NLS-1$
	public static String cFreshBlue = Messages.getString("SubxColors7"); //$NON-NLS-1$
	public static String cDarkGray = Messages.getString("SubxColors8"); //$NON-NLS-1$
	public static String cDarkRed = Messages.getString("SubxColors9"); //$NON-NLS-1$
	public static String cRedOrange = Messages.getString("SubxColors10"); //$NON-NLS-1$
	public static String cOliveGreen = Messages.getString("SubxColors11"); //$NON-NLS-1$
	public static String cMintGreen = Messages.getString("SubxColors12"); //$NON-NLS-1$
	public static String cBluishGreen = Messages.getString("SubxColors13"); //$NON-NLS-1$
	public static String cRoyalBlue = Messages.getString("SubxColors14"); //$NON-NLS-1$
	public static String cSlateBlue = Messages.getString("SubxColors15"); //$NON-NLS-1$
	public static String cMediumGray = Messages.getString("SubxColors16"); //$NON-NLS-1$
	public static String cRed = Messages.getString("SubxColors17"); //$NON-NLS-1$
	public static String cOrange = Messages.getString("SubxColors18"); //$NON-NLS-1$
	public static String cAvocadoGreen = Messages.getString("SubxColors19"); //$NON-NLS-1$
	public static String cKellyGreen = Messages.getString("SubxColors20"); //$NON-NLS-1$
	public static String cGreen = Messages.getString("SubxColors21"); //$NON-NLS-1$
	public static String cSeaBlue = Messages.getString("SubxColors22"); //$NON-NLS-1$
	public static String cPurple = Messages.getString("SubxColors23"); //$NON-NLS-1$
	public static String cLightGray = Messages.getString("SubxColors24"); //$NON-NLS-1$
	public static String cPink = Messages.getString("SubxColors25"); //$NON-NLS-1$
	public static String cLightOrange = Messages.getString("SubxColors26"); //$NON-NLS-1$
	public static String cYellow = Messages.getString("SubxColors27"); //$NON-NLS-1$
	public static String cBrightGreen = Messages.getString("SubxColors28"); //$NON-NLS-1$
	public static String cCyan = Messages.getString("SubxColors29"); //$NON-NLS-1$
	public static String cLightBlue = Messages.getString("SubxColors30"); //$NON-NLS-1$
	public static String cPlum = Messages.getString("SubxColors31"); //$NON-NLS-1$
	public static String cWhite = Messages.getString("SubxColors32"); //$NON-NLS-1$
	public static String cLightPink = Messages.getString("SubxColors33"); //$NON-NLS-1$
	public static String cEcru = Messages.getString("SubxColors34"); //$NON-NLS-1$
	public static String cPaleYellow = Messages.getString("SubxColors35"); //$NON-NLS-1$
	public static String cPaleGreen = Messages.getString("SubxColors36"); //$NON-NLS-1$
	public static String cSkyBlue = Messages.getString("SubxColors37"); //$NON-NLS-1$
	public static String cPaleBlue = Messages.getString("SubxColors38"); //$NON-NLS-1$
	/**
	 * These 40 names match the 40 palette colors. cColorPalette comes from Arrays.asList, so its
	 * size is fixed: add and remove throw UnsupportedOperationException, while set still replaces
	 * entries.
	 */
	public static String cLavender = Messages.getString("SubxColors39"); //$NON-NLS-1$
	
	//names in the same order as cColorPalette
	public static String[] cColorNameArr = new String[] { 
	cBlack, cCharcoal, cBrown, cDarkGreen, cBlueGreen, cDullBlue, cDarkBlue, cFreshBlue,
	cDarkGray, cDarkRed, cRedOrange, cOliveGreen, cMintGreen, cBluishGreen, cRoyalBlue, cSlateBlue, 
	cMediumGray, cRed, cOrange, cAvocadoGreen, cKellyGreen, cGreen, cSeaBlue, cPurple,
	cLightGray, cPink, cLightOrange, cYellow, cBrightGreen, cCyan, cLightBlue, cPlum,
	cWhite, cLightPink, cEcru, cPaleYellow, cPaleGreen, cSkyBlue, cPaleBlue, cLavender
	};
	
	/**
	 * Filled lazily like the other cached colors despite its constant-style name; black when the
	 * desktop property is missing.
	 */
	private static Color cMenuText = null;
	public static Color getMenuTextColor() {
		if(cMenuText == null) {
			cMenuText = (Color)Toolkit.getDefaultToolkit()
					.getDesktopProperty("win.menu.textColor");
			if (cMenuText == null) {
				cMenuText = Color.BLACK;
			}
		}
		return cMenuText;
	}
}
