/*
 * Holds a legacy chart: a chart state definition plus separate series and point data maps,
 * optionally bound to a full projection that supplies the table, name and locale. The constructor
 * and clone both attach the two maps to the definition, and didReadXML attaches them again after
 * reading, because setXMLTagValue can replace the definition and each map independently. During
 * reading, deprecated point and series lists left in the XML context are turned into map indexes
 * against the projection's row and column axes. Deprecated tag lookup is delegated to a
 * ChartReaderAssistent bound to this chart.
 */
package com.sytalin.chartgrid.core.legacy;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IPersistentChartDataMap;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.iapi.DataItemList;
import com.sytalin.chart.core.iapi.SimpleChartDataMap;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Chart extends AbstractNotifier implements IXMLable, IXMLReadNotify, SubxPublicCloneable, 
		IHasDeprecatedTags, IPluginReferencable {

	/**
	 * Shared factory; the document view's chart tag uses it to create instances when reading XML.
	 */
	static public IFactory<Chart> cFactory = GenericFactory.create(Chart.class);
	
	private QInternalFullProjection view;
	private QChartState definition;
	/**
	 * Protected, so the document view in this package can rebuild these maps through setIndexMap
	 * after it rebinds the projection.
	 */
	protected SimpleChartDataMap seriesMapping;
	protected SimpleChartDataMap pointMapping;
	

	////
	//// Constructors
	////
	
	public Chart() {
		// A chart with no view; name, table and locale lookups fall back until setView is called.
		this(null);
	}
	
	public Chart(final QFullProjection view) {
		// Setup runs through the transaction manager's outside-transaction path, so creating the
		// definition and attaching the maps is not part of any transaction in progress.
		TransactionManager.instance().performOutsideTransaction(new Runnable() {
			public void run() {
		        definition = (QChartState) QChartDefinition.cFactory.create();
		        seriesMapping = new SimpleChartDataMap();
		        pointMapping = new SimpleChartDataMap();
	            definition.setSeriesMap(seriesMapping);
	            definition.setPointMap(pointMapping);
	            setView(view);
			}
		});
	}

	
    ////
	//// Chart Definition
	////

	public QChartState getChartDefinition() {
		return definition;
	}

	
	////
	//// Full Projection
	////

	public void setView(QFullProjection newView) {
		view = (QInternalFullProjection) newView;
	}
	
	public QInternalFullProjection getView() {
		return view;
	}
	
	
	////
	//// SubxPublicCloneable
	////

    public Chart clone() {
        // The begin/end pair brackets one cloning pass in the shared clone context; end runs in
        // finally, so a failed clone still closes the pass.
        XCloneContext.cInstance.begin();
        try {
            Chart clone = (Chart) XCloneContext.cInstance.clone(this, (Chart) super.clone());
            // The view is cleared first so the clone never keeps the original's projection; it is
            // set again below from the clone context.
            clone.view = null;
            clone.definition = (QChartState) definition.clone();
            clone.seriesMapping = seriesMapping.clone();
            // Each cloned map is attached to the cloned definition; without this the copy's
            // definition would still point at the original's maps.
            clone.definition.setSeriesMap(clone.seriesMapping);
            clone.pointMapping = pointMapping.clone();
            clone.definition.setPointMap(clone.pointMapping);
            clone.setView((QFullProjection) XCloneContext.cInstance.clone(this.view));
            
            return clone;
            
        } finally {
            XCloneContext.cInstance.end();
        }
    }
	
	
	////
	//// IHasDeprecatedTags
	////
	
	public Locale getLocale() {
		// Uses the owner's locale only when both the view and its owner exist, otherwise the JVM
		// default locale.
		return view != null && view.getOwner() != null ? 
				view.getOwner().getLocale() : Locale.getDefault();
	}

	
	////
	//// IXMLable
	////
	
	private static final XMLTag sProjectionTag = XMLObjectTag.createGlobalObjectTag(
			"projection", (IFactory) QInternalFullProjection.cFactory);
	private static final XMLTag sChartFormatTag = XMLObjectTag.createGlobalObjectTag(
			"chart-state", QChartDefinition.cFactory);
	private static final XMLTag sSeriesMappingTag = XMLObjectTag.createGlobalObjectTag(
			"series-mapping", IPersistentChartDataMap.cRegistry);
	private static final XMLTag sPointMappingTag = XMLObjectTag.createGlobalObjectTag(
			"point-mapping", IPersistentChartDataMap.cRegistry);
	private static final XMLTag sNameTag = new XMLStringTag("chart-name");
	
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = new ArrayList<XMLTag>();

		tags.add(sChartFormatTag);
		tags.add(sProjectionTag);
		tags.add(sSeriesMappingTag);
		tags.add(sPointMappingTag);
		tags.add(sNameTag);

		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sProjectionTag) {
			return getView();
		} else if (tag == sChartFormatTag) {
			return definition;
		} else if (tag == sNameTag) {
			return getName();
		} else if (tag == sSeriesMappingTag) {
			return seriesMapping;
		} else if (tag == sPointMappingTag) {
			return pointMapping;
		} else {
			// Tags are compared by identity, so only the static tag instances above are
			// recognised; any other tag raises InvalidTagException.
			throw new InvalidTagException(this, tag);
		}
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sProjectionTag) {
			QInternalFullProjection projection = (QInternalFullProjection) value;
			setView(projection);
		} else if (tag == sChartFormatTag) {
			// Replacing the definition does not attach the maps to it; didReadXML does that once
			// reading finishes.
			definition = (QChartState) value;
		} else if (tag == sSeriesMappingTag) {
			// A value of any other registered map type is ignored and the current map is kept.
			if (value instanceof SimpleChartDataMap)
				seriesMapping = (SimpleChartDataMap) value;
		} else if (tag == sPointMappingTag) {
			if (value instanceof SimpleChartDataMap)
				pointMapping = (SimpleChartDataMap) value;
		} else if (tag == sNameTag) {
		    view.setName((String) value);
		} else {
			throw new InvalidTagException(this, tag);
		}
	}
	
	
	////
	//// IXMLReadNotify
	////

	public void willReadXML() {
		
	}

	public void didReadXML() {

	    // Deprecated mapping variables
	    if (view != null) {

	        // Applies only when the projection was read with the chart; when it is not, the
	        // document view maps the same lists after attaching its own projection.
	        DataItemList pointList = (DataItemList) XMLContext.getCurrentContext().pop("deprecatedPointList");
	        if (pointList != null)
	            setIndexMap(pointMapping, pointList.getOffsetToChartIndexMap(view.getRowAxis()));

	        DataItemList seriesList = (DataItemList) XMLContext.getCurrentContext().pop("deprecatedSeriesList");
	        if (seriesList != null)
	            setIndexMap(seriesMapping, seriesList.getOffsetToChartIndexMap(view.getColumnAxis()));
	    }

	    // Auto-gradient chart types read from a file stop using their automatic gradient paint.
	    IChartType type = definition.getChartType();
	    if (type instanceof IHasAutoGradient)
	        ((IHasAutoGradient)type).setUseGradientPaint(false);
	    
	    // Rebinding here covers a definition and maps that setXMLTagValue replaced separately.
	    definition.setPointMap(pointMapping);
	    definition.setSeriesMap(seriesMapping);
	}

	/**
	 * Builds the map's from-indexes out of an offset-to-chart index array. Each non-negative entry
	 * is shifted by the number of negative entries seen so far; each negative entry takes the
	 * current offset and then increments it. For {2, -1, 0, -1} the result is [2, 0, 1, 1]: 2+0,
	 * then 0 (offset becomes 1), 0+1, then 1 (offset becomes 2). An empty array yields an empty
	 * mapping.
	 */
	void setIndexMap(SimpleChartDataMap map, int[] indexArray) {
	    
	    List<Integer> intList = CollectionUtilities.createArrayList();
	    int offset = 0;

		for (int value : indexArray) {
			if (value >= 0)
				intList.add(value + offset);
			else
				intList.add(offset++);
		}
		
		map.setMapFrom(intList.toArray(new Integer[intList.size()]));
	}

	
    ////
    //// XMLReadAssistentContext
    ////

    private ChartReaderAssistent assistent = new ChartReaderAssistent(this);
    
    public XMLTag findDeprecatedTag(String name) {
        return assistent.findDeprecatedTag(name);
    }

    public String resolveNameForTag(XMLTag tag, Object value) {
        return assistent.resolveNameForTag(tag, value);
   }
	
	public QMatrix getTable() {
	    // Null when no view is attached; getName behaves the same way.
	    return view != null ? view.getMatrix() : null;
	}
	
	public String getName() {
	    return view != null ? view.getName() : null;
	}

    @Override
    public String toString() {
        // Yields text such as "Chart [1b6d3586]: Sales", with the identity hash in hex and "null"
        // in place of the name when there is no view.
        return Printf.format("{0} [{1}]: {2}",
            new Object[] {getClass().getSimpleName(),
            Integer.toHexString(System.identityHashCode(this)),
            getName()});
    }

}
