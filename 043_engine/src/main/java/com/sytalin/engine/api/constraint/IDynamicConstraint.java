/*
 * An input constraint that can be marked dynamic and can be activated on, and deactivated from, a
 * matrix.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QMatrix;

public interface IDynamicConstraint extends QInputCellConstraint {

	public boolean isDynamic();

	public void setDynamic(boolean dynamic);

	public void activate(QMatrix matrix);

	public void deactivate(QMatrix matrix);

}
