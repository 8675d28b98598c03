package com.dornelix.general.core.api.notification;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps a list of listeners and hands out those of a given type. Listeners are compared with
 * equals, so a {@link WeakReferenceListener} wrapper made again for the same listener removes the
 * first one. Wrappers whose listener has been collected are dropped as they are met.
 */
public abstract class AbstractNotifier implements INotifier
{
	private transient CopyOnWriteArrayList<IListener> listeners = new CopyOnWriteArrayList<IListener>();

	public boolean addListener( final IListener listener )
	{
		final boolean added = listener != null && listeners.addIfAbsent( listener );
		final int threshold = getListenerWarningThreshold();
		if( added && threshold > 0 && listeners.size() == threshold + 1 )
			StaticLoggerFactory.getLogger( getClass() ).warn( "{} has more than {} listeners; some may never be removed", this, threshold );
		return added;
	}

	/**
	 * Above this many listeners a warning is logged once, as they may be leaking; 0 for no warning.
	 */
	protected int getListenerWarningThreshold()
	{
		return 1000;
	}

	public boolean removeListener( final IListener listener )
	{
		return listeners.remove( listener );
	}

	/**
	 * @return a snapshot of the listeners that are instances of clazz, in the order they were added
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T[] getListenerArray( final Class<T> clazz )
	{
		final List<T> result = new ArrayList<T>();
		for (IListener listener : listeners)
		{
			if (WeakReferenceListener.isCollected( listener ))
				listeners.remove( listener );
			else if (clazz.isInstance( listener ))
				result.add( (T) listener );
		}
		return result.toArray( (T[]) Array.newInstance( clazz, result.size() ) );
	}

	public int getListenerCount()
	{
		return listeners.size();
	}

	/**
	 * Calls action on each listener of the given type.
	 */
	public <T> void notify( final Class<T> clazz, final Consumer<? super T> action )
	{
		for (T listener : getListenerArray( clazz ))
			action.accept( listener );
	}

	/**
	 * This object as the given type: itself when its class implements it, else what a registered
	 * adapter offers, else null. Subclasses that adapt to more ask this first or last.
	 */
	public <T> T getInterface( final Class<T> type )
	{
		return AdaptableUtilities.defaultGetInterface( this, type );
	}

	/**
	 * The interfaces getInterface answers for.
	 */
	public Set<Class<?>> getAllInterfaces()
	{
		return AdaptableUtilities.defaultGetAllInterfaces( this );
	}

	/**
	 * A clone starts with no listeners. Subclasses that are cloned implement Cloneable; for the
	 * others this throws IllegalStateException.
	 */
	@Override
	protected Object clone()
	{
		try
		{
			final AbstractNotifier clone = (AbstractNotifier) super.clone();
			clone.listeners = new CopyOnWriteArrayList<IListener>();
			return clone;
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private void readObject( final java.io.ObjectInputStream in ) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		listeners = new CopyOnWriteArrayList<IListener>();
	}
}
