package com.sytalin.presentation.core.internal;

import com.sytalin.canvas.core.iapi.QDeprecatedCanvasViewModel;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.sytalin.presentation.core.api.PresentationGrants;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

import java.util.List;

/**
 * This class is the mechanism the presentation uses to read files which 
 * refer to the com.sytalin.chart.core.DeprecatedChartDocumentView document view.
 * This class serves as the root of a small IXMLable adapter
 * tree which replaces the adaptee with a new presentation view taking over
 * the deprecated canvas chart's page format, canvas, name and grants.
 *
 */
public class PresentationChartViewAdapter 
	implements IXMLableAdapter<QDocumentView>, IHasDeprecatedTags{
	/**
	 * The deprecated chart view being read. Every tag read and write is delegated to it.
	 */
	QDeprecatedCanvasViewModel owner;

	public PresentationChartViewAdapter(){
		//resolve the deprecated chart view class through its registered factory
		IFactory<?> factory = XMLableRegistry.instance().getFactory("com.sytalin.chart.core.DeprecatedChartDocumentView");
		// Fails if the deprecated chart view tag is not registered, so the adapter cannot be
		// constructed without it.
		if(factory == null){
			throw new RuntimeException("Could not find the deprecated tag for the chart document view");			
		}
		owner = (QDeprecatedCanvasViewModel)factory.create();
	}
	
	
	
	@Override
	public QDocumentView resolveObject() {
		PresentationDocumentView view = 
			new PresentationDocumentView();
		// The new presentation view takes the page format, canvas and name of the deprecated view.
		view.setPageFormat(owner.getPageFormat());
		view.setSytalinCanvas(owner.getSytalinCanvas());
		view.setName(owner.getFullName());
		
		// References held by the adapter and by the deprecated view are redirected to the new
		// view, so that ids and lock settings in the file resolve to it.
		XMLInternalContext.getCurrentContext().swapGlobalIdReference(this, view);
		LockSettingXMLContext.swapGlobalReferences(owner, view);
		
		
		// If the old view allowed canvas changes, the new view gets the interaction and format
		// grants in the current model.
		if(owner.isAllowCanvasChanges()) {			
			// Relies on the model being on the current XML context while reading.
			QModel model = (QModel)XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
			LockSettingXMLContext.addGrant(model, PresentationGrants.cPresentationInteraction, view);
			LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cFormat, view);
		}
		
		return view;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		return owner.getXMLTagValue(tag);
	}

	@Override
	public List<XMLTag> getXMLTags() {
		return owner.getXMLTags();
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		owner.setXMLTagValue(tag, value);
	}

	

	/**
	 * @see com.dornelix.general.core.iapi.xml.IHasDeprecatedTags#findDeprecatedTag(java.lang.String)
	 */
	public XMLTag findDeprecatedTag(String name) {
		return owner.findDeprecatedTag(name);
	}


	/**
	 * @see com.dornelix.general.core.iapi.xml.IHasDeprecatedTags#resolveNameForTag(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
	 */
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		return owner.resolveNameForTag(deprecatedTag,value);
	}

}
