/*
 * Defines the program's own roles: a Role either is uber, passing every check, or holds grants
 * tested with implies; UberRoleFactory makes uber Roles and GrantRecord is how one grant is
 * written. The public setters apply updates through Change.post or ValueChange.post and notify
 * listeners, while XML reading sets fields directly. Granting and revoking need the current
 * session to hold the role-modification grant for the role's context. Grants read from a file are
 * built with the context the role has then, and initializeContext rebinds them to the given model.
 */
package com.dornelix.general.core.iapi.role;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dornelix.framework.Log;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.permission.GrantRegistry;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

public interface XInternalRole extends XRole
{
	/**
	 * Makes roles that may do anything, such as the modeler's.
	 */
	UberRoleFactory cUberRoleFactory = new UberRoleFactory();

	/**
	 * @return true if this role may do anything
	 */
	boolean isUber();

	/**
	 * Sets the context (the model) of the role and its grants, once read; grants on targets that
	 * are no longer valid are dropped.
	 */
	void initializeContext( Object context );

	/**
	 * Sets the digest of the password, as {@link #digest(String)} makes it.
	 */
	void setPasswordDigest( String digest );

	/**
	 * @return the hex SHA-256 digest of the password, or null for none
	 */
	static String digest( final String password )
	{
		// Null and empty passwords both give null, meaning no password, so login then accepts any
		// text.
		if (password == null || password.isEmpty())
			return null;
		try
		{
			final StringBuilder result = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so 32 digest
			// bytes give 64 characters; e.g. byte -1 becomes ff.
			for (byte b : MessageDigest.getInstance( "SHA-256" ).digest( password.getBytes( StandardCharsets.UTF_8 ) ))
				result.append( String.format( "%02x", b & 0xff ) );
			return result.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Each call makes a new Role with uber set; the no-argument form leaves context and name null.
	 */
	final class UberRoleFactory implements IFactory<XRole>
	{
		private UberRoleFactory()
		{
		}

		public XRole create()
		{
			return new Role( null, null, true );
		}

		public XRole create( final Object context, final String name )
		{
			return new Role( context, name, true );
		}

		public boolean created( final Object object )
		{
			return object instanceof Role && ((Role) object).isUber();
		}

		public Class<? extends XRole> getProducedType()
		{
			return Role.class;
		}

		public String getLabel()
		{
			return "Uber Role";
		}
	}

	/**
	 * The role of the models. Its grants, name, password and properties change through posted
	 * changes.
	 */
	final class Role extends AbstractNotifier implements XInternalRole
	{
		private static final Log log = Log.of( Role.class );
		private static final XMLTag sNameTag = new XMLStringTag( "name" );
		private static final XMLTag sPasswordTag = new XMLStringTag( "password" );
		private static final XMLTag sUberTag = new XMLBooleanTag( "uber" );
		private static final XMLTag sGrantsTag = new XMLObjectCollectionTag( "grants", GrantRecord.class, "grant", false );
		private static final XMLTag sPropertiesTag = XAnonymousPropertyStore.cFactory.createTag( "properties" );
		/**
		 * Order in which tags are written; each is matched by identity in getXMLTagValue and
		 * setXMLTagValue.
		 */
		private static final List<XMLTag> sTags = Collections.unmodifiableList( java.util.Arrays.asList( sNameTag, sPasswordTag, sUberTag, sGrantsTag, sPropertiesTag ) );

		/**
		 * The model the role belongs to; it scopes the role-modification grant and is the context
		 * grants are rebuilt with.
		 */
		private Object context;
		private String name;
		private String passwordDigest;
		private boolean uber;
		/**
		 * Iteration in can and getXMLTagValue works on a snapshot, so a grant or revoke meanwhile
		 * does not disturb it.
		 */
		private List<XGrant<?,?>> grants = new CopyOnWriteArrayList<XGrant<?,?>>();
		private XAnonymousPropertyStore properties = XAnonymousPropertyStore.cFactory.create();

		public Role( final Object context, final String name, final boolean uber )
		{
			this.context = context;
			this.name = name;
			this.uber = uber;
		}

		public boolean isUber()
		{
			return uber;
		}

		public String getName()
		{
			return name;
		}

		public boolean canSetName()
		{
			return CurrentSession.hasGrant( XRole.cFactory.createRoleModificationGrant( context ) );
		}

		public void setName( final String newName )
		{
			final String old = name;
			ValueChange.post( old, newName, value -> name = value );
			firePropertyChange( IHasName.name, old, newName );
		}

		public <V> V get( final XAnonymousProperty<V> property )
		{
			return properties.get( property );
		}

		public <V> void set( final XAnonymousProperty<V> property, final V value )
		{
			final V old = properties.get( property );
			ValueChange.post( old, value, v -> properties.set( property, v ) );
			firePropertyChange( property, old, value );
		}

		private <V> void firePropertyChange( final XProperty<? super Role,V> property, final V oldValue, final V newValue )
		{
			// Only listeners of type IPropertyObject.Mutable.Listener are told here; grant changes
			// go to Listener in add and remove.
			for (IPropertyObject.Mutable.Listener listener : getListenerArray( IPropertyObject.Mutable.Listener.class ))
				listener.propertyDidChange( this, property, oldValue, newValue );
		}

		public List<XGrant<?,?>> getGrants()
		{
			return Collections.unmodifiableList( grants );
		}

		public void grant( final XGrant<?,?> grant )
		{
			// Null and held grants return before the permission check, so repeating a grant needs
			// no permission; held means equal by equals.
			if (grant == null || grants.contains( grant ))
				return;
			// Throws PermissionException unless the session may modify roles of this context or
			// works insecurely.
			CurrentSession.assertGrant( XRole.cFactory.createRoleModificationGrant( context ) );
			// The post gets both the adding action and its reverse; add and remove also tell the
			// grant listeners.
			Change.post( () -> add( grant ), () -> remove( grant ) );
		}

		public void revoke( final XGrant<?,?> grant )
		{
			if (grant == null || !grants.contains( grant ))
				return;
			CurrentSession.assertGrant( XRole.cFactory.createRoleModificationGrant( context ) );
			// The stored instance is fetched because grant may only be equal to it, so the one
			// removed and re-added is the held object.
			final XGrant<?,?> held = grants.get( grants.indexOf( grant ) );
			Change.post( () -> remove( held ), () -> add( held ) );
		}

		private void add( final XGrant<?,?> grant )
		{
			grants.add( grant );
			for (Listener listener : getListenerArray( Listener.class ))
				listener.grantGranted( this, grant );
		}

		private void remove( final XGrant<?,?> grant )
		{
			grants.remove( grant );
			for (Listener listener : getListenerArray( Listener.class ))
				listener.grantRevoked( this, grant );
		}

		public boolean can( final XGrant<?,?> grant )
		{
			// Null stands for no grant needed; otherwise one held grant that implies the asked one
			// suffices.
			if (uber || grant == null)
				return true;
			for (XGrant<?,?> held : grants)
				if (held.implies( grant ))
					return true;
			return false;
		}

		public boolean canToggleGrant( final XGrant<?,?> grant )
		{
			// Uber roles have nothing to toggle; otherwise the session must be allowed to modify
			// roles and must hold the grant itself, so it can only hand on grants it has.
			return !uber && CurrentSession.hasGrant( XRole.cFactory.createRoleModificationGrant( context ) ) && CurrentSession.hasGrant( grant );
		}

		public XSession login( final String password )
		{
			// Without a stored digest any password logs in, null included; with one, null or empty
			// never matches, since their digest is null and equals(null) is false.
			if (passwordDigest != null && !passwordDigest.equals( XInternalRole.digest( password ) ))
				return null;
			// Each login makes a new session that is not pushed; work runs in it through
			// performOperation or run.
			return new CurrentSession.Session( this );
		}

		public boolean hasPassword()
		{
			return passwordDigest != null;
		}

		public void setPassword( final String password )
		{
			setPasswordDigest( XInternalRole.digest( password ) );
		}

		public void setPasswordDigest( final String digest )
		{
			ValueChange.post( passwordDigest, digest, value -> passwordDigest = value );
		}

		@SuppressWarnings( { "unchecked", "rawtypes" } )
		public void initializeContext( final Object newContext )
		{
			context = newContext;
			final List<XGrant<?,?>> result = new ArrayList<XGrant<?,?>>();
			for (XGrant<?,?> grant : grants)
			{
				final Object target = grant.getTarget();
				// Grants whose target reports itself invalid are dropped; all other targets are
				// kept as they are.
				if (target instanceof IGrantTargetValidator && !((IGrantTargetValidator) target).isValid())
					continue;
				// Each kept grant is remade by its factory for the new context and bound to the
				// same target; the factory must be an IParentGrantFactory or the cast throws
				// ClassCastException.
				result.add( ((IParentGrantFactory) grant.getFactory()).create( newContext ).deriveGrant( target ) );
			}
			// The new list replaces the old one without a posted change or listener calls.
			grants = new CopyOnWriteArrayList<XGrant<?,?>>( result );
		}

		@Override
		public Role clone()
		{
			// The clone is never uber, even when cloned from an uber role; it shares the context
			// and holds the same grant objects in its own list.
			final Role clone = new Role( context, name, false );
			clone.passwordDigest = passwordDigest;
			clone.grants.addAll( grants );
			// A new store is made from the old one through the store factory.
			clone.properties = XAnonymousPropertyStore.cFactory.create( properties );
			return clone;
		}

		public List<XMLTag> getXMLTags()
		{
			return sTags;
		}

		public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
		{
			if (tag == sNameTag)
				return name;
			if (tag == sPasswordTag)
				return passwordDigest;
			if (tag == sUberTag)
				return Boolean.valueOf( uber );
			if (tag == sPropertiesTag)
				return properties;
			if (tag == sGrantsTag)
			{
				// Only the factory id and target of each grant are written, not the context; on
				// reading the context is supplied again.
				final List<GrantRecord> records = new ArrayList<GrantRecord>();
				for (XGrant<?,?> grant : grants)
					records.add( new GrantRecord( grant.getId(), grant.getTarget() ) );
				return records;
			}
			throw new InvalidTagException( this, tag );
		}

		@SuppressWarnings( { "unchecked", "rawtypes" } )
		public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
		{
			// Fields are set directly, without posted changes or listener calls.
			if (tag == sNameTag)
				name = (String) value;
			else if (tag == sPasswordTag)
				passwordDigest = (String) value;
			else if (tag == sUberTag)
				uber = Boolean.TRUE.equals( value );
			else if (tag == sPropertiesTag)
			{
				if (value != null)
					properties = (XAnonymousPropertyStore) value;
			}
			else if (tag == sGrantsTag)
			{
				// Grants held are replaced, not merged, by those read.
				grants.clear();
				if (value != null)
					for (Object o : (Collection<?>) value)
					{
						final GrantRecord record = (GrantRecord) o;
						// Each record is rebuilt with the role's context at this moment; an
						// unknown factory id drops only that grant, with a warning.
						final IParentGrantFactory factory = GrantRegistry.instance().getGrantFactory( record.id );
						if (factory == null)
							log.warn( "Grant factory {0} unknown, grant dropped", record.id );
						else
							grants.add( factory.create( context ).deriveGrant( record.target ) );
					}
			}
			else
				throw new InvalidTagException( this, tag );
		}

		@Override
		public String toString()
		{
			return Objects.toString( name );
		}
	}

	/**
	 * A grant as written: the id of its factory and its target.
	 */
	final class GrantRecord implements IXMLable
	{
		private static final XMLTag sFactoryTag = new XMLStringTag( "factory" );
		private static final XMLTag sTargetTag = XMLObjectTag.createOpaqueGlobalObjectTag( "target" );
		private static final List<XMLTag> sTags = Collections.unmodifiableList( java.util.Arrays.asList( sFactoryTag, sTargetTag ) );

		/**
		 * The factory id, looked up in GrantRegistry when the role is read.
		 */
		String id;
		Object target;

		public GrantRecord()
		{
		}

		GrantRecord( final String id, final Object target )
		{
			this.id = id;
			this.target = target;
		}

		public List<XMLTag> getXMLTags()
		{
			return sTags;
		}

		public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
		{
			if (tag == sFactoryTag)
				return id;
			if (tag == sTargetTag)
				return target;
			throw new InvalidTagException( this, tag );
		}

		public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
		{
			if (tag == sFactoryTag)
				id = (String) value;
			else if (tag == sTargetTag)
				target = value;
			else
				throw new InvalidTagException( this, tag );
		}
	}
}
