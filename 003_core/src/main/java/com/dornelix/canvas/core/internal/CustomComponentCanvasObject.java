/*
 * Wraps an ICustomCanvasComponent view as a canvas object: name calls pass through to the view,
 * the view is saved and loaded as an extra XML tag, and each view change is passed on to listeners
 * as a possible bounds change. Every path that sets the view goes through setView, which also
 * links the view back to this object. The no-argument constructor leaves the view null, so it must
 * be set from XML before name or type calls.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.QInternalCustomComponentCanvasObject;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

/**
 * CustomComponentCanvasObject represents an instance of a component, and is
 * responsible for translating its operation into the model
 */
public class CustomComponentCanvasObject 
	extends ComponentModelCanvasObject
	implements QInternalCustomComponentCanvasObject
	{
	/** The factory. */
	public static CustomComponentCanvasObject.Factory cFactory = new Factory();

	/** The view for this component */
	private ICustomCanvasComponent view; 

	private static final XMLTag sViewTag =
		XMLTagFactory.createObjectTag("view", ICustomCanvasComponent.cRegistry,
		true);

	public CustomComponentCanvasObject() {
	}
	
	public CustomComponentCanvasObject(ICustomCanvasComponent view) {
		setView(view);
	}
	
	/**
	 * A null view throws here. Each call adds a fresh listener to the given view.
	 */
	private void setView(ICustomCanvasComponent view) {
		this.view = view;
		this.view.setCanvasObjectParent(this);
		view.addListener(new ICustomCanvasComponent.Listener() {
			public void viewChanged(ICustomCanvasComponent component) {
				// Only listeners registered for IComponentModelCanvasObject.Listener are told,
				// each with this object as the source.
				for (IComponentModelCanvasObject.Listener l : getListenerArray(IComponentModelCanvasObject.Listener.class)) {
					l.componentBoundsMayChange(CustomComponentCanvasObject.this);
				}
			}
		});
	}
	
	@Override
	public boolean canSetName() {
		return view.canSetName();
	}
	
	@Override
	public String getName() {
		return view.getName();
	}
	
	@Override
	public void setName(String name) {
		view.setName(name);
	}
	
	@Override
	public String getType() {
		// The view's name follows the prefix with no separator, so a view named "Chart" gives
		// "Custom ViewChart".
		return "Custom View" + view.getName();
	}

	public ICustomCanvasComponent getView() {
		return view;
	}
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sViewTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		// Tags are compared by identity, so only the shared sViewTag instance selects the view.
		if (tag == sViewTag) {
			return view;
		}
		else {
			return super.getXMLTagValue(tag);
		}
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sViewTag) {
			// Going through setView means a loaded view is linked back to this object and gets its
			// change listener.
			setView((ICustomCanvasComponent)value);
		}
		else {
			super.setXMLTagValue(tag, value);
		}
	}

	/** The factory for creating CustomComponentCanvasObject's */
	public static class Factory 
		extends GenericFactory<QCustomComponentCanvasObject> 
		implements QCustomComponentCanvasObject.Factory
		{
		/** Creates a new Factory. */
		public Factory() {
			super(CustomComponentCanvasObject.class);
		}

		public QCustomComponentCanvasObject create(ICustomCanvasComponent view) {
			return new CustomComponentCanvasObject(view);
		}

	}
	
	@Override
	public CustomComponentCanvasObject clone() {
		// end is in finally so the shared clone context is closed even if cloning throws. This
		// object and its copy are passed to the context before the view is cloned through it.
		XCloneContext.cInstance.begin();
		try {
			CustomComponentCanvasObject that = XCloneContext.
					cInstance.clone(this, (CustomComponentCanvasObject)super.clone());
			// The copy gets its own cloned view through setView, so that view points back to the
			// copy and not to this object.
			that.setView((ICustomCanvasComponent)XCloneContext.cInstance.clone(view));
			return that;
		}
		finally {
			XCloneContext.cInstance.end();
		}
	}

	@Override
	public void setSize(SubxDimension size) {
		super.setSize(size);
	}
	
	@Override
	public SubxDimension getSize() {
		// Size is read back from getObjectSize(), while setSize only defers to the superclass.
		return getObjectSize();
	}
}
