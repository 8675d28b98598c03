/*
 * Keeps one shared instance of this AbstractImages subclass and loads the application's icons into
 * public static fields when the class initialises, each through that instance's getImage or
 * getIcon with a bare file name. Static initialisers run in textual order, so the instance exists
 * before any icon field asks it for a file. getImagePath is overridden to give the folder name
 * "images/icons".
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.internal.Branding;
import com.dornelix.general.ui.iapi.AbstractImages;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Images extends AbstractImages {

	/**
	 * Must stay declared above every icon field and the static block: a field placed above this
	 * one would call getIcon while instance is still null, failing class initialisation.
	 */
	static final Images instance = new Images();

	public static Images instance() {
		return instance;
	}

	private Images() {
		// singleton
	}

	@Override
	public String getImagePath() {
		return "images/icons";
	}

	/**
	 * Assigned in the static block below rather than in its declaration; either way it is loaded
	 * only after instance exists.
	 */
	public static Image cSytalinIcon;

	static {
		cSytalinIcon = instance().getImage("q_icon_32.png");
	}

	public static ImageIcon cModelingMatrixIcon = instance.getIcon("Matrix.png");

	public static ImageIcon cMatrixErrorIcon = instance.getIcon("MatrixError.png");
	public static ImageIcon cMatrixWarningIcon = instance.getIcon("MatrixWarning.png");
	public static ImageIcon cMatrixIcon = instance.getIcon("MatrixView.png");

	public static ImageIcon cModelBrowserIcon = instance.getIcon("DocModelBrowser.png");

	public static Icon cFormulaOKIcon = instance.getIcon("check.png");

	public static Icon cFormulaWarningIcon = instance.getIcon("exclamation.png");

	public static Icon cFormulaBadIcon = instance.getIcon("ex.png");

	public static Icon cLinkIcon = instance.getIcon("Link.png");

	public static Icon cCloseIcon = instance.getIcon("close.png");

	public static Icon cCloseRolloverIcon = instance.getIcon("CloseRollover.png");

	public static Icon cClosePressedIcon = instance.getIcon("ClosePressed.png");

	public static Icon cMaximizeIcon = instance.getIcon("maximize.png");

	public static Icon cMaximizeRolloverIcon = instance.getIcon("MaximizeRollover.png");

	public static Icon cMaximizePressedIcon = instance.getIcon("MaximizePressed.png");

	public static Icon cUnmaximizeIcon = instance.getIcon("unmaximize.png");

	public static Icon cUnmaximizeRolloverIcon = instance.getIcon("UnmaximizeRollover.png");
	public static Icon cUnmaximizePressedIcon = instance.getIcon("UnmaximizePressed.png");

	public static Icon cUpperLeftShadow = instance.getIcon("UpperLeftShadow.png");

	public static Icon cUpperRightShadow = instance.getIcon("UpperRightShadow.png");

	public static Icon cLowerLeftShadow = instance.getIcon("LowerLeftShadow.png");

	public static Icon cLowerRightShadow = instance.getIcon("LowerRightShadow.png");

	public static Icon cDownIcon = instance.getIcon("down-arrow.png");

	public static Icon cSigmaIcon = instance.getIcon("sigma-large.png");
	public static Icon cSigmaMiniIcon = instance.getIcon("sigma.png");

	public static ImageIcon SETTINGS_GEAR_ICON = instance.getIcon("SettingsGear.png");
	public static ImageIcon ADD_ICON = instance.getIcon("Add.png");
	public static ImageIcon TRASH_CAN = instance.getIcon("TrashCan.png");

	/**
	 * Returns the icon held by Branding, not cSytalinIcon, so the two images can differ.
	 */
	public Image getApplicationImage() {
		return Branding.cApplicationIcon;
	}

}
