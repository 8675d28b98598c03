/*
 * Singleton image loader whose icons are found under images/widget_icons, the path returned by
 * getImagePath.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.AbstractImages;

import javax.swing.ImageIcon;

public class Images extends AbstractImages {
	/**
	 * This must be declared before HELP_ICON, because static fields initialize in order and
	 * HELP_ICON calls into this instance.
	 */
	private static final Images sInstance = new Images();

	/**
	 * The question-mark icon of explanation widgets.
	 */
	public static final ImageIcon HELP_ICON = sInstance.getIcon("help.png"); //$NON-NLS-1$
	public static Images instance(){
		return sInstance;
	}
	
	@Override
	public String getImagePath(){
		return "images/widget_icons";
	}
}
