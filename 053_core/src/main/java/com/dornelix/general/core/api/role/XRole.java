package com.dornelix.general.core.api.role;

import java.util.List;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.role.XInternalRole;

/**
 * A set of grants that users log in as. Changes to a role are posted as changes.
 */
public interface XRole extends IHasName.SingleMutable, IHasAnonymousProperties, IXMLable, SubxPublicCloneable
{
	public interface Listener extends IListener
	{
		default void grantGranted( final XRole sender, final XGrant<?,?> grant )
		{
		}

		default void grantRevoked( final XRole sender, final XGrant<?,?> grant )
		{
		}
	}

	/**
	 * @return the grants given to this role itself
	 */
	List<XGrant<?,?>> getGrants();

	/**
	 * Gives the grant to this role; the current session needs the role modification grant.
	 */
	void grant( XGrant<?,?> grant );

	void revoke( XGrant<?,?> grant );

	/**
	 * @return true if one of the grants of this role implies grant, or if this role may do
	 *         anything
	 */
	boolean can( XGrant<?,?> grant );

	/**
	 * @return true if the current session may give this role the grant or take it away
	 */
	boolean canToggleGrant( XGrant<?,?> grant );

	/**
	 * @return a session of this role, or null if the password is wrong
	 */
	XSession login( String password );

	boolean hasPassword();

	/**
	 * @param password the new password, or null or empty for none
	 */
	void setPassword( String password );

	XRole clone();

	Factory cFactory = new Factory();

	final class Factory implements IFactory<XRole>
	{
		/**
		 * The factory of the grant to change roles.
		 */
		public static final IParentGrantFactory<Object> cRoleModification = new ParentGrantFactory<Object>( IParentGrantFactory.Factory.createRoot(), "roles", "Roles" );

		private Factory()
		{
		}

		public XRole create()
		{
			return new XInternalRole.Role( null, null, false );
		}

		/**
		 * @param context the model of the role
		 */
		public XRole create( final Object context, final String name )
		{
			return new XInternalRole.Role( context, name, false );
		}

		/**
		 * @return the grant needed to change the roles in the context
		 */
		public <C> XGrant<C,XGrant.NullTarget> createRoleModificationGrant( final C context )
		{
			return cRoleModification.create( context );
		}

		public boolean created( final Object object )
		{
			return object instanceof XInternalRole.Role && !((XInternalRole.Role) object).isUber();
		}

		public Class<? extends XRole> getProducedType()
		{
			return XInternalRole.Role.class;
		}

		public String getLabel()
		{
			return "Role";
		}
	}
}
