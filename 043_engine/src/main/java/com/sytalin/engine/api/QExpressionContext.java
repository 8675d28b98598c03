/*
 * Shared base of formulas and expressions, also IXMLable: active flag, model, matrix,
 * recalculation, and an iterator over coordinates, optionally including all of them.
 */
package com.sytalin.engine.api;

import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;

public interface QExpressionContext extends IXMLable {

	public boolean isActive();

	public QModel getModel();

	public QMatrix getMatrix();

	public void recalculate();

	public SubxIterator<XCoordinate> getIterator(boolean includeAllCoords);

}
