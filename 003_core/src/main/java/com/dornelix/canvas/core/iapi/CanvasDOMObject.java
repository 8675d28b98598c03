/*
 * Wraps a DOM element read from XML as an inert canvas object: when a tag has no class for it,
 * Handler builds one through DOMReader. Nearly every XInternalCanvasObject method returns an
 * empty, zero, identity or false value, or does nothing. State lives only in the parent link,
 * name, UUID and cloning. setParent keeps the parent's child list in step, getName and getUUID
 * come from an instance counter and the DOM, and clone maps the parent through the shared clone
 * context.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.dom.DOMObject;
import com.dornelix.general.core.iapi.dom.DOMReader;
import com.dornelix.general.core.iapi.xml.MissingXMLableClassHandler;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CanvasDOMObject extends DOMObject implements XInternalCanvasObject
{
	/**
	 * Each call returns a reader bound to a new, empty object for the given tag, so every unknown
	 * element gets its own instance.
	 */
	public static class Handler implements MissingXMLableClassHandler
	{
		public XMLDataReader getDataReader(String aTagName)
		{
			return new DOMReader(aTagName, new CanvasDOMObject());
		}
	}

	private static int globalIndex = 0;
	/**
	 * Each new instance takes the next counter value, starting at 0; getName uses it to tell
	 * instances apart.
	 */
	private int index = globalIndex++;
	private XInternalCanvasParent parent;

	@Override
	public void activate()
	{
	}

	public boolean isAlive()
	{
		return false;
	}

	@Override
	public void ancestorTransformDidChange()
	{
	}

	@Override
	public void ancestorTransformWillChange()
	{
	}

	@Override
	public void appendDescription(StringBuffer aBuffer, int aLevel)
	{
	}

	@Override
	public void applyParentRotation(Angle aRotation)
	{
	}

	@Override
	public void applyParentScale(double aScaleX, double aScaleY)
	{
	}

	@Override
	public void applyParentTranslation(double aTranslationX, double aTranslationY)
	{
	}

	@Override
	public void boundsDidChange()
	{
	}

	@Override
	public void boundsWillChange()
	{
	}

	/**
	 * All four capability checks return false, so callers that test them first, such as the resize
	 * handle drag, leave this object alone.
	 */
	@Override
	public boolean canApplyScale(double aScaleX, double aScaleY)
	{
		return false;
	}

	@Override
	public boolean canRemove()
	{
		return false;
	}

	@Override
	public boolean canSetObjectBounds()
	{
		return false;
	}

	@Override
	public boolean canSetObjectSize()
	{
		return false;
	}

	@Override
	public void clearCaches()
	{
	}

	@Override
	public boolean isConstrainAspectRatio()
	{
		return false;
	}

	@Override
	public void deactivate()
	{
	}

	@Override
	public List<XInternalCanvasObject> findInverseList(Collection<? extends XCanvasObject> aCanvasObjects)
	{
		// Nothing is searched; the given objects come back cast to the internal type.
		return CollectionUtilities.convertByCasting(aCanvasObjects);
	}

	@Override
	public <T> void gatherObjectsOfClass(Class<T> aTargetClass, List<T> aList)
	{
	}

	@Override
	public Set<Class<?>> getAllInterfaces(SubxPoint aLocation)
	{
		return Collections.emptySet();
	}

	@Override
	public XInternalCanvas getCanvas()
	{
		// The canvas is reached through the parent, which must also be an XInternalCanvasObject
		// for the cast to work; without a parent, the result is null.
		return parent != null ? ((XInternalCanvasObject) parent).getCanvas() : null;
	}

	@Override
	public List<IHandle> getHandles()
	{
		return Collections.emptyList();
	}

	@Override
	public <T> T getInterface(Class<T> aInterfaceClass, SubxPoint aLocation)
	{
		return null;
	}

	@Override
	public XLinePoint getObjectAnchor(SubxPoint aLocation, XLine aLine)
	{
		return null;
	}

	@Override
	public SubxRectangle getObjectBounds()
	{
		// A new empty rectangle is built on each call, so a caller that changes it affects nothing
		// here.
		return new SubxRectangle();
	}

	@Override
	public XInternalCanvasParent getParent()
	{
		return parent;
	}

	@Override
	public SubxPoint getTransformLocation()
	{
		return new SubxPoint();
	}

	@Override
	public Angle getTransformRotation()
	{
		return Angle.createFromDegrees(0);
	}

	@Override
	public SubxPoint getTransformRotationCenter()
	{
		return new SubxPoint();
	}

	@Override
	public double getTransformScaleX()
	{
		return 1;
	}

	@Override
	public double getTransformScaleY()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return Messages.getString("CanvasDOMObject_Type");
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public boolean objectContains(SubxPoint aLocation)
	{
		return false;
	}

	@Override
	public void setActive(boolean aIsActive)
	{
	}

	@Override
	public void setObjectBounds(SubxRectangle aRectangle)
	{
	}

	@Override
	public void setObjectSize(SubxDimension aSubxDimension)
	{
	}

	@Override
	public void setParent(XInternalCanvasParent aInternalCanvasGroupObject)
	{
		// The object is removed from the old parent's child list before the field changes, and
		// added to the new parent's list after it changes. This keeps the object in at most one
		// parent list.
		if (parent != null)
		{
			((AbstractCanvasParent) parent)._removeCanvasObject(this);
		}
		// The field is assigned only through this change's set callback, so the add step below
		// sees the new parent only if post applies it.
		new ValueChange<XInternalCanvasParent>(parent, aInternalCanvasGroupObject)
		{
			@Override
			protected void set(XInternalCanvasParent aValue)
			{
				parent = aValue;
			}
		}.post();
		if (parent != null)
		{
			((AbstractCanvasParent) parent)._addCanvasObject(this);
		}
	}

	@Override
	public void unwire()
	{
	}

	@Override
	public void wire()
	{
	}

	@Override
	public boolean addListener(IListener aListener)
	{
		return false;
	}

	@Override
	public boolean removeListener(IListener aListener)
	{
		return false;
	}

	@Override
	public boolean canSetLocation()
	{
		return false;
	}

	@Override
	public SubxPoint getLocation()
	{
		return new SubxPoint();
	}

	@Override
	public void setLocation(SubxPoint aPoint)
	{
	}

	@Override
	public void setLocation(SubxPoint aPoint, boolean aIgnoreConstraints)
	{
	}

	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		return Collections.emptySet();
	}

	@Override
	public <T> T getInterface(Class<T> aInterfaceClass)
	{
		return null;
	}

	@Override
	public String getName()
	{
		// The name is the localized type string followed by the instance counter; if that string
		// read Foo and the counter were 3, the name would be Foo3.
		return Messages.getString("CanvasDOMObject_Type") + index;
	}

	@Override
	public boolean canSetName()
	{
		return false;
	}

	@Override
	public void setName(String aName)
	{
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	public CanvasDOMObject clone()
	{
		// begin and end bracket the clone so that the parent lookup below runs in the same
		// context; the finally block makes sure end runs even on failure.
		XCloneContext.cInstance.begin();

		try
		{
			CanvasDOMObject clone = (CanvasDOMObject) XCloneContext.cInstance.clone(this, (CanvasDOMObject) super.clone());

			// The parent becomes whatever the clone context maps the original parent to.
			clone.parent = (XInternalCanvasParent) XCloneContext.cInstance.getCloned(parent, false);
			return clone;
		}
		catch (Exception e)
		{
			// Any exception from cloning comes out unchecked, wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	@Override
	public String getUUID()
	{
		// The id is the DOM's string form, so two objects whose DOMs print the same share an id.
		return getDOM().toString();
	}

	@Override
	public <T> List<T> findCanvasObjects(Class<T> aType)
	{
		return Collections.emptyList();
	}

	@Override
	public SubxRectangle getCanvasBounds()
	{
		return new SubxRectangle();
	}

	@Override
	public SubxPoint getCanvasLocation()
	{
		return new SubxPoint();
	}

	/**
	 * All four transform getters return this one shared instance, so changing it changes the
	 * transforms of every instance.
	 */
	private static SubxAffineTransform sNoTranform = new SubxAffineTransform();

	@Override
	public SubxAffineTransform getFromCanvasTransform()
	{
		return sNoTranform;
	}

	@Override
	public SubxAffineTransform getFromParentTransform()
	{
		return sNoTranform;
	}

	@Override
	public SubxRectangle getParentBounds()
	{
		return new SubxRectangle();
	}

	@Override
	public SubxAffineTransform getToCanvasTransform()
	{
		return sNoTranform;
	}

	@Override
	public SubxAffineTransform getToParentTransform()
	{
		return sNoTranform;
	}

	@Override
	public SubxPoint transformFromCanvasToObjectCoordinates(Point2D aObjectPoint)
	{
		return new SubxPoint();
	}

	@Override
	public SubxPoint transformFromCanvasToParentCoordinates(Point2D aObjectPoint)
	{
		return new SubxPoint();
	}

	@Override
	public SubxPoint transformFromObjectToCanvasCoordinates(Point2D aObjectPoint)
	{
		return new SubxPoint();
	}

	@Override
	public SubxPoint transformFromObjectToParentCoordinates(Point2D aObjectPoint)
	{
		return new SubxPoint();
	}

	@Override
	public SubxPoint transformFromParentToCanvasCoordinates(Point2D aParentPoint)
	{
		return new SubxPoint();
	}

	@Override
	public SubxPoint transformFromParentToObjectCoordinates(Point2D aParentPoint)
	{
		return new SubxPoint();
	}

	@Override
	public <V> V get(XAnonymousProperty<V> aProperty)
	{
		return null;
	}

	@Override
	public <V> void set(XAnonymousProperty<V> aProperty, V aValue)
	{
	}

	@Override
	public void assertCanLayout()
	{
	}

	@Override
	public boolean canLayout()
	{
		return false;
	}

	@Override
	public String getLayoutTooltip()
	{
		return "";
	}

	@Override
	public boolean canCopy(XCanvasObjectCollection aContext)
	{
		return false;
	}

	@Override
	public XCanvasObject findCanvasObject(String aID)
	{
		// The search covers only this object, matched by its DOM-derived id.
		if (getUUID().equals(aID))
		{
			return this;
		}

		return null;
	}

    /**
     * Hiding is not supported: setHidden does nothing and isHidden always reports false.
     */
    public boolean canSetHidden()
    {
	    return false;
    }

    public void setHidden(boolean aIsHidden)
    {
    }

    public boolean isHidden()
    {
	    return false;
    }
}
