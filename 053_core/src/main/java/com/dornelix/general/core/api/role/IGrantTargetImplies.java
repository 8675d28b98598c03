package com.dornelix.general.core.api.role;

import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A grant target that covers other targets: a grant on it implies the same grant on those.
 */
public interface IGrantTargetImplies
{
	<T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies( T other );
}
