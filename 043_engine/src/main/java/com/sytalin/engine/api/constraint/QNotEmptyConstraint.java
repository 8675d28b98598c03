/*
 * An input constraint backed by NotEmptyConstraint and made through a generic factory on that
 * class, with a display name from the message bundle.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.internal.constraint.NotEmptyConstraint;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QNotEmptyConstraint extends QInputCellConstraint {

	public static final IFactory<QNotEmptyConstraint> cFactory = GenericFactory.create(NotEmptyConstraint.class);

	public static final String cName = Messages.getString("QNotEmptyConstraint_NotEmptyConstraintName");

}
