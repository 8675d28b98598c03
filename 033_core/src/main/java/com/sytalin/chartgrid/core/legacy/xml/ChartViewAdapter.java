/*
 * Reads a chart view stored in a deprecated document format and turns it into a ChartGridView.
 * Every tag read and deprecated-tag lookup is passed to a deprecated canvas view model created
 * from the registry, and resolveObject then copies the chart grid found on that model's canvas
 * into the new view. Global references to the adapter and to the deprecated model are moved to the
 * new view, the pair is recorded in the XML context for later linking, and a charts grant is added
 * when the old view allowed chart changes.
 */
package com.sytalin.chartgrid.core.legacy.xml;

import com.sytalin.canvas.core.iapi.QDeprecatedCanvasViewModel;
import com.sytalin.chart.core.api.ChartGrants;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.internal.ChartGridView;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridCanvasObject;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

import java.util.List;
import java.util.Map;

public class ChartViewAdapter implements IXMLableAdapter<QDocumentView>, IHasDeprecatedTags
{
	QDeprecatedCanvasViewModel owner;
	
	public ChartViewAdapter()
	{
		super();
		// create a deprecated chart and pass all behavior to it
		IFactory<?> factory = XMLableRegistry.instance().getFactory("com.sytalin.chart.core.DeprecatedChartDocumentView");
		if(factory == null)
		{
			throw new RuntimeException("Could not find the deprecated tag for the chart document view");
		}
		
		owner = (QDeprecatedCanvasViewModel)factory.create();
	}
	
	@Override
	public QDocumentView resolveObject()
	{
		ChartGridView view = new ChartGridView();
		
		QChartGrid chart = null;
		// If several chart grid objects are found the last one wins; with none, chart stays null.
		for(ChartGridCanvasObject object:owner.getSytalinCanvas().getXCanvas().findCanvasObjects(ChartGridCanvasObject.class))
		{
			chart = object.getChartGrid();
		}
		
		view.copyFromChartGrid(chart);
		// The new view takes the deprecated model's short name.
		view.setName(owner.getShortName());
		// set the reference to the old view for this new one
		XMLInternalContext.getCurrentContext().swapGlobalIdReference(this, view);
		
		// put this view in a map so its relationships can be set up
		// once deserialization has finished
		@SuppressWarnings( "unchecked" )
		Map<QDocumentView, QDeprecatedCanvasViewModel> map = (Map<QDocumentView, QDeprecatedCanvasViewModel>) XMLContext.getCurrentContext().peek("deprecatedChartViews");
		// The map is created and pushed only for the first deprecated view; later views in the
		// same read add to that same map.
		if(map == null)
		{
			map = CollectionUtilities.createHashMap();
			XMLContext.getCurrentContext().push("deprecatedChartViews", map);
		}
		map.put(view, owner);
		
		// swap global references from the deprecated model to the new view
		LockSettingXMLContext.swapGlobalReferences(owner, view);
		
		// Add the charts grant
		if(owner.isAllowChartChanges())
		{
			// The model is taken from the current XML context, where it is stored under the engine
			// model's class name.
			QModel model = (QModel)XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
			LockSettingXMLContext.addGrant(model, ChartGrants.cCharts, view);
		}
		return view;
	}

	public Object getXMLTagValue(XMLTag tag)
	{
		// This and the remaining tag methods delegate unchanged to the deprecated model.
		return owner.getXMLTagValue(tag);
	}

	public List<XMLTag> getXMLTags()
	{
		return owner.getXMLTags();
	}

	public void setXMLTagValue(XMLTag tag, Object value)
	{
		owner.setXMLTagValue(tag, value);
	}

	public XMLTag findDeprecatedTag(String name)
	{
		return owner.findDeprecatedTag(name);
	}

	public String resolveNameForTag(XMLTag deprecatedTag, Object value)
	{
		return owner.resolveNameForTag(deprecatedTag, value);
	}

}
