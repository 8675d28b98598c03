package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Shape;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractCanvasObjectLinePoint extends AbstractLinePoint {

	/**
	 * Told when the point is wired (active) or about to be unwired, and when its object moves.
	 */
	public interface Listener extends IListener {
		void didActivate( AbstractCanvasObjectLinePoint sender );

		void willDeactivate( AbstractCanvasObjectLinePoint sender );

		void locationUpdated( AbstractCanvasObjectLinePoint sender );
	}

	protected XCanvasObject object;

	private transient List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private transient IListener objectListener;

	private transient IListener removalListener;

	/**
	 * Set between the canvas's will- and did- group or ungroup events, so the object's temporary
	 * removal during regrouping does not detach the line.
	 */
	transient boolean grouping = false;

	/**
	 * Creates the listener on the wrapped {@link XCanvasObject} and the listener on its
	 * {@link XCanvas} that tracks grouping and removal of the object.
	 */
	protected void createCanvasListeners() {
		objectListener = new XCanvasObject.ListenerAdapter() {
			public void canvasBoundsDidChange(XCanvasObject sender) {
				// The bounds have already changed, but the line still gets both calls in this
				// order so it can bracket its own bounds update.
				willMove();
				didMove();
				for ( Listener listener : listeners ) {
					listener.locationUpdated( AbstractCanvasObjectLinePoint.this );
				}
			}
		};
		removalListener = new XCanvas.ListenerAdapter() {
			@Override
			public void didGroup( XCanvas sender, XGroup group ) {
				grouping = false;
			}
			@Override
			public void didUngroup( XCanvas sender, List<? extends XCanvasObject> objects ) {
				grouping = false;
			}
			@Override
			public void willGroup( XCanvas sender, List<? extends XCanvasObject> objectsToGroup ) {
				grouping = true;
			}
			@Override
			public void willUngroup( XCanvas sender, XGroup group ) {
				grouping = true;
			}
			public void canvasObjectWillRemove( XCanvas sender, XCanvasObject object ) {
				// Only removal of this point's own object, outside grouping, turns the point into
				// a coordinate point.
				if ( !grouping && object == AbstractCanvasObjectLinePoint.this.object ) {
					line.replacePointWithCoordinatePoint( AbstractCanvasObjectLinePoint.this );
				}
			}
		};
	}


	/**
	 * Creates a point without an object; the object is set later.
	 */
	public AbstractCanvasObjectLinePoint() {
		this( null );
	}


	/**
	 * @param object The target of the point's location.
	 */
	protected AbstractCanvasObjectLinePoint( XCanvasObject object ) {
		setObject( object );
		createCanvasListeners();
	}


	public void setObject( XCanvasObject object ) {
		this.object = object;
	}

	public XCanvasObject getObject() {
		return object;
	}

	/**
	 * Takes only {@link Listener}s, each once.
	 */
	public boolean addListener( IListener listener ) {
		return listener instanceof Listener && !listeners.contains( listener ) && listeners.add( (Listener)listener );
	}

	public boolean removeListener( IListener listener ) {
		return listeners.remove( listener );
	}


	public boolean mustEndLine() {
		return true;
	}

	protected void willMove() {
		if ( null != line ) {
			line.boundsWillChange();
		}
	}

	protected void didMove() {
		if ( null != line ) {
			line.boundsDidChange();
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// Method Group: Geometry
	// These methods implement logic for various geometric queries and calculations
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the object outline transformed into the canvas coordinate system.
	 * @return A boundary expressed in canvas coordinates that outlines anchor points (valid line
	 * connecting points) on the object.
	 */
	@Override
	public ISubxShape getCanvasOutline() {
		// Needs a non-null object, which the no-argument constructor leaves unset.
		return object.getToCanvasTransform().createTransformedShape( getObjectOutline() );
	}

	/**
	 * Transforms the object anchor point into the canvas coordinate system.
	 * @return The point on the object outline where lines should attach.
	 */
	@Override
	public SubxPoint getCanvasAnchorPoint() {
		SubxPoint canvasPoint = new SubxPoint();
		SubxPoint objectAnchorPoint = getObjectAnchorPoint();
		object.getToCanvasTransform().transform( objectAnchorPoint, canvasPoint );
		return canvasPoint;
	}


	/**
	 * Returns the outline in the local object coordinate system for the object.
	 * @return A boundary expressed in object coordinates that outlines anchor points (valid line
	 * connecting points) on the object.
	 */
	protected abstract Shape getObjectOutline();

	@Override
	public abstract SubxPoint getObjectAnchorPoint();


	protected void wire() {
		super.wire();
		object.addListener( objectListener );
		// The canvas listener is added only when not grouping and the object is on a canvas;
		// unwire checks the same condition before removing it.
		if ( !grouping && object.getCanvas() != null ) {
			object.getCanvas().addListener( removalListener );
		}
		for ( Listener listener : listeners ) {
			listener.didActivate( this );
		}
	}


	protected void unwire() {
		for ( Listener listener : listeners ) {
			listener.willDeactivate( this );
		}
		if ( !grouping && object.getCanvas() != null ) {
			object.getCanvas().removeListener( removalListener );
		}
		// Listeners come off in the reverse order of wire.
		object.removeListener( objectListener );
		super.unwire();
	}


	public AbstractLinePoint clone() {
		// The finally block always ends this clone context, even if cloning throws.
		XCloneContext.cInstance.begin();
		try {
			AbstractCanvasObjectLinePoint clone = (AbstractCanvasObjectLinePoint)XCloneContext.cInstance.clone( this, (AbstractCanvasObjectLinePoint)super.clone() );
			// The shallow copy shares the original's listeners, which point at the original
			// instance, so the clone needs its own.
			clone.createCanvasListeners();
			clone.listeners = new CopyOnWriteArrayList<Listener>();
			// The object is cloned through the same context as the point.
			XCanvasObject object = (XCanvasObject)XCloneContext.cInstance.clone( this.object );
			clone.setObject( object );
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	private static final XMLTag cObjectTag = XMLObjectTag.createGlobalObjectTag( "object", CanvasObjectFactoryRegistry.instance() );

	public List<XMLTag> getXMLTags() {
		List<XMLTag> collector = super.getXMLTags();
		collector.add( cObjectTag );
		return collector;
	}

	public Object getXMLTagValue( XMLTag tag ) {
		if ( tag == cObjectTag ) {
			return object;
		}
		return super.getXMLTagValue( tag );
	}

	public void setXMLTagValue( XMLTag tag, Object object ) {
		if ( tag == cObjectTag ) {
			XCanvasObject canvasObject = (XCanvasObject)object;
			// XML reading may yield an adapter, which is resolved to the real canvas object before
			// it is stored.
			if ( canvasObject instanceof IXMLableAdapter ) {
				canvasObject = (XCanvasObject)((IXMLableAdapter)canvasObject).resolveObject();
			}
			setObject( canvasObject );
		} else {
			super.setXMLTagValue( tag, object );
		}
	}


	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll( object.getAllInterfaces() );
		return set;
	}


	public <T> T getInterface( Class<T> clazz ) {
		T ret = super.getInterface( clazz );
		// The point's own interfaces take precedence; the object is asked only when the point has
		// none.
		return ret == null ? object.getInterface( clazz ) : ret;
	}

	@Override
	public String toString() {
		return super.toString() + " : " + object;
	}

}
