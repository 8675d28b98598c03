/*
 * Implements the shared behaviour of objects placed on a canvas. Each object holds a name, visible
 * and hidden flags, a UUID and an anonymous property store, and hangs off a parent whose chain
 * leads to the canvas. setParent drives the attach sequence: it sends bounds notices, moves the
 * object between parent lists, posts the parent change, and names and activates the object on
 * joining an active parent. The to-parent transform is built from location, rotation and scale,
 * and chaining it through the parents gives canvas coordinates. Five fixed XML tags persist the
 * stored state.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasSnapPoints;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IHideable;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ActivationChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractCanvasObject extends AbstractNotifier implements XInternalCanvasObject, IHasSnapPoints
{
    /**
     * Key for the name counters, made of a type string and a canvas. The canvas is held through a
     * WeakReference, so a map entry does not by itself keep a canvas reachable. Two keys are equal
     * when their types match, both canvases are still reachable, and the first canvas does not
     * report the second as foreign.
     */
    protected static class UniquifierKey
    {
        public UniquifierKey(XCanvas canvas, String type)
        {
            this.canvas = new WeakReference<XInternalCanvas>((XInternalCanvas)canvas);
            this.type = type;
        }
        public XInternalCanvas getCanvas()
        {
            return canvas.get();
        }
        public String type;
        public WeakReference<XInternalCanvas> canvas;
        public boolean equals(Object other)
        {
            if (other instanceof UniquifierKey)
            {
                final UniquifierKey otherKey = (UniquifierKey) other;
                return type.equals(otherKey.type) && getCanvas() != null && otherKey.getCanvas() != null &&
                        !(((Canvas) getCanvas()).isForeignCanvas(otherKey.getCanvas()));
            } else
            {
                return false;
            }
        }
        public int hashCode()
        {
            // Hashes the type only. Equality accepts different canvas objects that are not foreign
            // to each other, so the canvas cannot take part in the hash without breaking
            // equal-keys-equal-hashes.
            return type.hashCode() ^ 0x1e;
        }
    }

    /**
     * Read once at class load. Only the exact string "true" in the system property named after
     * this class plus ".DebugInternalNotification" turns on the debug output of notificationDebug.
     */
    protected static final boolean cDebugInternalNotification = "true".equals(System.getProperty(AbstractCanvasObject.class.getName() + ".DebugInternalNotification"));
    /**
     * Static and shared by every instance. Each entry maps a type and canvas to the last number
     * handed out for that type.
     */
    protected static Map<UniquifierKey, Integer> uniquifierMap = CollectionUtilities.createHashMap();

    /**
     * Transient, and reset by clone, so copies and deserialized objects start inactive until
     * activate runs.
     */
    protected transient boolean active = false;
    protected String _name;
    protected transient AbstractCanvasParent parent;
    protected XAnonymousPropertyStore propertyStore = XAnonymousPropertyStore.cFactory.create();
    protected boolean _visible = false;
    protected boolean hidden = false;
    /**
     * A fresh random value per instance. clone, forceUUID and the uuid XML tag replace it.
     */
    private String uuid = UUID.randomUUID().toString();

    public AbstractCanvasObject()
    {
        // Called before any subclass field initializers run, because the superclass constructor
        // finishes first. Values a subclass assigns here can be overwritten by its own
        // initializers.
        _initializeVariables ();
        _visible = true;
    }

    /**
     * Sets the flag directly. No wire or unwire runs and no lifecycle listener hears of it, unlike
     * activate and deactivate.
     */
    public void setActive(boolean flag)
    {
        active = flag;
    }

    protected void _initializeVariables ()
    {
    }

    public boolean canRemove()
    {
        return canLayout();
    }

    /********************************************************
     * Transforming
     * ******************************************************
     */

    public Angle getTransformRotation()
    {
        // Together with the following getters, these defaults make getToParentTransform the
        // identity: no translation, no rotation and scale 1 on both axes.
        return new Angle();
    }

    public SubxPoint getTransformRotationCenter()
    {
        return new SubxPoint();
    }

    public SubxPoint getTransformLocation()
    {
        return new SubxPoint();
    }

    public double getTransformScaleX()
    {
        return 1;
    }

    public double getTransformScaleY()
    {
        return 1;
    }

    /********************************************************
     * Canvas / Parent
     * ******************************************************
     */

    public void setParent(XInternalCanvasParent newParent)
    {
        if (parent != newParent)
        {
            // Sent while the object is still linked to its old parent and canvas, so they see the
            // bounds before the move.
            boundsWillChange();
            XCanvasParent oldParent = parent;
            // Deactivates when leaving a parent for no parent or for an inactive one. This runs
            // before removal, so unwire still sees the old parent.
            if (oldParent != null && (newParent == null || !newParent.isActive()))
                deactivate();
            // parent still equals oldParent here.
            if (parent != null)
                parent._removeCanvasObject(this);
            // The assignment goes through a posted ValueChange instead of a direct write. The
            // lines after post rely on parent already holding newParent.
            new ValueChange<XCanvasParent>(parent, newParent)
            {
                protected void set(XCanvasParent value)
                {
                    parent = (AbstractCanvasParent) value;
                }
            }.post();
            // The object joins the new parent's list before naming and activation, as the comment
            // below requires.
            if (parent != null)
                parent._addCanvasObject(this);
            // Naming and activation happen on the first attach to an active parent, or on a move
            // of an inactive object to an active parent, after the object is already in that
            // parent's list. A name that already exists is kept.
            if ((oldParent == null || !isActive()) && newParent != null && newParent.isActive())
            {
                if (_name == null)
                    setName (getNextUniqueName(getType()));
                activate();
            }
            // Sent after the attach, so the new parent and canvas see the new bounds.
            boundsDidChange();
        }
    }

    public boolean isActive()
    {
        return active;
    }

    public void deactivate()
    {
        // The guard makes a repeat call a no-op, so listeners hear of each transition once.
        if (isActive())
        {
            _activate(false);
            for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
                listener.objectDidDeactivate(this);
        }
    }

    public void activate()
    {
        if (!isActive())
        {
            _activate(true);
            for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
                listener.objectDidActivate(this);
        }
    }
    private final void _activate(final boolean flag)
    {
        // In the order used here, unwire runs before active is cleared and wire runs after it is
        // set. Both therefore always run while isActive() is true.
        new ActivationChange(flag)
        {
            protected void activate (boolean activation)
            {
                if (!activation)
                    unwire();
                active = activation;
                if (activation)
                    wire();
            }
        }.post();
    }

    public boolean isAlive()
    {
        return active;
    }

    public void wire()
    {
    }

    public void unwire()
    {
    }

    public AbstractCanvasParent getParent()
    {
        return parent;
    }

    public XInternalCanvas getCanvas()
    {
        // Found through the parent chain, so a detached object has no canvas.
        return parent != null ? parent.getCanvas() : null;
    }

    /********************************************************
     * Bounds
     * ******************************************************
     */
    public boolean canSetLocation()
    {
        return canLayout();
    }

    protected void notificationDebug(String message)
    {
        if (cDebugInternalNotification)
        {
            // Prefixes each message with the simple class name and identity hash, which tells
            // apart instances of the same class.
            System.out.println(getClass().getSimpleName() + "@" + System.identityHashCode(this) + " - " + message);
        }
    }

    public void boundsWillChange()
    {
        notificationDebug("boundsWillChange()");
        // Order is own listeners, then parent, then canvas. boundsDidChange mirrors this, calling
        // its own listeners last.
        canvasBoundsWillChange();
        if (getParent() != null)
            getParent().childBoundsWillChange(this);
        if (getCanvas() != null)
            ((Canvas) getCanvas()).objectBoundsWillChange(this);
    }

    public void boundsDidChange()
    {
        notificationDebug("boundsDidChange()");
        // Caches are cleared first, so a parent or canvas that reads bounds during its callback
        // gets fresh values.
        clearCaches();
        if (getParent() != null)
            getParent().childBoundsDidChange(this);
        if (getCanvas() != null)
            ((Canvas) getCanvas()).objectBoundsDidChange(this);
        canvasBoundsDidChange();
    }

    protected void canvasBoundsWillChange()
    {
        notificationDebug("canvasBoundsWillChange()");
        for (XCanvasObject.Listener listener : getListenerArray(XCanvasObject.Listener.class))
            listener.canvasBoundsWillChange(this);
    }

    protected void canvasBoundsDidChange()
    {
        notificationDebug("canvasBoundsDidChange()");
        for (XCanvasObject.Listener listener : getListenerArray(XCanvasObject.Listener.class))
            listener.canvasBoundsDidChange(this);
    }

    public void ancestorTransformWillChange()
    {
        // Only this object's own listeners hear of it. Its bounds within its parent are unchanged,
        // but its canvas position moves.
        notificationDebug("ancestorBoundsWillChange()");
        canvasBoundsWillChange();
    }

    public void ancestorTransformDidChange()
    {
        notificationDebug("ancestorBoundsDidChange()");
        canvasBoundsDidChange();
    }

    public boolean canvasContains(Point loc)
    {
        // Maps the canvas point through the inverse transform chain, then tests it against the
        // object bounds in object coordinates.
        return objectContains(transformFromCanvasToObjectCoordinates(loc));
    }

    public boolean objectContains(SubxPoint loc)
    {
        return getObjectBounds().contains(loc);
    }


    /********************************************************
     * Properties
     * ******************************************************
     */
    @SuppressWarnings("unchecked")
    public <V> V get(XAnonymousProperty<V> property)
    {
        return propertyStore.get(property);
    }

    public <V> void set(XAnonymousProperty<V> property, V value)
    {
        V old = get(property);
        // Unlike the XProperty setter, this stores and notifies even when the value is unchanged.
        propertyStore.set(property, value);
        notifyPropertyChanged(this, property, old, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends IPropertyObject, V> V get(XProperty<? super T, V> property, V defaultValue)
    {
        // Maps the typed property to its anonymous analog. A stored null and a missing entry both
        // yield defaultValue.
        V value = get(XAnonymousProperty.cFactory.getAnalog(property));
        if (value == null)
            value = defaultValue;
        return value;
    }

    public <T extends IPropertyObject.Mutable, V> void set(T object, XProperty<? super T, V> property, V newValue, boolean causesBoundsChange)
    {

        // The old value is read with a null default, so setting null over an absent value compares
        // equal and does nothing.
        V old = get(property, (V) null);
        if (!ObjectUtilities.equals(newValue, old))
        {
            // The bounds notices bracket only a real change, and only when the caller flags one.
            // The store write and listener calls happen between them.
            if (causesBoundsChange)
                boundsWillChange();
            propertyStore.set(XAnonymousProperty.cFactory.getAnalog(property), newValue);
            notifyPropertyChanged(object, property, old, newValue);
            if (causesBoundsChange)
                boundsDidChange();
        }
    }

    protected <T extends IPropertyObject.Mutable, V> void notifyPropertyChanged(T object, XProperty<? super T, V> property, V oldValue, V newValue)
    {
        // Listeners hear of the change first, then caches are cleared and the canvas is told.
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(object, property, oldValue, newValue);
        notifyPropertyChanged();
    }

    public void notifyPropertyChanged()
    {
        clearCaches();
        if (getCanvas() != null)
            getCanvas().notifyPropertyChanged(this);
    }

    /********************************************************
     * Simple services
     * ******************************************************
     */
    public void clearCaches()
    {
    }

    public abstract List<IHandle> getIntrinsicHandles();

    public final List<IHandle> getHandles()
    {
        // Builds a fresh list on each call: intrinsic handles first, then those the registry
        // supplies for this object.
        List<IHandle> handles = CollectionUtilities.createArrayList();
        handles.addAll(getIntrinsicHandles());
        handles.addAll(HandleProviderRegistry.instance().getAllRegisteredHandles(this));
        return handles;
    }

    @SuppressWarnings("unchecked")
    public <T> void gatherObjectsOfClass(Class<T> clazz, List<T> objects)
    {
        // Adds this object's view as clazz when getInterface offers one, and adds nothing
        // otherwise.
        final T target = getInterface(clazz);
        if (target != null)
            objects.add(target);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Starts the description at depth 0. indent writes four spaces per level.
        appendDescription(buffer, 0);
        return buffer.toString();
    }

    protected void indent(StringBuffer buffer, int indent)
    {
        for (int ct = 0; ct < indent; ct++)
            buffer.append("    ");
    }

    public AbstractCanvasObject clone()
    {
        // Wrapped in begin and end so the context can map shared references. The finally block
        // ends the context even if cloning throws.
        XCloneContext.cInstance.begin();
        try
        {
            AbstractCanvasObject clone = (AbstractCanvasObject) XCloneContext.cInstance.clone(this, (AbstractCanvasObject) super.clone());
            // The copy starts inactive. Its parent becomes whatever the context maps the original
            // parent to, and it gets a new UUID so the two objects stay distinct.
            clone.active = false;
            clone.parent = (AbstractCanvasParent) XCloneContext.cInstance.getCloned(parent, false);
            clone.uuid = UUID.randomUUID().toString();
            clone.propertyStore = (XAnonymousPropertyStore) XCloneContext.cInstance.clone(propertyStore);
            return clone;
        } finally
        {
            XCloneContext.cInstance.end();
        }
    }

    public List<SnapFrom> getSnapPoints(SubxRectangle newObjectBounds, SubxPoint newLocation, List<SnapFrom> currentList)
    {
        // Delegates with HandleType.Null to the shared utility and returns its result.
        return CanvasUtilities.cInstance.getSnapPoints(this, newObjectBounds, newLocation, currentList, XInternalCanvasObject.HandleType.Null);
    }

    private static final XMLTag cPropertiesTag = XAnonymousPropertyStore.cFactory.createTag("additional-properties");
    private static final XMLTag cVisibleTag = new XMLBooleanTag("visible", true);
    private static final XMLTag cHiddenTag = new XMLBooleanTag("hidden", false);
    private static final XMLTag cNameTag =  new XMLStringTag("name");
    private static final XMLTag cUuidTag = new XMLStringTag("uuid");

    /**
     * Returns a fresh list with the tags in a fixed order: properties, visible, hidden, name,
     * uuid.
     */
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list = CollectionUtilities.createArrayList();
        list.add(cPropertiesTag);
        list.add(cVisibleTag);
        list.add(cHiddenTag);
        list.add(cNameTag);
        list.add(cUuidTag);
        return list;
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        // Tags are matched by identity against the static instances. Any other tag throws
        // InvalidTagException.
        if (tag == cPropertiesTag)
        {
            return propertyStore;
        }
        if(tag == cVisibleTag)
        {
            return _visible;
        }
        if(tag == cHiddenTag)
        {
            return hidden;
        }
        if(tag == cNameTag)
        {
            return _name;
        }
        if (tag == cUuidTag)
            return uuid;
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        // Writes the fields directly: no layout check, no posted change, no notification. A value
        // of the wrong type throws ClassCastException, and a null for a boolean tag throws
        // NullPointerException on unboxing.
        if (tag == cPropertiesTag)
        {
            propertyStore = (XAnonymousPropertyStore) value;
        }
        else if(tag == cVisibleTag)
        {
            _visible = (Boolean)value;
        }
        else if(tag == cHiddenTag)
        {
            hidden = (Boolean)value;
        }
        else if(tag == cNameTag)
        {
            _name = (String)value;
        }
        else if(tag == cUuidTag)
        {
            uuid = (String)value;
        }
        else
        {
            throw new InvalidTagException(this, tag);
        }
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public Set<Class<?>> getAllInterfaces(SubxPoint p)
    {
        return getAllInterfaces();
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz, SubxPoint p)
    {
        return getInterface(clazz);
    }
    public boolean canSetName()
    {
        return canLayout();
    }

    public void setName(final String name)
    {
        // Throws when the canvas forbids layout. Listeners are notified even when the new name
        // equals the old one.
        assertCanLayout ();
        String oldName = _name;
        new ValueChange<String>(oldName,name)
        {
            protected void set(String value)
            {
                _name = value;
            }
        }.post();
        notifyPropertyChanged(this, IHasName.name, oldName, name);
    }

    public String getName()
    {
        return _name;
    }

    protected String getNextUniqueName(String base)
    {
        // The key uses the object's current canvas. The counter starts at 0 and is incremented
        // before it is stored. For base "Box", the first call on a canvas gives "Box1" and the
        // next gives "Box2".
        UniquifierKey key = new UniquifierKey(getCanvas(), base);
        Integer uniquifier = uniquifierMap.get(key);
        if(uniquifier == null)
        {
            uniquifier = 0;
        }
        uniquifierMap.put(key, uniquifier = uniquifier + 1);
        return base + uniquifier;
    }

    public List<XInternalCanvasObject> findInverseList(Collection<? extends XCanvasObject> orig)
    {
        // Returns this object alone when orig is non-null and lacks it. Returns an empty list when
        // orig is null or already holds it.
        if (orig != null && !orig.contains(this))
            return CollectionUtilities.singletonList((XInternalCanvasObject) this);
        else
            return Collections.emptyList();
    }

    public boolean canSetObjectBounds()
    {
        // Bounds are fixed by default: setObjectBounds ignores its input unless a subclass
        // overrides both.
        return false;
    }

    public boolean canSetObjectSize()
    {
        return canSetObjectBounds();
    }

    public void setObjectBounds(SubxRectangle rect) {
    }

    public void setObjectSize(SubxDimension size)
    {
        // Keeps the current x and y and replaces only the width and height.
        setObjectBounds(new SubxRectangle(getObjectBounds().x, getObjectBounds().y, size.width, size.height));
    }

    public boolean isConstrainAspectRatio()
    {
        return false;
    }

    public void forceUUID(String uuid)
    {
        // Replaces the id with no notification or posted change.
        this.uuid = uuid;
    }

    public String getUUID()
    {
        return uuid;
    }

    /********************************************************
     * Transforms
     * ******************************************************
     */

    public SubxAffineTransform getToCanvasTransform()
    {
        // t equals the parent's to-canvas transform times the own to-parent transform. A point
        // therefore passes through its own transform first, then through each parent's in turn up
        // to the canvas.
        SubxAffineTransform t = new SubxAffineTransform();
        if (getParent() != null)
            t.concatenate(getParent().getToCanvasTransform());
        t.concatenate(getToParentTransform());
        return t;
    }

    public SubxAffineTransform getFromCanvasTransform()
    {
        SubxAffineTransform t = new SubxAffineTransform();
        // This is the inverse order of getToCanvasTransform: the parent's from-canvas transform is
        // applied to a point first, then this object's inverse.
        t.concatenate(getFromParentTransform());
        if (getParent() != null)
            t.concatenate(getParent().getFromCanvasTransform());
        return t;
    }

    public SubxAffineTransform getToParentTransform()
    {
        SubxAffineTransform at = new SubxAffineTransform();
        SubxPoint location = getTransformLocation();
        // Applied to a point in reverse order: scale, then rotation about the center, then
        // translation. For location (10,5), no rotation and scale 2, the object point (1,1) maps
        // to (12,7).
        at.translate(location.getX(), location.getY());
        Angle theta = getTransformRotation();
        if (theta.isNonZero())
        {
            SubxPoint center = getTransformRotationCenter();
            at.rotate(theta.getRadians(), center.getX(), center.getY());
        }
        at.scale(getTransformScaleX(),getTransformScaleY());
        return at;
    }


    public SubxAffineTransform getFromParentTransform()
    {
        try
        {
            // Any IllegalStateException from createInverse is rethrown as a RuntimeException.
            return getToParentTransform().createInverse();
        }
        catch (IllegalStateException e)
        {
            throw new RuntimeException("Unable to create inverse of Object transform");
        }
    }


    public SubxPoint transformFromCanvasToObjectCoordinates(Point2D point)
    {
        SubxPoint newPoint = new SubxPoint();
        getFromCanvasTransform().transform(point, newPoint);
        return newPoint;
    }


    public SubxPoint transformFromObjectToCanvasCoordinates(Point2D point)
    {
        SubxPoint newPoint = new SubxPoint();
        getToCanvasTransform().transform(point, newPoint);
        return newPoint;
    }


    public SubxPoint transformFromParentToObjectCoordinates(Point2D point)
    {
        SubxPoint newPoint = new SubxPoint();
        getFromParentTransform().transform(point, newPoint);
        return newPoint;
    }


    public SubxPoint transformFromObjectToParentCoordinates(Point2D point)
    {
        SubxPoint newPoint = new SubxPoint();
        getToParentTransform().transform(point, newPoint);
        return newPoint;
    }

    public SubxPoint transformFromParentToCanvasCoordinates(Point2D point)
    {
        // Goes from parent to object through the inverse, then from object out to canvas.
        return transformFromObjectToCanvasCoordinates(transformFromParentToObjectCoordinates(point));
    }

    public SubxPoint transformFromCanvasToParentCoordinates(Point2D point)
    {
         return transformFromObjectToParentCoordinates(transformFromCanvasToObjectCoordinates(point));
    }

    public final SubxRectangle getParentBounds()
    {
        // An axis-aligned box around the transformed bounds. A rotated object therefore gets a box
        // larger than its own bounds.
        return getToParentTransform().createTransformedShape(getObjectBounds()).getBounds2D();
    }

    public final SubxRectangle getCanvasBounds()
    {
        return getToCanvasTransform().createTransformedShape(getObjectBounds()).getBounds2D();
    }

    /******************************************
     * Finding
     ******************************************
     ******************************************/
    public <T> List<T> findCanvasObjects(Class<T> clazz)
    {
        // Returns a fresh list filled by gatherObjectsOfClass.
        List<T> list = CollectionUtilities.createArrayList();
        this.gatherObjectsOfClass(clazz,list);
        return list;
    }

    /******************************************
     * Layout
     ******************************************
     ******************************************/
    public SubxPoint getCanvasLocation()
    {
        // getLocation is taken to be in parent coordinates and is mapped out to the canvas.
        return transformFromParentToCanvasCoordinates(getLocation());
    }

    public boolean canLayout()
    {
        // A detached object has no canvas, so it can always lay out.
        if (getCanvas() != null && !getCanvas().canLayout())
            return false;
        return true;
    }

    public void assertCanLayout()
    {
        // A no-op when detached, matching canLayout.
        if (getCanvas() != null)
            getCanvas().assertCanLayout();
    }


    /********************************************************
     * MANAGEMENT
     * ******************************************************
     */

    public String getLayoutTooltip()
    {
        // Null until a name is set, either when the object first joins an active parent or through
        // XML.
        return getName();
    }
    public boolean canCopy(XCanvasObjectCollection context)
    {
        return true;
    }

    public XCanvasObject findCanvasObject(String id)
    {
        // Matches on UUID only, not on name.
        if (getUUID().equals(id))
            return this;
         return null;
    }

    public boolean canSetHidden()
    {
        return canLayout();
    }

    public void setHidden(boolean flag)
    {
        // Follows the same pattern as setName: check layout, post the change, then notify even
        // when the flag is unchanged.
        assertCanLayout();
        final boolean oldVal = this.hidden;
        new ValueChange<Boolean>(oldVal, flag)
        {
            protected void set(Boolean value)
            {
                hidden = value;
            }
        }.post();
        notifyPropertyChanged(this, IHideable.hidden, oldVal, flag);
    }

    public boolean isHidden()
    {
        return hidden;
    }
}
