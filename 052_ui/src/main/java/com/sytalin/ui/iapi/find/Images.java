/*
 * Icons for the find UI, loaded by relative path through getIcon from AbstractImages; getImagePath
 * returns "images".
 */
package com.sytalin.ui.iapi.find;

import com.dornelix.general.ui.iapi.AbstractImages;

import javax.swing.ImageIcon;

public class Images extends AbstractImages {
	/**
	 * Must stay above the icon constants, since static fields initialize in textual order and
	 * those constants call getIcon on it.
	 */
	static final Images instance = new Images();

	public static Images instance() {
		return instance;
	}

	public String getImagePath() {
		return "images";
	}

	public final static ImageIcon CLOSE = Images.instance.getIcon("icons/Close_gray.png");

	public final static ImageIcon NEXT = Images.instance.getIcon("icons/DownArrow_16x10.png");

	public final static ImageIcon PREV = Images.instance.getIcon("icons/UpArrow_16x10.png");

	public final static ImageIcon ADD_CATEGORY = Images.instance.getIcon("icons/Add Category 13px.png");

	public final static ImageIcon ADD_CATEGORY_HOVER = Images.instance.getIcon("icons/Add Category 13px Hover.png");

	public final static ImageIcon ADD_CATEGORY_PRESS = Images.instance.getIcon("icons/Add Category 13px Click.png");
}
