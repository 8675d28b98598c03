package com.sytalin.core.api;

import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;

/**
 * A collection of properties which control the appearance of objects which are displayed by the application.
 */
public interface QFormat extends IHasFont, IHasBackground, IHasForeground, IHasAlignment {
	//--------------------------------------------------------------------------------
	/**
	 * Allows the format to be modified.
	 */
	public interface Mutable extends QFormat, IHasFont.Mutable, IHasBackground.Mutable, IHasForeground.Mutable,
			IHasAlignment.Mutable {
	}

	//--------------------------------------------------------------------------------
	/**
	 * Allows the properties of the format to be considered individually.
	 */
	public interface Single extends QFormat, IHasFont.Single, IHasBackground.Single, IHasForeground.Single,
			IHasAlignment.Single {
	}

	//--------------------------------------------------------------------------------
	/**
	 * Allows the format to be modified and the properties of the format to be considered individually.
	 */
	public interface SingleMutable extends Single, Mutable, IHasFont.SingleMutable, IHasBackground.SingleMutable,
			IHasForeground.SingleMutable, IHasAlignment.SingleMutable {
	}
}
