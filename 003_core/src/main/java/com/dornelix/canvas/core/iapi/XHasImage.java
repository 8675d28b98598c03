package com.dornelix.canvas.core.iapi;

/**
 * Objects whose size can be set to match their image.
 */
public interface XHasImage {
	
	/**
	 * Checks whether the specific interface or framework allows for resizing to image
	 */
	public boolean canResizeToImage();

	/**
	 * Performs the resize or throws an exception. 
	 */
	public void resizeToImage();

}
