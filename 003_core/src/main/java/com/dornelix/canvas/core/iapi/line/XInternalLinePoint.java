/*
 * Internal line point contract that adds activation, a must-end-line flag and a setter for the
 * owning line. cRegistry gives every implementer the singleton factory registry for these points.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.factory.IFactoryRegistry;

public interface XInternalLinePoint extends XLinePoint {
	IFactoryRegistry<XInternalLinePoint> cRegistry = LinePointFactoryRegistry.instance();

	void activate();
	void deactivate();

	boolean mustEndLine();
	void setLine(XLine line);
}
