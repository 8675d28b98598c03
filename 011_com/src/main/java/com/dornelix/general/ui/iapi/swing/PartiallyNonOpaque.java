package com.dornelix.general.ui.iapi.swing;

import java.awt.Rectangle;

/**
 * Provides the regions of a component that are not opaque.
 */
public interface PartiallyNonOpaque {
	/**
	 * Each rectangle marks an area where what lies behind the component shows through.
	 */
	Rectangle[] getNonOpaqueRegions();
}
