/*
 * Adapts model documents and canvas view models to IHasChart. For a document it returns a
 * BrowserAdapter that forwards model, name, XML and listener calls to the document and collects
 * chart children from the document's views. Listeners given to the adapter are wrapped before
 * reaching the document so that events name the adapter, not the document, as their source. Each
 * wrapper compares equal by the listener it wraps, which lets removeListener build a fresh wrapper
 * that matches the one addListener registered.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.canvas.core.iapi.QCanvasViewModel;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HasChartAdapter implements IAdapter {

	public <T> T adapt(Object object, Class<T> clazz) {
		// True when clazz is IHasChart or one of its supertypes, e.g. Object; a request for a
		// subtype of IHasChart gets null.
		if (clazz.isAssignableFrom(IHasChart.class)) {
			if (object instanceof QModelDocument) {
				return clazz.cast(new BrowserAdapter((QModelDocument) object));
			} else if (object instanceof QCanvasViewModel) {
				return clazz.cast(new CanvasHasChartsGrantTarget((QCanvasViewModel) object));
			}
		}
		return null;
	}

	public Set<Class<?>> getAllInterfaces(Object object) {
		// Advertises IHasChart for exactly the two kinds of object that adapt() handles.
		if (object instanceof QModelDocument || object instanceof QCanvasViewModel) {
			return CollectionUtilities.singleton(IHasChart.class);
		}
		return Collections.<Class<?>> emptySet();
	}

	/**
	 * A new adapter is made on each adapt() call; equality by target makes two adapters for the
	 * same document equal.
	 */
	private static class BrowserAdapter implements IHasChart {

		private QInternalModelDocument target;

		public BrowserAdapter(QModelDocument browser) {
			// Throws ClassCastException if the document is not also a QInternalModelDocument.
			this.target = (QInternalModelDocument) browser;
		}

		@Override
		public QModel getModel() {
			// Null-guarded here, though the other methods use target without a check.
			return target == null ? null : target.getModel();
		}

		@Override
		public List<IHasChart> getChartChildren() {

			List<IHasChart> list = CollectionUtilities.createArrayList();
			// Keeps only views that adapt to IHasChart and builds a new list on each call.
			for (QDocumentView view : target.getViews(true)) {
				IHasChart chartView = AdaptableUtilities.defaultGetInterface(view, IHasChart.class);
				if (chartView != null) {
					list.add(chartView);
				}

			}
			return list;
		}

		public boolean isAlive() {
			return target.isAlive();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((target == null) ? 0 : target.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			BrowserAdapter other = (BrowserAdapter) obj;
			if (target == null) {
				if (other.target != null) {
					return false;
				}
			} else if (!target.equals(other.target)) {
				return false;
			}
			return true;
		}

		/**
		 * Turns the document's view added and removed events into child added and removed events,
		 * with this adapter as the parent; views that do not adapt to IHasChart are ignored.
		 */
		private class WrapperListener extends QModelDocument.ListenerAdapter {

			private IHasChart.Listener listener;
			
			public WrapperListener(IHasChart.Listener listener) {
				this.listener = listener;
			}
			
			public void documentViewDidAdd(QModelDocument source, QDocumentView view) {
				IHasChart hc = AdaptableUtilities.getInterface(view, IHasChart.class);
				if (hc != null) {
					listener.childAdded(BrowserAdapter.this, hc);
				}
			}
			
			public void documentViewDidRemove(QModelDocument source, QDocumentView view) {
				IHasChart hc = AdaptableUtilities.getInterface(view, IHasChart.class);
				if (hc != null) {
					listener.childRemoved(BrowserAdapter.this, hc);
				}
			}

			/**
			 * Hash and equality depend only on the wrapped listener, so a wrapper made in
			 * removeListener matches the one made in addListener.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((listener == null) ? 0 : listener.hashCode());
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				WrapperListener other = (WrapperListener) obj;
				if (listener == null) {
					if (other.listener != null) {
						return false;
					}
				} else if (!listener.equals(other.listener)) {
					return false;
				}
				return true;
			}
		}

		private class WrapperLifecycleListener implements ILifecycleObject.Listener {
			private ILifecycleObject.Listener listener;

			WrapperLifecycleListener(ILifecycleObject.Listener wrappedListener) {
				this.listener = wrappedListener;
			}

			@Override
			public void objectDidDeactivate(ILifecycleObject object) {
				// Reports the adapter, not the document, as the object that changed state.
				this.listener.objectDidDeactivate(BrowserAdapter.this);
			}

			@Override
			public void objectDidActivate(ILifecycleObject object) {
				this.listener.objectDidActivate(BrowserAdapter.this);
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((listener == null) ? 0 : listener.hashCode());
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				WrapperLifecycleListener other = (WrapperLifecycleListener) obj;
				if (listener == null) {
					if (other.listener != null) {
						return false;
					}
				} else if (!listener.equals(other.listener)) {
					return false;
				}
				return true;
			}

		}

		private class Wrapper implements IPropertyObject.Mutable.Listener {
			private IPropertyObject.Mutable.Listener listener;

			Wrapper(IPropertyObject.Mutable.Listener wrappedListener) {
				this.listener = wrappedListener;
			}

			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue) {
				// Replaces the source with this adapter; property and values pass through
				// unchanged.
				T thisT = (T) ObjectUtilities.cast(BrowserAdapter.this);
				listener.propertyDidChange(thisT, property, oldValue,
						newValue);
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((listener == null) ? 0 : listener.hashCode());
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				Wrapper other = (Wrapper) obj;
				if (listener == null) {
					if (other.listener != null) {
						return false;
					}
				} else if (!listener.equals(other.listener)) {
					return false;
				}
				return true;
			}

		}

		/**
		 * Checked in this order, so a listener that implements several interfaces gets only the
		 * first matching wrapper; any other listener goes to the document unwrapped.
		 */
		public boolean addListener(IListener listener) {
			if (listener instanceof IHasChart.Listener) {
				return target.addListener(new WrapperListener((IHasChart.Listener) listener));
			}if (listener instanceof IPropertyObject.Mutable.Listener) {
				return target.addListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));
			}
			if (listener instanceof ILifecycleObject.Listener) {
				return target.addListener(new WrapperLifecycleListener((ILifecycleObject.Listener) listener));
			}
			return target.addListener(listener);
		}

		/**
		 * Must test in the same order as addListener so the same wrapper type is built and its
		 * equality finds the registered one.
		 */
		public boolean removeListener(IListener listener) {
			if (listener instanceof IHasChart.Listener) {
				return target.removeListener(new WrapperListener((IHasChart.Listener) listener));
			}if (listener instanceof IPropertyObject.Mutable.Listener) {
				return target.removeListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));
			}
			if (listener instanceof ILifecycleObject.Listener) {
				return target.removeListener(new WrapperLifecycleListener((ILifecycleObject.Listener) listener));
			}
			return target.removeListener(listener);
		}

		@Override
		public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other) {
			// Never claims to imply another object.
			return false;
		}

		public Object getXMLTagValue(XMLTag tag) {
			return target.getXMLTagValue(tag);
		}

		public List<XMLTag> getXMLTags() {
			return target.getXMLTags();
		}

		public void setXMLTagValue(XMLTag tag, Object value) {
			target.setXMLTagValue(tag, value);
		}

		public String getName() {
			return target.getName();
		}

		/**
		 * The name is read-only here: setName below ignores its argument.
		 */
		public boolean canSetName() {
			return false;
		}

		public void setName(String name) {
		}
	}
}
