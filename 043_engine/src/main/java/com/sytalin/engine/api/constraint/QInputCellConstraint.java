package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.constraint.InputConstraintFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

public interface QInputCellConstraint extends IXMLable {

	/**
	 * The result is unboxed from Boolean. If the privileged action yields null, interface
	 * initialisation fails with a NullPointerException.
	 */
	public static final boolean cIncludeItemConstraint = AccessController.doPrivileged(
			Priv.getBooleanSystemProperty("com.sytalin.engine.QInputCellConstraint.IncludeItems"));

	/**
	 * Read once, through a privileged action, when the interface is initialised. Later changes to
	 * the property have no effect.
	 */
	public static final boolean cEnforceConstraints = AccessController.doPrivileged(
			Priv.getBooleanSystemProperty("com.sytalin.EnforceConstraints", true));

	/**
	 * Anonymous property key named "CategoryItemConstraint", typed to QInputCellConstraint.
	 */
	public static final XAnonymousProperty<QInputCellConstraint> categoryItemConstraint =
		XAnonymousProperty.cFactory.get("CategoryItemConstraint", QInputCellConstraint.class);

	public static final IFactoryRegistry<QInputCellConstraint> cRegistry = InputConstraintFactoryRegistry.instance();

	/**
	 *	Returns an error message if this value is rejected by this constraint, and returns <TT>null</TT> if this value passes the test.
	 */

	public String validate(QValue value);

	/*
	 * Returns an error message if this string can not be converted to an appropriate value
	 * and returns null if the value succeeds the test.
	 */

	public String validate(String value);

	/**
	 * In the subinterfaces, the cXType constants are fixed keys and the cXName constants are
	 * labels loaded through Messages.
	 */
	public String getType();
	
	public String getName();
	
	public String getDescription();

}
