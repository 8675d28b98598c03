/*
 * Declares an environment's default canvas fill and background image as property descriptors named
 * "defaultFill" and "defaultImage", each paired with a getter for its current value.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;

public interface IDefaultCanvasBackgroundManager extends IPropertyObject.SingleMutable {

	/**
	 * Both descriptors are static constants, so every implementation shares the same property
	 * identities.
	 */
	public static final XProperty<IDefaultCanvasBackgroundManager, SubxPaint> cDefaultCanvasFill = XProperty.cFactory.create(IDefaultCanvasBackgroundManager.class, "defaultFill", SubxPaint.class);
	public static final XProperty<IDefaultCanvasBackgroundManager, BackgroundImageSource> cDefaultCanvasBackgroundImage = XProperty.cFactory.create(IDefaultCanvasBackgroundManager.class, "defaultImage", BackgroundImageSource.class);

	public SubxPaint getDefaultFill();
	public BackgroundImageSource getDefaultImage();

}
