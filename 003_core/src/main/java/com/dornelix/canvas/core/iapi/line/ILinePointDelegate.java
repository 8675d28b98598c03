package com.dornelix.canvas.core.iapi.line;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

/**
 * ILinePointDelegate is a custom delegate to AbstractCanvasObjectLinePoint. Classes that are
 * XShapes that want to override the default point location behavior can implement this interface.
 */
public interface ILinePointDelegate
	extends IPluginReferencable, SubxPublicCloneable
{
	/**
	 * Note that this method may return null.  The client must check
	 * hasValidLocation prior to using the value returned.
	 * @return a shape whose bounds can be used to calculate the canvas location of this point
	 */
	ISubxShape getLinePointObjectOutline();

	/**
	 * Note that this method may return null.  The client must check
	 * hasValidLocation prior to using the value returned.
	 * @return a location within this delegate's object through which a line can attach
	 */
	SubxPoint getObjectAnchorPoint();

	/**
	 * Return true if this object may be queried for location.
	 * @return true if this object can be queried for canvas location.
	 */
	boolean hasValidLocation();

	/**
	 * Call the overriding function
	 * @return clone
	 */
	public ILinePointDelegate clone();

}
