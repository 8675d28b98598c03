/*
 * Declares a shape-type marker interface that adds no members.
 */
package com.sytalin.canvas.core.iapi.shapes;

import com.dornelix.canvas.core.api.IShapeType;

public interface QSytalinSymbol extends IShapeType {
}
