/*
 * Singleton image loader that resolves file names under the "images" resource folder.
 */
package com.dornelix.general.ui.iapi;

public class Images extends AbstractImages {

	static final Images instance = new Images();
	public static Images instance() { return instance; }

	public String getImagePath() {
		return "images";
	}
}
