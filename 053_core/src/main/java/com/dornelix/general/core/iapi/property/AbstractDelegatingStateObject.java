package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Set;

/**
 * A property object whose values live in a delegate state, as the anonymous analogs of its
 * properties. Listeners are registered with the delegate, so they hear of its changes.
 */
public abstract class AbstractDelegatingStateObject
{
	private IHasAnonymousProperties delegate;

	protected AbstractDelegatingStateObject()
	{
	}

	protected AbstractDelegatingStateObject( final IHasAnonymousProperties delegate )
	{
		this.delegate = delegate;
	}

	protected IHasAnonymousProperties getDelegate()
	{
		return delegate;
	}

	protected void setDelegate( final IHasAnonymousProperties delegate )
	{
		this.delegate = delegate;
	}

	/**
	 * The value in the delegate, or null when not set; read through get( property, null ), so a
	 * subclass that overrides that one answers both.
	 */
	protected <V> V get( final XProperty<?, V> property )
	{
		return get( property, null );
	}

	/**
	 * The value in the delegate, or defaultValue when not set or without one.
	 */
	protected <V> V get( final XProperty<?, V> property, final V defaultValue )
	{
		final V value = delegate == null ? null : delegate.get( XAnonymousProperty.cFactory.getAnalog( property ) );
		return value == null ? defaultValue : value;
	}

	/**
	 * Sets the value in the delegate, which tells its listeners.
	 */
	protected <V> void set( final XProperty<?, V> property, final V value )
	{
		if( delegate == null )
			throw new IllegalStateException( "No state to set " + property.getName() + " in" );
		delegate.set( XAnonymousProperty.cFactory.getAnalog( property ), value );
	}

	public boolean addListener( final IListener listener )
	{
		return delegate != null && delegate.addListener( listener );
	}

	public boolean removeListener( final IListener listener )
	{
		return delegate != null && delegate.removeListener( listener );
	}

	/**
	 * This object as the given type: itself when its class implements it, else what a registered
	 * adapter offers, else null.
	 */
	public <T> T getInterface( final Class<T> type )
	{
		return AdaptableUtilities.defaultGetInterface( this, type );
	}

	public Set<Class<?>> getAllInterfaces()
	{
		return AdaptableUtilities.defaultGetAllInterfaces( this );
	}
}
