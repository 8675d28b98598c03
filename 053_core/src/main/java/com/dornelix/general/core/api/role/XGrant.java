package com.dornelix.general.core.api.role;

import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A right given to a role: made by a grant factory, in a context (a model), on a target or, with
 * no target, on everything the factory covers.
 */
public interface XGrant<C, T>
{
	/**
	 * The type of the target of grants that have none.
	 */
	public interface NullTarget extends ILifecycleObject, IXMLable, IHasName.Single
	{
	}

	/**
	 * @return the id of the factory, the path of factory names from the root such as
	 *         ".interaction.open-folders"
	 */
	String getId();

	IParentGrantFactory<?> getFactory();

	C getContext();

	/**
	 * @return the target, or null for a grant on everything its factory covers
	 */
	T getTarget();

	/**
	 * @return a grant of the same factory and context on another target
	 */
	<T2> XGrant<C,T2> deriveGrant( T2 target );

	/**
	 * @return true if holding this grant gives other: this grant's factory is that of other or an
	 *         ancestor of it, and this grant has no target, the same target, or one that implies
	 *         the other's
	 */
	boolean implies( XGrant<?,?> other );
}
