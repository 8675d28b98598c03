/*
 * A canvas container that keeps its children in a local coordinate space centered on the origin,
 * and places that space in its parent with a location point and a rotation angle. When children
 * are added, removed, regrouped, rescaled or resized, resetOrigin shifts every locatable child so
 * their combined bounds center on (0,0) and moves the group's location to make up for it. The
 * resetting flag suspends that recentering while a batch of child changes runs, so it happens once
 * at the end. Location, rotation and background edits are posted as ValueChange objects, then
 * announced as property changes. Bounds changes are bracketed by boundsWillChange and
 * boundsDidChange, which pass them on to the children as ancestor-transform changes. The class
 * also handles a title bar whose text comes from a string provider, padding, XML persistence
 * including legacy tags, and cloning.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.IHasTitleBar;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.iapi.AbstractCanvasParent;
import com.dornelix.canvas.core.iapi.BoundedResizeHandle;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalGroup;
import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasAnonymousTextFormat;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.SimpleStringProvider;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLRectangleTag;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Group 
extends AbstractCanvasParent 
implements XInternalGroup, 
    IHasBindableProperties, 
    IHasDeprecatedTags,
    IHasAnonymousTextFormat,
    IHasSilentProperties
{
    /**
     * Applied in the constructor as the anonymous foreground colour, so group titles start in this
     * colour.
     */
    private static final Color cDefaultTextColor = new Color(40,70,70);
    /**
     * Fallback title bar paint, used by getTitleBarPaint and, through it, by getLineColor when no
     * titleBarPaint property is set.
     */
    private static final SubxColor cDefaultTitleBarColor = new SubxColor(210,210,210);

    /**
     * Position of the group's local origin in parent coordinates; resetOrigin keeps the children's
     * bounds center at this origin.
     */
    protected SubxPoint location = new SubxPoint(0,0);
    /**
     * Source of the title text; setDocumentManager and clone replace it, and titleListener must be
     * moved to each replacement.
     */
    private IStringProvider titleProvider = new SimpleStringProvider();

    private IStringProvider.Listener titleListener;
    /**
     * The listener forwards each display-string change as a displayTitle property notification
     * with a null old value, because the provider only reports the new string.
     */
    private IStringProvider.Listener createTitleListener()
    {
        return new IStringProvider.ListenerAdapter()
        {
            public void displayStringChanged(IStringProvider sender)
            {
                notifyPropertyChanged(
                    Group.this,
                    XGroup.displayTitle,
                    null,
                    sender.getDisplayString());
            }
        };
    }

    /**
     * Background starts transparent, so a new group paints no fill.
     */
    private SubxPaint background = PaintUtilities.cTransparent;

    protected Angle rotation = new Angle();
    
    public Group()
    {
        this(null);
    }

    /**
     * Objects are added with resetting set, so the per-add callbacks skip recentering; resetOrigin
     * then runs once over the full set. A null list leaves the group empty and uncentered. Bold
     * font and the default text colour are then set as anonymous property defaults.
     */
    public Group(List<? extends XCanvasObject> objects)
    {
        // Kept in a field so setDocumentManager can detach it from the old provider before
        // switching.
        titleListener = createTitleListener();
        titleProvider.addListener(titleListener);

        if (objects != null)
        {
            resetting = true;
            try
            {
                addCanvasObjects(objects);
            }
            finally
            {
                resetting = false;
            }
            
            resetOrigin();
        }
        
        set(XAnonymousProperty.cFactory.getAnalog(IHasFont.fontBold), Boolean.valueOf(true));
        set(XAnonymousProperty.cFactory.getAnalog(IHasTextFormat.foregroundColor), cDefaultTextColor);
    }
    
    /**
     * Each single add changes the children's bounds, so the group recenters unless a batch
     * operation has set resetting.
     */
    public void canvasObjectDidAdd(XInternalCanvasObject object)
    {
        super.canvasObjectDidAdd(object);
        if (!resetting)
        {
            resetOrigin();
        }
    }
    
    public void canvasObjectDidRemove(XInternalCanvasObject object)
    {
        super.canvasObjectDidRemove(object);
        if (!resetting)
        {
            resetOrigin();
        }
    }
    
    /**
     * True while a batch of child changes runs; canvasObjectDidAdd/Remove and
     * childBoundsDidChange/WillChange skip their work while it is set. Transient, so it is not
     * part of serialized state.
     */
    private transient boolean resetting = false;

    /**
     * Example: if the children's bounds (padding and title bar included) center at (10,-4), each
     * locatable child moves by (-10,+4), and the group's location becomes the parent-space image
     * of (10,-4). The children therefore stay put on screen while the local origin moves to their
     * center. Setting resetting for the duration stops the child moves from calling back into this
     * method.
     */
    protected void resetOrigin()
    {
        resetting = true;
        try
        {
            SubxRectangle bounds = getObjectBounds();
            // When the bounds are already centered, no child is moved, but the location is still
            // recomputed and set below.
            if (!bounds.getCenter().equals(new SubxPoint(0,0)))
            {
                for (XInternalCanvasObject object : objects)
                {
                    IHasLocation locatable =
                        object.getInterface(IHasLocation.class);
                    if (locatable != null)
                    {
                        SubxPoint old = locatable.getLocation();
                        SubxPoint newPoint = new SubxPoint(
                            old.getX() - bounds.getCenterX(),
                            old.getY() - bounds.getCenterY());
                        // Passes true to skip location constraints, since this is an internal
                        // shift and the rendered position must not change.
                        locatable.setLocation(newPoint, true);
                    }
                }
            }
            // The bounds were measured before the children moved, so this is the old center in
            // local coordinates; the local variable shadows the field.
            SubxPoint location = new SubxPoint(bounds.getCenterX(), bounds.getCenterY());
            // Mapped through the to-parent transform while it still reflects the old location and
            // rotation, so the new location lands where the children's center appeared.
            getToParentTransform().transform(location, location);
            setLocation(location);
        }
        finally
        {
            resetting = false;
        }
    }

    /**
     * Suspends recentering while the parent class moves children into the new subgroup, then
     * recenters once in finally, even if the call throws.
     */
    public XGroup createGroup(List<? extends XCanvasObject> groups)
    {
        resetting = true;
        try
        {
            return super.createGroup(groups);
        }
        finally
        {
            resetting = false;
            resetOrigin();
        }
    }

    /**
     * Same batching as createGroup: children released by the subgroup do not each trigger
     * recentering.
     */
    public List<? extends XCanvasObject> ungroup(XGroup group)
    {
        resetting = true;
        try
        {
            return super.ungroup(group);
        }
        finally
        {
            resetting = false;
            resetOrigin();
        }
    }
    
    public SubxPoint getTransformLocation()
    {
        return getLocation();
    }
    
    public Angle getTransformRotation()
    {
        return getRotation();
    }
    
    public boolean canSetRotation()
    {
        return canLayout();
    }
    
    public Angle getRotation()
    {
        return rotation;
    }
    
    /**
     * Sets the rotation for this group.
     * When a group's rotation changes, all the internal components'
     * bounds remain the same - it is the group's bounds that change,
     * which in turn transforms the components in the rendered canvas.
     * 
     * @param rotation
     */
    public void setRotation(final Angle rotation)
    {
        // Order matters: boundsWillChange runs before the value changes so children see the
        // transform change bracketed, and boundsDidChange runs after the notification.
        assertCanLayout();
        final Angle oldValue = getRotation();
        boundsWillChange();
        ValueChange<Angle> change = new ValueChange<Angle>(oldValue, rotation)
        {
            protected void set(Angle value)
            {
                Group.this.rotation = value;
            }
        };
        change.post();
        notifyPropertyChanged(this, IHasRotation.rotation, oldValue, rotation);
        boundsDidChange();
        // Re-submits the current location through the constraint check, since a rotated group may
        // constrain differently; it only moves if the constrained point differs.
        setLocation(getLocation());
    }

    public SubxPoint getLocation()
    {
        // Returns a copy so callers cannot change the field without going through setLocation.
        return new SubxPoint(location);
    }

    public void setLocation(SubxPoint loc)
    {
        setLocation(loc, false);
    }
    
    /**
     * Unless ignoreConstraint is set, the point is first passed through the canvas constraint.
     * Nothing happens when canSetLocation is false or the point equals the current location, so
     * repeated calls send no duplicate notifications.
     */
    public void setLocation(SubxPoint loc, 
        boolean ignoreConstraint)
    {
        assertCanLayout();
        if (!ignoreConstraint)
        {
             loc = XCanvasUtilities.cInstance.getConstrainedLocation(this, loc);
        }

        SubxPoint oldValue = getLocation();
        if (canSetLocation() && !loc.equals(getLocation()))
        {
            boundsWillChange();

            // Stores a clone so later changes to the caller's point do not alter the group's
            // location.
            final SubxPoint locClone = loc.clone();
            ValueChange<SubxPoint> change = new ValueChange<SubxPoint>(oldValue, locClone)
            {
                protected void set(SubxPoint value)
                {
                    Group.this.location = value;
                }
            };
            change.post();
            notifyPropertyChanged(this, IHasLocation.location, oldValue, loc);
            boundsDidChange();
        }
    }
    
    /**
     * Takes a point in the group's own coordinates, converts it through the to-parent transform,
     * and makes it the new location.
     */
    public void setObjectLocation(SubxPoint location)
    {
        setLocation(getToParentTransform().transform(location, new SubxPoint()));
    }

    /**
     * Rejects NaN and any factor below 0.01, so (0.5, 0.005) fails; otherwise every child must
     * accept the scale. An empty group accepts any valid pair.
     */
    public boolean canApplyScale(double scaleX, double scaleY)
    {
        if (!Double.isNaN(scaleX) && 
            !Double.isNaN(scaleY) &&
            (scaleX >= 1e-2) &&
            (scaleY >= 1e-2))
        {
            for (XInternalCanvasObject kid : objects)
            {
                if (!kid.canApplyScale(scaleX, scaleY))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    
    /**
     * When allowed, fits a rectangle from GeometryUtilities.largestProportionalRectangleInside
     * into the request and derives scales from it. For example, a current 100x50 with a returned
     * 300x150 gives wScale = hScale = 3. A 0/0 division yields NaN, which canApplyScale rejects.
     */
    public void setObjectBounds(SubxRectangle bounds)
    {
        if (!canSetObjectBounds())
        {
            return;
        }
        SubxRectangle current = getObjectBounds();
        SubxRectangle newBounds = GeometryUtilities.largestProportionalRectangleInside(current, bounds);
        double wScale = newBounds.getWidth() / current.getWidth();
        double hScale = newBounds.getHeight() / current.getHeight();
        if (!canApplyScale(wScale, hScale))
        {
            return;
        }

        // Children are scaled with recentering suspended, then resetOrigin runs once in finally.
        boundsWillChange();
        resetting = true;
        try
        {
            for (XInternalCanvasObject kid : objects)
            {
                kid.applyParentScale(wScale, hScale);
            }
        }
        finally
        {
            resetting = false;
            resetOrigin();
        }
        // The center of the fitted rectangle is in local coordinates, so it is mapped into parent
        // space before becoming the new location.
        SubxPoint newLocation = 
            newBounds.getCenter();

        getToParentTransform().transform(
            newLocation, 
            newLocation);
        setLocation(newLocation);
        boundsDidChange();
    }

    /**
     * Re-entry guard: while children are being told about the transform change, any call back into
     * boundsWillChange or boundsDidChange on this group is a no-op.
     */
    private volatile boolean notifyingChildren = false;
    
    /**
     * Children are warned before the group's own will-change notice; boundsDidChange mirrors this,
     * with its own notice first and the children after.
     */
    public void boundsWillChange()
    {
        if (!notifyingChildren)
        {
            notificationDebug("Group.boundsWillChange()");
            notifyingChildren = true;
            try
            {
                for (XInternalCanvasObject object : objects)
                {
                    object.ancestorTransformWillChange();
                }
            }
            finally
            {
                notifyingChildren = false;
            }
            
            super.boundsWillChange();
        }
        else
        {
            notificationDebug("Group.boundsWillChange() - NOOP");
        }
    }
    
    public void boundsDidChange()
    {
        if (!notifyingChildren)
        {
            notificationDebug("Group.boundsDidChange()");
            
            super.boundsDidChange();

            notifyingChildren = true;
            try
            {
                for (XInternalCanvasObject object : objects)
                {
                    object.ancestorTransformDidChange();
                }
            }
            finally
            {
                notifyingChildren = false;
            }
        }
        else
        {
            notificationDebug("Group.boundsDidChange() - NOOP");
        }
    }

    /**
     * Handles follow getObjectBounds, so they enclose the padding and title bar as well as the
     * children.
     */
    public List<IHandle> getIntrinsicHandles()
    {
        return BoundedResizeHandle.createDefaultHandles(
            this, 
            getObjectBounds());
    }

    public boolean isConstrainAspectRatio()
    {
        return true;
    }

    /**
     * Moves each child into the parent's space: rotation is applied before translation because
     * child coordinates are relative to the group origin, so they are rotated about that origin
     * and then offset by the group location. Children are reparented in reverse order. The group
     * then detaches itself, and the returned copy keeps the original order.
     */
    public List<XInternalCanvasObject> ungroupCanvasObjects()
    {
        resetting = true;
        try
        {
            List<XInternalCanvasObject> retValue = new ArrayList<XInternalCanvasObject>(objects);
            for (XInternalCanvasObject object : CollectionUtilities.reversed(retValue))
            {
                object.applyParentRotation(getRotation());
                object.applyParentTranslation(
                    getLocation().getX(),
                    getLocation().getY());
                object.setParent(getParent());
            }
            setParent(null);
            return retValue;
        }
        finally
        {
            resetting = false;
        }
    }

    /**
     * Rotates the location about the parent's origin by theta, then adds theta to the group's own
     * rotation, so the group turns rigidly with its parent.
     */
    public void applyParentRotation(Angle theta)
    {
        SubxAffineTransform at = new SubxAffineTransform();
        at.rotate(theta.getRadians());
        SubxPoint p = getLocation();
        at.transform(p,p);
        setLocation(p);
        setRotation(getRotation().add(theta));
    }

    public void applyParentTranslation(double dx, double dy)
    {
        SubxPoint p = getLocation();
        setLocation(new SubxPoint(p.getX() + dx, p.getY() + dy));
    }

    /**
     * Scales the location in parent space, then works out new bounds from the scaled size. Bounds
     * are set centered on the origin before the scaled location is restored.
     */
    public void applyParentScale(double scaleX, double scaleY)
    {
        SubxAffineTransform parentTransform = new SubxAffineTransform();
        parentTransform.scale(scaleX, scaleY);

        SubxPoint location = getLocation();
        parentTransform.transform(location, location);
        
        SubxRectangle bounds = getObjectBounds();

        double newWidth;
        double newHeight;
        
        // With rotation, the parent scale is combined with the from-parent transform. Each axis's
        // effective scale is taken as the matrix scale entry divided by cos, or the shear entry
        // divided by sin when the scale entry is zero, as at a quarter turn where cos is zero.
        if (getRotation().isNonZero())
        {
            SubxAffineTransform transform = getFromParentTransform();
            parentTransform.concatenate(transform);
            Angle r = getRotation();
            
            // The zero starts are always overwritten by the two assignments below.
            double rScaleX = 0;
            double rScaleY = 0;
    
            rScaleX = 
                Math.abs(parentTransform.getScaleX() != 0 ?
                    parentTransform.getScaleX() / r.cos() :
                    parentTransform.getShearX() / -r.sin());
            rScaleY = 
                Math.abs(parentTransform.getScaleY() != 0 ?
                    parentTransform.getScaleY() / r.cos() :
                    parentTransform.getShearY() / r.sin());
            
            newWidth = bounds.getWidth() * rScaleX;
            newHeight = bounds.getHeight() * rScaleY;
        }
        else
        {
            newWidth = bounds.getWidth() * scaleX;
            newHeight = bounds.getHeight() * scaleY;
        }
        
        setObjectBounds(new SubxRectangle(-newWidth/2, -newHeight/2, newWidth, newHeight));
        setLocation(location);
    }

    /**
     * A child's bounds change shifts the group's center, so the group recenters afterwards; this
     * is skipped while a batch has resetting set.
     */
    public void childBoundsDidChange(XInternalCanvasObject object)
    {
        if (!resetting)
        {
            super.childBoundsDidChange(object);
            resetOrigin();
        }
    }

    /**
     * Forwarded only outside batches, matching childBoundsDidChange so will/did notices stay
     * paired.
     */
    public void childBoundsWillChange(XInternalCanvasObject object)
    {
        if (!resetting)
        {
            super.childBoundsWillChange(object);
        }
    }
    
    /**
     * Writes the location and rotation before the parent class appends the rest.
     */
    public void appendDescription(StringBuffer buffer, int indent)
    {
        indent(buffer, indent);
        buffer.append("Group @ ");
        buffer.append(getLocation());
        buffer.append(" - ");
        buffer.append(getRotation());
        super.appendDescription(buffer, indent);
    }

    public String getType()
    {
        return Messages.getString("Group_TypeName"); //$NON-NLS-1$
    }

    private static final XMLTag cLocationTag = 
        XMLObjectTag.createObjectTag("location", SubxPoint.class);
    private static final XMLTag cRotationTag =
        new XMLDoubleTag("rotation");
    private static final XMLTag cBackgroundTag =
        XMLTagFactory.createPaintTag("background");
    private static final XMLTag cTitleTag =
        XMLTagFactory.createStringTag("titleExpression");

    /**
     * Appends the group's four persisted tags after the parent class's tags.
     */
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cLocationTag);
        tags.add(cRotationTag);
        tags.add(cBackgroundTag);
        tags.add(cTitleTag);
        return tags;
    }

    /**
     * Tags are matched by identity against the static instances. Rotation is stored as radians and
     * the title as its source expression, not the display string.
     */
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == cRotationTag)
        {
            return rotation.getRadians();
        }
        else if (tag == cLocationTag)
        {
            return location;
        }
        else if (tag == cBackgroundTag)
        {
            return background;
        }
        else if (tag == cTitleTag)
        {
            return getSourceTitle();
        }
        return super.getXMLTagValue(tag);
    }

    /**
     * Restores fields directly, with no notifications, constraints or ValueChange, as needed while
     * loading. The title goes through setSourceTitle, so a non-empty title also turns on the title
     * bar. Other tags load with resetting set, so restored children do not trigger recentering
     * partway through.
     */
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == cRotationTag)
        {
            rotation = Angle.createFromRadians(((Double)value).doubleValue());
        }
        else if (tag == cLocationTag)
        {
            location = (SubxPoint)value;
        }
        else if (tag == cBackgroundTag)
        {
            background = (SubxPaint) value;
        }
        else if (tag == cTitleTag)
        {
            setSourceTitle((String)value);
        }
        else
        {
            resetting = true;
            try
            {
                super.setXMLTagValue(tag, value);
            }
            finally
            {
                resetting = false;
            }
        }
    }

    /**
     * Legacy bounds tag; its rectangle's center becomes the location in resolveNameForTag.
     */
    private static final XMLTag cBoundsTag = new XMLRectangleTag("rect").deprecate();
    
    /**
     * Legacy children array, recognized only when the document's tag version is below 3000.
     */
    private static final XMLTag cDeprecatedGroupObjectsTag =
        XMLObjectArrayTag.createOpaqueObjectArrayTag("objects", "item", true);

    /**
     * Returns null for names it does not handle, which lets other lookups proceed.
     */
    public XMLTag findDeprecatedTag(String name)
    {
        int version = XMLContext.getCurrentContext().getTagVersion();
        if (cBoundsTag.getName().equals(name))
        {
            return cBoundsTag;
        }
        else if (version < 3000 &&
            cDeprecatedGroupObjectsTag.getName().equals(name))
        {
            return cDeprecatedGroupObjectsTag;
        }
        return null;
    }
    
    /**
     * For legacy objects, rebuilds the child list, unwrapping adapter entries into their resolved
     * objects, and then parents each child to this group. For legacy bounds, only the center is
     * kept as the location. Returns null in every branch.
     */
    @SuppressWarnings("unchecked")
    public String resolveNameForTag(XMLTag deprecatedTag, Object value)
    {
        if (deprecatedTag == cDeprecatedGroupObjectsTag)
        {
            List<Object> list = ObjectUtilities.cast(value);
            objects = ChangeList.create(list.size());
            for (Object object : list)
            {
                if (object instanceof IXMLableAdapter)
                {
                    objects.add(
                        (XInternalCanvasObject)
                        ((IXMLableAdapter)object).resolveObject());
                }
                else
                {
                    objects.add((XInternalCanvasObject) object);
                }
            }
            for (XInternalCanvasObject object : objects)
            {
                object.setParent(this);
            }
            return null;
        }
        else if (deprecatedTag == cBoundsTag)
        {
            Rectangle bounds = (Rectangle) value;
            location = new SubxPoint(
                bounds.getCenterX(),
                bounds.getCenterY());
            return null;
        }
        return null;
    }

    /**
     * Gives the clone its own rotation, location and a fresh provider with the same source string
     * plus its own listener. Sharing them would let edits to one group notify or change the other.
     * The new provider is a SimpleStringProvider even if the original came from a document
     * manager.
     */
    public Group clone()
    {
        Group clone = (Group) super.clone();
        clone.rotation = rotation.clone();
        clone.location = location.clone();
        clone.titleProvider = new SimpleStringProvider(titleProvider.getSourceString());
        clone.titleListener = clone.createTitleListener();
        clone.titleProvider.addListener(clone.titleListener);
        return clone;
    }

    /**
     * Union of the children's bindable properties; nested groups contribute their own children's
     * properties in the same way.
     */
    public Set<XProperty<?, ?>> getBindableProperties()
    {
        Set<XProperty<?, ?>> set = CollectionUtilities.createHashSet();
        for (IHasBindableProperties object : CollectionUtilities.getCollectionAs(
            getCanvasObjects(), 
            IHasBindableProperties.class))
        {
            set.addAll(object.getBindableProperties());
        }
        return set;
    }

    /**
     * Delegates to the parent so it can batch the move of the children into itself.
     */
    public List<? extends XCanvasObject> ungroup()
    {
        return getParent().ungroup(this);
    }
    
    public boolean canSetObjectBounds()
    {
        return false;
    }
    
    public SubxPaint getBackgroundColor()
    {
        return background;
    }
    
    public boolean canSetBackgroundColor()
    {
        return canLayout();
    }
    
    public void setBackgroundColor(SubxPaint paint)
    {
        SubxPaint oldValue = getBackgroundColor();
        ValueChange<SubxPaint> change = new ValueChange<SubxPaint>(oldValue, paint)
        {
            protected void set(SubxPaint value)
            {
                Group.this.background = value;
            }
        };
        change.post();
        notifyPropertyChanged(this, IHasBackground.backgroundColor, oldValue, paint);
    }
    
    public boolean allowGradientFill()
    {
        return true;
    }
       
    public boolean allowNoFill()
    {
        return true;
    }

    /**
     * Example: children spanning (-50,-20, 100x40) with the default padding of 5 give (-55,-25,
     * 110x50). With the title bar shown, 18 units are added above, giving y = -43 and height 68.
     */
    public SubxRectangle getObjectBounds()
    {
        SubxRectangle rect = super.getObjectBounds();
        rect.grow(getPadding(), getPadding());
        if (isShowTitleBar())
        {
            rect.y -= 18;
            rect.height += 18;
        }
        return rect;
    }

    public boolean isShowTitleBar()
    {
        // The title bar is hidden unless the showTitleBar property has been set to true.
        return get(IHasTitleBar.showTitleBar, Boolean.valueOf(false)).booleanValue();
    }

    public boolean canSetShowTitleBar()
    {
        return canLayout();
    }

    public void setShowTitleBar(boolean flag)
    {
        set(this, IHasTitleBar.showTitleBar, Boolean.valueOf(flag), true);
    }

    public String getSourceTitle()
    {
        return titleProvider.getSourceString();
    }

    public String getDisplayTitle()
    {
        return titleProvider.getDisplayString();
    }

    public boolean canSetSourceTitle()
    {
        return canLayout();
    }

    /**
     * A non-empty title turns the title bar on; a null or empty title leaves it as it is. The old
     * value is read before the provider is updated so the notification carries both values.
     */
    public void setSourceTitle(String newTitle)
    {
        if (!isShowTitleBar() && 
            (newTitle != null) &&
            (newTitle.length() > 0))
        {
            setShowTitleBar(true);
        }
        String oldValue = getSourceTitle();
        titleProvider.setSourceString(newTitle);
        notifyPropertyChanged(this, sourceTitle, oldValue, newTitle);
    }

    /**
     * Swaps in a provider from the document manager, keeping the current source string and moving
     * the listener across, so display-title notifications continue.
     */
    public void setDocumentManager(XDocumentManager manager)
    {
        titleProvider.removeListener(titleListener);
        titleProvider = manager.createStringProvider(titleProvider.getSourceString());
        titleProvider.addListener(titleListener);
    }

    /**
     * Property edits are allowed only while the title bar is shown and layout is permitted, and
     * vertical alignment is never editable.
     */
    public <T extends IPropertyObject, V> boolean canSetProperty(XProperty<T, V> property)
    {
        if ((property != IHasAlignment.verticalAlignment) &&
            canLayout() &&
            isShowTitleBar())
        {
            return true;
        }
        return false;
    }

    /**
     * Title text defaults to left alignment; null means no override for any other property.
     */
    public <T extends IPropertyObject, V> V overrideDefaultPropertyValue(XProperty<T, V> property)
    {
        if (property == IHasAlignment.horizontalAlignment)
        {
            return property.cast(
                Alignment.HorizontalAlignment.Left);
        }
        return null;
    }

    public IPropertyObject.Mutable.Listener[] getPropertyListeners()
    {
        return getListenerArray(IPropertyObject.Mutable.Listener.class);
    }

    public SubxPaint getTitleBarPaint()
    {
        return get(
            IHasTitleBar.titleBarPaint, 
            cDefaultTitleBarColor);
    }

    public boolean canSetTitleBarPaint()
    {
        if (canLayout() && 
            isShowTitleBar())
        {
            return true;
        }
        return false;
    }

    public void setTitleBarPaint(SubxPaint paint)
    {
        set(this, IHasTitleBar.titleBarPaint, paint, false);
    }

    /**
     * Padding defaults to 5 when the property is unset.
     */
    public int getPadding()
    {
        return get(XGroup.padding, Integer.valueOf(5)).intValue();
    }

    public boolean canSetPadding()
    {
        return canLayout();
    }

    /**
     * Negative values are clamped to 0, so padding never shrinks the bounds below the children.
     */
    public void setPadding(int padding)
    {
        if (padding < 0)
        {
            padding = 0;
        }
        set(this, XGroup.padding, Integer.valueOf(padding), true);
    }

    /**
     * Vertical alignment and useDefaultBackground are reported as silent properties.
     */
    public Set<XProperty<?, ?>> getSilentProperties()
    {
        Set<XProperty<?, ?>> result = CollectionUtilities.createHashSet();
        
        result.add(IHasAlignment.verticalAlignment);
        result.add(XCanvas.useDefaultBackground);
        
        return result;
    }

    /**
     * The outline is fixed at a one-unit solid line whose colour is the closest plain colour to
     * the title bar paint.
     */
    public int getLineThickness()
    {
        return 1;
    }

    public XLineStyle.LinePattern getLinePattern()
    {
        return XLineStyle.LinePattern.cSolid;
    }
    
    public Color getLineColor()
    {
        return PaintUtilities.getBestMatchingColor(getTitleBarPaint());
    }
}
