/*
 * The any-value input constraint: QInputCellConstraintList.allowsAnyValue and Util.hasConstraint
 * treat an instance of it as no restriction at all.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.internal.constraint.AnyValueNonConstraint;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QNoConstraint extends QInputCellConstraint {

	public static final String cAnyValueName = Messages.getString("AnyValueNonConstraint1");
	public static final String cAnyValueType = "Any";

	public static final IFactory<QNoConstraint> cFactory = GenericFactory.create(AnyValueNonConstraint.class);

}
