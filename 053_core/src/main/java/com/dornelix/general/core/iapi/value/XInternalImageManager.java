package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;

public interface XInternalImageManager extends XImageManager
{
	/**
	 * Adds an image brought by pasted objects under source, unless one is there already.
	 */
	void addFromCanvas( String source, SubxImage image, boolean stored );
}
