/*
 * Shows a chart grid's data as a spreadsheet-style matrix backed by a ChartGridDataProjection.
 * When built with a grid it creates the data projection, marks the projection with the
 * chart-data-matrix flag and posts registration of the inherited projection listener. wire names
 * the projection after this object and links its format source to the grid's through a
 * FormatSourceSynchronizer that unwire later disposes; activateProjection and deactivateProjection
 * pass through when a projection exists. Cloning and XML reading each register the listener again
 * for the new or restored projection. synchronizeProperties copies display settings from another
 * projection onto this one.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.canvas.core.iapi.AbstractMatrixCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridDataProjection;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QDataMatrixCanvasObject;
import com.sytalin.chartgrid.core.internal.ChartGridDataProjection;
import com.sytalin.chartgrid.core.internal.FormatSourceSynchronizer;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class DataMatrixCanvasObject extends AbstractMatrixCanvasObject implements QDataMatrixCanvasObject, IXMLReadNotify {
	
	/**
	 * Private constructor; the single shared instance is cFactory, and create builds an object
	 * wired to the given grid.
	 */
	public static class Factory extends GenericFactory<QDataMatrixCanvasObject> implements QDataMatrixCanvasObject.Factory{

		private Factory(){
			super(DataMatrixCanvasObject.class);
		}

		@Override
		public DataMatrixCanvasObject create(QChartGrid chartGrid) {
			return new DataMatrixCanvasObject(chartGrid);
		}
		
	}
	
	/**
	 * Flag set to true on every projection created by the grid constructor.
	 */
	public static final XAnonymousProperty<Boolean> cDataMatrixProperty = XAnonymousProperty.cFactory.get("chart-data-matrix",  Boolean.class);
	public static final Factory cFactory = new Factory();
	
	/**
	 * Stays null after the no-arg constructor until the "data-projection" XML tag supplies it.
	 */
	private ChartGridDataProjection dataProjection;
	/**
	 * Assigned only in wire, so unwire needs wire to have run first.
	 */
	private FormatSourceSynchronizer synchronizer;
	
	/**
	 * Builds an empty object for XML reading; setXMLTagValue fills the projection and didReadXML
	 * registers the listener.
	 */
	public DataMatrixCanvasObject(){
		this(null);
	}
	
	public DataMatrixCanvasObject(QChartGrid chartGrid) {
		if (chartGrid != null){
			dataProjection = new ChartGridDataProjection((QInternalChartGrid) chartGrid);
			dataProjection.getProjection().set(cDataMatrixProperty, true);
			listen();
		}
	}
	
	public void unwire(){
		synchronizer.dispose();
	}
	
	public void deactivateProjection(){
		if (getProjection() != null)
			getProjection().deactivate();
	}
	
	/**
	 * Names the projection, runs synchronizeWith from the projection's format source to the
	 * grid's, then keeps a FormatSourceSynchronizer between the two so unwire can dispose it;
	 * needs dataProjection set.
	 */
	public void wire(){
		dataProjection.getProjection().setName(getName());
		dataProjection.getProjection().getFormatSource().synchronizeWith(dataProjection.getChartGrid().getFormatSource());
		synchronizer = new FormatSourceSynchronizer(dataProjection.getChartGrid().getFormatSource(), dataProjection.getProjection().getFormatSource());
	}
	public void activateProjection(){
		if (getProjection() != null)
			getProjection().activate();
	}
	
	/**
	 * Registration of the inherited projectionListener is posted as a ListenerChange rather than
	 * added directly.
	 */
	private void listen(){
		new ListenerChange(dataProjection.getProjection(), projectionListener).post();
	}

	@Override
	public QInternalFullProjection getProjection() {
		return dataProjection.getProjection();
	}

	@Override
	public QChartGrid getChartGrid() {
		return dataProjection.getChartGrid();
	}
	
	@Override
	public ChartGridDataProjection getDataProjection() {
		return dataProjection;
	}
	
	@Override
	public DataMatrixCanvasObject clone(){
		// begin and end bracket both clone calls in one clone-context session; finally makes end
		// run even if a clone call throws.
		XCloneContext.cInstance.begin();
		try {
			DataMatrixCanvasObject clone = (DataMatrixCanvasObject) XCloneContext.cInstance.clone(this, (DataMatrixCanvasObject) super.clone());
			// The clone gets a projection cloned through the context, not whatever super.clone
			// left in the field.
			clone.dataProjection = (ChartGridDataProjection) XCloneContext.cInstance.clone(dataProjection);
			// The listener is registered on the clone's own projection.
			clone.listen();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}
	
	private static final XMLTag cDataProjectionTag = XMLObjectTag.createGlobalObjectTag("data-projection", QChartGridDataProjection.cFactory);
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cDataProjectionTag);
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cDataProjectionTag)
			return dataProjection;
		else 
			return super.getXMLTagValue(tag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object val) {
		// Plain assignment; the listener is registered later in didReadXML, once reading is done.
		if (tag == cDataProjectionTag)
			dataProjection = (ChartGridDataProjection) val;
		else
			super.setXMLTagValue(tag, val);
	}

	@Override
	public void didReadXML() {
		listen();
	}

	@Override
	public void willReadXML() {
	}
	
	/**
	 * Runs inside CurrentSession.performInsecurely and copies nine display settings from the given
	 * projection onto this object's projection; the source is only read.
	 */
	public void synchronizeProperties(final QFullProjection projection){
		CurrentSession.performInsecurely(new VoidOperation() {
			@Override
			public void execute() {
				QFullProjection myProjection = dataProjection.getProjection();
				myProjection.setColumnHeaderVisible(projection.isColumnHeaderVisible());
				myProjection.setDrawDefaultLines(projection.isDrawDefaultLines());
				myProjection.setHideCategoryTiles(projection.isHideCategoryTiles());
				myProjection.setHideCollapsed(projection.isHideCollapsed());
				myProjection.setHideEmptyColumns(projection.isHideEmptyColumns());
				myProjection.setHideEmptyRows(projection.isHideEmptyRows());
				myProjection.setScale(projection.getScale());
				myProjection.setShowingInputCells(projection.isShowingInputCells());
				myProjection.setShowingNotes(projection.isShowingNotes());
			}
		});
	}
	
}
