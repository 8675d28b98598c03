package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Property values that can be changed with set, which tells the listeners. Subclasses implement
 * the IPropertyObject.Mutable interfaces of their properties (this class implements none, so that
 * the names of their nested types stay unambiguous).
 */
public abstract class AbstractMutablePropertyObject<T> extends AbstractPropertyObject<T>
{
	private transient CopyOnWriteArrayList<IListener> listeners = new CopyOnWriteArrayList<IListener>();

	protected AbstractMutablePropertyObject()
	{
	}

	/**
	 * A copy of the values of copyFrom, without its listeners.
	 */
	protected AbstractMutablePropertyObject( final AbstractMutablePropertyObject<?> copyFrom )
	{
		super( copyFrom );
	}

	/**
	 * Sets the value (null unsets it) and tells the listeners when it changed.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public <V> void set( final XProperty<? super T, V> property, final V value )
	{
		final V oldValue = get( property );
		init( property, value );
		if( !ObjectUtilities.equals( oldValue, value ) )
		{
			for( final IPropertyObject.Mutable.Listener listener : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
				listener.propertyDidChange( (IPropertyObject.Mutable) this, (XProperty) property, oldValue, value );
		}
	}

	public <V> boolean canSet( final XProperty<? super T, V> property )
	{
		return true;
	}

	public boolean addListener( final IListener listener )
	{
		return listener != null && listeners.addIfAbsent( listener );
	}

	public boolean removeListener( final IListener listener )
	{
		return listeners.remove( listener );
	}

	/**
	 * The listeners that are instances of type.
	 */
	@SuppressWarnings( "unchecked" )
	public <L> L[] getListenerArray( final Class<L> type )
	{
		final List<L> result = new ArrayList<L>();
		for( final IListener listener : listeners )
		{
			if( type.isInstance( listener ) )
				result.add( (L) listener );
		}
		return result.toArray( (L[]) Array.newInstance( type, result.size() ) );
	}

	/**
	 * A copy without listeners.
	 */
	@Override
	public AbstractMutablePropertyObject<T> clone()
	{
		final AbstractMutablePropertyObject<T> clone = (AbstractMutablePropertyObject<T>) super.clone();
		clone.listeners = new CopyOnWriteArrayList<IListener>();
		return clone;
	}
}
