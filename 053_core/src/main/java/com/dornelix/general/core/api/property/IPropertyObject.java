package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * An object with properties (XProperty constants of the interfaces it implements). A plain one
 * may stand for several objects, so its getters throw MultipleValueException; a Single one is one
 * object; a Mutable one can be changed and tells its listeners.
 */
public interface IPropertyObject
{
	interface Single extends IPropertyObject
	{
	}

	interface Mutable extends IPropertyObject, INotifier
	{
		/**
		 * Told of each property change of the objects it listens to.
		 */
		interface Listener extends IListener
		{
			<T extends IPropertyObject.Mutable, V> void propertyDidChange( T object, XProperty<? super T, V> property, V oldValue, V newValue );
		}

		/**
		 * A listener that ignores every change, for subclasses that want only some.
		 */
		class ListenerAdapter implements Listener
		{
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange( final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue )
			{
			}
		}

		boolean addListener( IListener listener );

		boolean removeListener( IListener listener );
	}

	interface SingleMutable extends Single, Mutable
	{
	}
}
