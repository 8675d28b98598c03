/*
 * Offers an XHasXY view of any IHasLocation through the adapter framework. Adapter maps separate x
 * and y reads and writes onto the single location point. Listeners are wrapped so that one
 * location change is reported as separate x and y property changes, with the Adapter as the source
 * object. Adapter and Wrapper define equals and hashCode, so a freshly built wrapper matches one
 * added earlier and removeListener can find it.
 */
package com.dornelix.canvas.core.internal.adapter;

import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.iapi.XHasXY;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.Set;

public class HasXYHasLocationAdapter implements IAdapter {

	public <T> T adapt(Object input, Class<T> cls) {
		// isAssignableFrom is true for XHasXY itself and for any of its supertypes, such as
		// Object.class. Asking for a subtype of XHasXY returns null.
		if (!(input instanceof IHasLocation && cls.isAssignableFrom(XHasXY.class))) {
			return null;
		}
		// Each call builds a new Adapter. Two adapters over the same object are equal through
		// equals below.
		return cls.cast(new Adapter((IHasLocation) input));
	}

	public Set<Class<?>> getAllInterfaces(Object input) {
		if (!(input instanceof IHasLocation)) {
			return Collections.emptySet();
		}
		return CollectionUtilities.singleton(XHasXY.class);
	}

	public class Adapter implements XHasXY {

		IHasLocation wrapped;

		public Adapter(IHasLocation inWrapped) {
			wrapped = inWrapped;
		}

		/**
		 * Both axes are writable exactly when the location is settable.
		 */
		public boolean canSetX() {
			return wrapped.canSetLocation();
		}

		public boolean canSetY() {
			return wrapped.canSetLocation();
		}

		public double getX() throws MultipleValueException {
			return wrapped.getLocation().getX();
		}

		public double getY() {
			return wrapped.getLocation().getY();
		}

		public void setX(double inX) {
			// Clones the point so the one returned by getLocation is not edited in place. For
			// example, location (3,4) with setX(10) passes (10,4) to setLocation. Setting both
			// axes causes two separate location changes.
			SubxPoint subxPoint = wrapped.getLocation().clone();
			subxPoint.x = inX;
			wrapped.setLocation(subxPoint);
		}

		public void setY(double inY) {
			SubxPoint subxPoint = wrapped.getLocation().clone();
			subxPoint.y = inY;
			wrapped.setLocation(subxPoint);
		}

		/**
		 * Only property listeners are accepted. Any other listener is refused with false and never
		 * reaches the wrapped object.
		 */
		public boolean addListener(IListener inListener) {
			if (inListener instanceof IPropertyObject.Mutable.Listener) {
				return wrapped.addListener(new Wrapper((IPropertyObject.Mutable.Listener) inListener));
			} else {
				return false;
			}
		}

		public boolean removeListener(IListener inListener) {
			if (inListener instanceof IPropertyObject.Mutable.Listener) {
				// Uses a new Wrapper, so removal depends on Wrapper.equals matching the wrapper
				// that was added.
				return wrapped.removeListener(new Wrapper((IPropertyObject.Mutable.Listener) inListener));
			} else {
				return false;
			}
		}

		private class Wrapper implements IPropertyObject.Mutable.Listener {

			IPropertyObject.Mutable.Listener wrapped;

			public Wrapper(IPropertyObject.Mutable.Listener inWrapped) {
				wrapped = inWrapped;
			}

			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> inProperty, V inOldValue, V inNewValue) {
				// Changes to any other property of the wrapped object are not forwarded.
				if (inProperty == IHasLocation.location) {
					SubxPoint oldValue = IHasLocation.location.cast(inOldValue);
					SubxPoint newValue = IHasLocation.location.cast(inNewValue);
					// Reports only the axes whose value changed. A move from (3,4) to (10,4) sends
					// one x event from 3 to 10 and no y event.
					if (oldValue.x != newValue.x) {
						wrapped.propertyDidChange(Adapter.this, XHasXY.x, oldValue.x, newValue.x);
					}
					if (oldValue.y != newValue.y) {
						wrapped.propertyDidChange(Adapter.this, XHasXY.y, oldValue.y, newValue.y);
					}
				}
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
				return result;
			}

			private Object getContext() {
				return Adapter.this;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (null == obj)
					return false;
				if (getClass() != obj.getClass())
					return false;
				final Wrapper other = (Wrapper) obj;
				// Compares the enclosing Adapters with Adapter.equals. Wrappers from two adapters
				// over the same IHasLocation with the same listener are therefore equal.
				if (!other.getContext().equals(getContext())) {
					return false;
				}
				if (wrapped == null) {
					if (other.wrapped != null)
						return false;
				} else if (!wrapped.equals(other.wrapped))
					return false;
				return true;
			}

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash uses only the wrapped object, which keeps it consistent with equals.
			result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (null == obj)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Adapter other = (Adapter) obj;
			if (wrapped == null) {
				if (other.wrapped != null)
					return false;
			} else if (!wrapped.equals(other.wrapped))
				return false;
			return true;
		}

	}

}
