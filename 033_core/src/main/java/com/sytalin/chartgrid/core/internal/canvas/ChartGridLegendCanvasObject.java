/*
 * Represents a chart grid's legend on the canvas and keeps the canvas object and the legend model
 * in step in both directions. It holds the owning chart canvas object and registers a property
 * listener on that chart's legend. A change to the legend's visible or layout property posts a
 * deferred call to updateVisibility, which shows or hides the object from the layout alone.
 * Detaching the object from its parent sets the layout to hidden, and a later non-hidden layout
 * reattaches it to the parent it had before. Interface lookup is delegated to the legend first,
 * and the owning chart is saved and restored through an XML tag.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.iapi.QInternalChartLegend;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.XCanvasObjectCollection;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;

import java.util.List;
import java.util.Set;

public class ChartGridLegendCanvasObject extends ComponentModelCanvasObject implements QInternalChartLegendCanvasObject, IHasProjection {

	/**
	 * Owning chart canvas object; getLegend, getChartGrid and the listener wiring all go through
	 * it, so most methods need it non-null.
	 */
	ChartGridCanvasObject chartGrid;
	private IPropertyObject.Mutable.Listener listener;
	
	/**
	 * Each call makes a new listener object, which is why clone calls it before the clone
	 * registers with its own chart's legend.
	 */
	private void createListener() {
		listener = new IPropertyObject.Mutable.ListenerAdapter() {
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
				// Only visibility and layout changes matter; the update is posted as an
				// after-change rather than run inside the property notification.
				if (property == QChartLegend.legendVisible || property == QChartLegend.legendLayout) {
					new InsignificantAfterChange() {
						@Override
						public void after() {
							updateVisibility();
						}
					}.post();
				}
			}
		};
	}

	/**
	 * Leaves the chart unset; it can be supplied later through the "chart" XML tag, which goes
	 * through setChartGrid.
	 */
	public ChartGridLegendCanvasObject() {
		this(null);
	}

	public ChartGridLegendCanvasObject(ChartGridCanvasObject chartGrid) {
		createListener();
		setChartGrid(chartGrid);
	}

	/**
	 * Removes the listener from the previous chart's legend before switching, and attaches it only
	 * when both the new canvas object and its grid exist.
	 */
	private void setChartGrid(ChartGridCanvasObject newChartGrid) {
		if (this.chartGrid != null)
			this.chartGrid.getChartGrid().getChartDefinition().getChartLegend().removeListener(listener);
		
		this.chartGrid = newChartGrid;
		if (this.chartGrid != null && this.chartGrid.getChartGrid() != null) {
			this.chartGrid.getChartGrid().getChartDefinition().getChartLegend().addListener(listener);
		}
	}
	
	/**
	 * Uses super.setVisible because this class's own setVisible writes the legend model instead of
	 * the canvas state; if the layout is not hidden, a detached object is first put back under its
	 * remembered parent.
	 */
	protected void updateVisibility() {
		IHasLegendLayout.LegendLayout layout = getLegend().getLegendLayout();
		if (layout == IHasLegendLayout.LegendLayout.cLegendHidden)
			super.setVisible(false);
		else {
			if (getParent() == null && oldParent != null) {
				setParent(oldParent);
			}
			super.setVisible(true);
		}
	}
	
	/**
	 * Parent held just before the object was detached; transient, so Java serialization skips it.
	 */
	private transient XInternalCanvasParent oldParent;
	@Override
	public void setParent(XInternalCanvasParent newParent) {
		// Example: setParent(null) on a child of P stores P, then the layout becomes hidden, the
		// listener posts updateVisibility and the object is hidden; setting any other layout later
		// reattaches it to P and shows it.
		if (newParent == null)
			oldParent = getParent();
		super.setParent(newParent);
		if (getParent() == null) {
			getLegend().setLegendLayout(IHasLegendLayout.LegendLayout.cLegendHidden);
		}
	}

	/* (non-Javadoc)
	 * @see com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject#getLegend()
	 */
	@Override
	public QInternalChartLegend getLegend() {
		// Cast from the chart definition's legend; needs chartGrid set.
		return (QInternalChartLegend) chartGrid.getChartGrid().getChartDefinition().getChartLegend();
	}
	
	@Override
	public QInternalChartGrid getChartGrid() {
		return chartGrid.getChartGrid();
	}

	@Override
	public QInternalChartGridCanvasObject getChartOwner() {
		return chartGrid;
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		// Union of this object's interfaces and the legend's, so callers can adapt this object to
		// legend interfaces.
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(AdaptableUtilities.getAllInterfaces(getLegend()));
		return set;
	}

	@Override
	public <T> T getInterface(Class<T> iface) {
		// The legend is asked first, so its answer wins over this object's own.
		T val = AdaptableUtilities.getInterface(getLegend(), iface);
		if (val != null){
			return val;
		}
		return super.getInterface(iface);
	}
	
	private static final XMLTag sChartGridTag = XMLTagFactory.createObjectTag("chart", ChartGridCanvasObject.cFactory, true);
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sChartGridTag);
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		// Tags are compared by identity against the shared static tag.
		if (tag == sChartGridTag) {
			return chartGrid;
		} else {
			return super.getXMLTagValue(tag);
		}
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object val) {
		if (tag == sChartGridTag) {
			// Goes through setChartGrid so the listener moves to the new chart's legend.
			setChartGrid((ChartGridCanvasObject) val);
		} else {
			super.setXMLTagValue(tag, val);
		}
	}
	
	@Override
	public ChartGridLegendCanvasObject clone() {
		return XCloneContext.cInstance.clone(this, super.clone(), new XCloneContext.Cloner<ChartGridLegendCanvasObject>() {
			@Override
			public void cloneObjectState(ChartGridLegendCanvasObject clone) {
				// Clearing the field first makes setChartGrid skip its removal step, so nothing is
				// taken off the original chart's legend.
				clone.chartGrid=null;
				clone.createListener();
				clone.setChartGrid((ChartGridCanvasObject) XCloneContext.cInstance.clone(chartGrid));
			}
		});
	}
	
	/**
	 * Copyable only when the owning chart is among the selected objects, found at any depth of
	 * grouping.
	 */
	public boolean canCopy(XCanvasObjectCollection context) {
		return findOwner(context.getSelectedCanvasObjects());
	}
	
	/**
	 * Depth-first search; a group is searched into but never compared with the owner itself.
	 */
	private boolean findOwner(List<? extends XCanvasObject> iterator) {
		for (XCanvasObject next : iterator) {
			if (next instanceof XGroup) {
				if (findOwner(((XGroup) next).getCanvasObjects()))
					return true;
			} else if (next == getChartOwner()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Sets the legend's visible flag rather than the canvas state; the listener then runs
		// updateVisibility, which decides from the layout.
		getLegend().setLegendVisible(visible);
	}
	
	@Override
	public QInternalProjection getProjection() {
		// Null when there is no chart grid.
		return getChartGrid() == null ? null : getChartGrid().getProjection();
	}
}
