package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.permission.XPermission;

/**
 * A named object.
 */
public interface IHasName extends IPropertyObject
{
	XProperty<IHasName, String> name = XProperty.cFactory.create( IHasName.class, "name", String.class );

	/**
	 * Granted to rename an object; the context is the proposed name.
	 */
	XPermission<IHasName, String> cCanSetName = XPermission.cFactory.create( IHasName.class, String.class, "CanSetName" );

	String getName() throws MultipleValueException;

	interface Single extends IHasName, IPropertyObject.Single
	{
		String getName();
	}

	interface Mutable extends IHasName, IPropertyObject.Mutable
	{
		boolean canSetName();

		void setName( String name );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}

	/**
	 * A named object that can say whether a given name may be set.
	 */
	interface PropositionalSingle extends SingleMutable
	{
		boolean canSetName( String proposedName );
	}
}
