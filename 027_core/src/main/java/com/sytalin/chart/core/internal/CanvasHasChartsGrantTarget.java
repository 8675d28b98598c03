/*
 * Adapts a canvas view model into a chart-bearing object: the model, chart children, name and
 * liveness are all read through the wrapped target, and the target itself is saved as one extra
 * XML tag. Listeners added here are routed by type: chart listeners go to the underlying canvas,
 * and property and lifecycle listeners go to the target, each wrapped so that callbacks report
 * this adapter as the sender. Wrappers are built fresh on each add and remove, so removal depends
 * on wrapper equality following the wrapped listener. The no-arg constructor leaves target null
 * until setXMLTagValue fills it, and several methods dereference it without a check.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.canvas.core.iapi.QCanvasViewModel;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.engine.api.QModel;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;

public class CanvasHasChartsGrantTarget extends AbstractXMLable implements IHasChart, IPluginReferencable {
	public static final IFactory<CanvasHasChartsGrantTarget> cFactory =
																	GenericFactory.create(CanvasHasChartsGrantTarget.class);

	/**
	 * The wrapped view. It is null after the no-arg constructor until it is restored through the
	 * target XML tag.
	 */
	private	QCanvasViewModel	target;

	public CanvasHasChartsGrantTarget() {}

	public CanvasHasChartsGrantTarget(QCanvasViewModel view) {
		target = view;
	}

	@Override
	public QModel getModel() {
		// Returns null rather than failing when either the target or its model document is absent.
		return target != null && target.getModelDocument() != null ? target.getModelDocument().getModel() : null;
	}

	@Override
	public List<IHasChart> getChartChildren() {
		// Asks the view's canvas for its objects of type IHasChart; the list is returned as the
		// canvas gives it.
		return target.getSytalinCanvas().getXCanvas().findCanvasObjects(IHasChart.class);
	}

	public boolean isAlive() {
		return target.isAlive();
	}

	@Override
	public int hashCode() {
		final int	prime = 31;
		int			result = 1;
		// Hash and equality depend on target alone, so two adapters over the same view are
		// interchangeable, for example as set members or map keys.
		result = prime * result + (target == null ? 0 : target.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CanvasHasChartsGrantTarget other = (CanvasHasChartsGrantTarget) obj;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}

	@Override
	public boolean addListener(IListener listener) {
		// Order matters: a listener that implements several of these interfaces gets only the
		// first matching wrapper. A chart listener that is also a property listener is therefore
		// registered on the canvas only.
		if (listener instanceof IHasChart.Listener)
			return target.getSytalinCanvas().getXCanvas().addListener(
														new ChartListenerWrapper((IHasChart.Listener) listener));

		if (listener instanceof IPropertyObject.Mutable.Listener)
			return target.addListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));

		if (listener instanceof ILifecycleObject.Listener)
			return target.addListener(new WrapperLifecycleListener((ILifecycleObject.Listener) listener));

		// Any other listener reaches the target unwrapped, so its callbacks name the target rather
		// than this adapter.
		return target.addListener(listener);
	}

	@Override
	public boolean removeListener(IListener listener) {
		// This is a new wrapper, not the one built in addListener. The registered wrapper is found
		// only because wrapper equals compares the wrapped listeners.
		if (listener instanceof IHasChart.Listener)
			return target.getSytalinCanvas().getXCanvas().removeListener(
														new ChartListenerWrapper((IHasChart.Listener) listener));

		if (listener instanceof IPropertyObject.Mutable.Listener)
			return target.removeListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));

		if (listener instanceof ILifecycleObject.Listener)
			return target.removeListener(new WrapperLifecycleListener((ILifecycleObject.Listener) listener));

		return target.removeListener(listener);
	}

	/**
	 * Forwards property changes of the target, replacing the sender with this adapter.
	 */
	private class Wrapper implements IPropertyObject.Mutable.Listener {
		private IPropertyObject.Mutable.Listener	listener;

		Wrapper(IPropertyObject.Mutable.Listener l) {
			listener = l;
		}

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			// The cast lets the adapter stand as the callback's generic type T. The object
			// argument received from the target is dropped.
			T	this_t = ObjectUtilities.cast(CanvasHasChartsGrantTarget.this);
			listener.propertyDidChange(this_t, property, oldValue, newValue);
		}

		@Override
		public int hashCode() {
			final int	prime = 31;
			int			result = 1;
			// Hash and equality follow the wrapped listener only, which lets removeListener match
			// a freshly built wrapper. The getClass check keeps the different wrapper kinds from
			// ever being equal.
			result = prime * result + (listener == null ? 0 : listener.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Wrapper other = (Wrapper) obj;
			if (listener == null) {
				if (other.listener != null)
					return false;
			} else if (!listener.equals(other.listener))
				return false;
			return true;
		}
	}

	/**
	 * Turns canvas add and remove events into child-added and child-removed notifications, with
	 * this adapter as the parent.
	 */
	private class ChartListenerWrapper extends XInternalCanvas.ListenerAdapter {
		private IHasChart.Listener	listener;

		ChartListenerWrapper(IHasChart.Listener l) {
			listener = l;
		}

		public void canvasObjectDidAdd(XCanvas sender, XCanvasObject object) {
			// Canvas objects for which getInterface yields null are skipped, so the listener hears
			// only about chart-bearing children.
			IHasChart hc = object.getInterface(IHasChart.class);
			if (hc != null)
				listener.childAdded(CanvasHasChartsGrantTarget.this, hc);
		}

		public void canvasObjectDidRemove(XCanvas sender, XCanvasObject object) {
			IHasChart hc = object.getInterface(IHasChart.class);
			if (hc != null)
				listener.childRemoved(CanvasHasChartsGrantTarget.this, hc);
		}

		@Override
		public int hashCode() {
			final int	prime = 31;
			int			result = 1;
			// The same listener-based identity as Wrapper, needed for removeListener to find the
			// registered instance.
			result = prime * result + (listener == null ? 0 : listener.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ChartListenerWrapper other = (ChartListenerWrapper) obj;
			if (listener == null) {
				if (other.listener != null)
					return false;
			} else if (!listener.equals(other.listener))
				return false;
			return true;
		}
	}

	/**
	 * Relays activation and deactivation of the target, reporting this adapter as the object.
	 */
	private class WrapperLifecycleListener implements ILifecycleObject.Listener {
		private ILifecycleObject.Listener	listener;

		WrapperLifecycleListener(ILifecycleObject.Listener l) {
			listener = l;
		}

		@Override
		public void objectDidDeactivate(ILifecycleObject object) {
			listener.objectDidDeactivate(CanvasHasChartsGrantTarget.this);
		}

		@Override
		public void objectDidActivate(ILifecycleObject object) {
			listener.objectDidActivate(CanvasHasChartsGrantTarget.this);
		}

		@Override
		public int hashCode() {
			final int	prime = 31;
			int			result = 1;
			result = prime * result + (listener == null ? 0 : listener.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WrapperLifecycleListener other = (WrapperLifecycleListener) obj;
			if (listener == null) {
				if (other.listener != null)
					return false;
			} else if (!listener.equals(other.listener))
				return false;
			return true;
		}
	}

	@Override
	public <T extends ILifecycleObject &IXMLable &IHasName.Single> boolean implies(T other) {
		// True when the given object is among the canvas's objects, judged by contains and
		// therefore by the objects' equals.
		return target.getSytalinCanvas().getXCanvas().getCanvasObjects().contains(other);
	}

	/**
	 * The XML methods below compare tags by identity, so this single static instance must be the
	 * one that getXMLTags hands out.
	 */
	private static final XMLTag	cTargetTag = XMLTagFactory.createObjectTag("target", QCanvasViewModel.cRegistry, true);

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		return tag == cTargetTag ? target : super.getXMLTagValue(tag);
	}

	@Override
	public List<XMLTag> getXMLTags() {
		// The target tag is appended after whatever tags the superclass lists.
		List<XMLTag>	tags = super.getXMLTags();
		tags.add(cTargetTag);
		return tags;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cTargetTag)
			target = (QCanvasViewModel) value;
		else
			super.setXMLTagValue(tag, value);
	}

	public String getName() {
		// The name is the target's full name and is read-only: canSetName is false and setName
		// ignores its argument.
		return target.getFullName();
	}

	public boolean canSetName() {
		return false;
	}

	public void setName(String name) {}
}
