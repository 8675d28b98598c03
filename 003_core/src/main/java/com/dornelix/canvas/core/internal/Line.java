/*
 * Holds a canvas line as an ordered list of line points, optional start and end decorations, a
 * draw style and a line type. The type picks a calculator object that does the geometry for
 * rendering, hit testing, bounds, centre, nearest points and the index at which to insert new
 * points. Mutators follow one pattern: check layout permission, signal boundsWillChange, post a
 * ValueChange or edit the point list, notify listeners, then signal boundsDidChange. Each point
 * and decoration held here is pointed back at this line through setLine, and a point is detached
 * with setLine(null) when it leaves the list. State is saved and loaded through XML tags, and
 * older tag names are mapped onto the current ones.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.AbstractCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.line.AbstractLinePointDecoration;
import com.dornelix.canvas.core.iapi.line.LinePointFactoryRegistry;
import com.dornelix.canvas.core.iapi.line.LinePointHandle;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.line.XInternalLinePoint;
import com.dornelix.canvas.core.internal.line.BezierCalculator;
import com.dornelix.canvas.core.internal.line.CoordinatePoint;
import com.dornelix.canvas.core.internal.line.LineCalculator;
import com.dornelix.canvas.core.internal.line.SquareLineCalculator;
import com.dornelix.canvas.core.internal.line.StandardCalculator;
import com.dornelix.canvas.core.internal.xml.EndPointAdapter;
import com.dornelix.canvas.core.internal.xml.LineDecorationAdapter;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Line extends AbstractCanvasObject implements XInternalLine, IHasDeprecatedTags
{
    /**
     * Tolerance passed to the calculator by objectContains, so a point counts as on the line when
     * it is within 3 units of it.
     */
    public static final int PIXEL_ERROR = 3;
    /*@ invariant points != null */
    protected List<AbstractLinePoint> points;
    /**
     * Rebuilt by _setLineType whenever the type changes. It is transient, so clone and XML loading
     * must call _setLineType to get a calculator tied to the right line.
     */
    protected transient LineCalculator calculator;
    protected ILinePointDecoration startDecoration, endDecoration;
    /**
     * Changed only through _setLineType so that the type and the calculator class always match.
     */
    private XLine.Type type;
 
    protected XDrawLineStyle lineStyle;
    
    /**
     * Starts as a default Angle and is not used by any other member here.
     */
    protected Angle rotation=new Angle();

    public Line()
    {
        this(XLine.Type.STANDARD);
    }
    
    /**
     * Both decorations start as the no-decoration object rather than null, and the calculator is
     * built before the style is set. Example: new Line() passes STANDARD, which falls to the
     * default branch and gives a StandardCalculator.
     */
    public Line(XLine.Type type)
    {
        points = ChangeList.create();
        startDecoration = ILinePointDecoration.cNoLinePointDecorationFactory.create();
        endDecoration = ILinePointDecoration.cNoLinePointDecorationFactory.create();
        _setLineType(type);
        lineStyle = new DrawLineStyle(XLineStyle.LinePattern.cSolid, 1, Color.BLACK);
    }
    
    public boolean canSetLineType()
    {
        return canLayout();
    }

    public XLine.Type getLineType()
    {
        return type;
    }
    
    /**
     * The type change is posted as a ValueChange whose set callback runs _setLineType, so undo and
     * redo swap the calculator along with the type. The bounds signals bracket the change because
     * the rendered path and its bounds depend on the calculator.
     */
    public void setLineType(final XLine.Type type)
    {
        assertCanLayout();
        final XLine.Type oldType = this.type;
        boundsWillChange();
        new ValueChange<XLine.Type>(oldType, type)
            {
                protected void set(XLine.Type value)
                {
                    _setLineType(value);
                }
            }.post();
        notifyPropertyChanged(this, XLine.lineType, oldType, type);
        boundsDidChange();
    }
    
    /**
     * Any type other than SQUARE or BEZIER falls to the default branch and gets a
     * StandardCalculator.
     */
    protected void _setLineType(XLine.Type value)
    {
        type = value;
        switch (value)
        {
            case SQUARE:
                calculator= new SquareLineCalculator(this);
                break;
            case BEZIER:
                calculator = new BezierCalculator(this);
                break;
            default:
                calculator= new StandardCalculator(this);
                break;
        }
    }

    public boolean canSetVisible()
    {
        return canLayout();
    }
    
    public void setVisible(final boolean newVisible)
    {
        assertCanLayout();
        // Nothing is posted or notified when the value does not change, so setting the same
        // visibility twice leaves a single entry in the change history.
        if(_visible!=newVisible)
        {
            boolean oldVisible=_visible;
            boundsWillChange();
            new BooleanValueChange(oldVisible,newVisible)
            {
                protected void set(boolean value)
                {
                    _visible=value;
                }

            }.post();
            notifyPropertyChanged(this,visible,Boolean.valueOf(oldVisible),Boolean.valueOf(newVisible));
            boundsDidChange();
        }
    }
    
    /**
     * The superclass is wired first and the points activated after it; unwire runs in the reverse
     * order.
     */
    @Override
    public void wire()
    {
        super.wire();
        for(XInternalLinePoint point:points)
            point.activate();
    }

    @Override
    public void unwire()
    {
        for(XInternalLinePoint point:points)
            point.deactivate();
        super.unwire();
    }
    
    public boolean addLinePoint(AbstractLinePoint point)
    {
        addLinePoint(points.size(), point);
        return true;
    }
    
    /**
     * The new point is pointed at this line before it goes into the list. The replaced point is
     * detached only when it is a different object, so putting the same point back at its own index
     * keeps it attached.
     */
    public void setLinePoint(int index,AbstractLinePoint point)
    {
        boundsWillChange();
        point.setLine(this);
        XInternalLinePoint previous=points.set(index,point);
        if(previous!=point)
            previous.setLine(null);
        boundsDidChange();
    }
    
    public void setLastLinePoint(AbstractLinePoint point)
    {
        // The line must already have at least one point, because this replaces the last one rather
        // than appending.
        setLinePoint(points.size()-1, point);
    }

    public XLinePoint getLastLinePoint()
    {
        return points.get(getNumberOfPoints()-1);
    }
    
    public XLinePoint getFirstLinePoint()
    {
        return points.get(0);
    }
    
    /**
     * Unlike addCoordinatePoint, this does not check canLayout before changing the list.
     */
    public void addLinePoint(int index,AbstractLinePoint point)
    {
        boundsWillChange();
        point.setLine(this);
        points.add(index,point);
        boundsDidChange();
    }
    
    public boolean removeLinePoint(XLinePoint point)
    {
        // Returns false and leaves the bounds untouched when the point is not on this line.
        int index=points.indexOf(point);
        if(index<0)
            return false;
        removePoint(index);
        return true;
    }
    
    /**
     * The removed point is detached from this line before it is returned, so the caller gets a
     * free point it can add elsewhere.
     */
    public AbstractLinePoint removePoint(int index)
    {
        boundsWillChange();
        AbstractLinePoint pt=points.remove(index);
        pt.setLine(null);
        boundsDidChange();
        return pt;
    }

    public int getNumberOfPoints()
    {
        return points.size();
    }

    public SubxPoint getCanvasAnchorPoint(int index)
    {
        return points.get(index).getCanvasAnchorPoint();
    }
    
    public XLinePoint getLinePoint(int index)
    {
        return points.get(index);
    }
    
    /**
     * Callers get the list built by CollectionUtilities rather than the points field itself.
     */
    public List<AbstractLinePoint> getLinePoints()
    {
        return CollectionUtilities.createArrayList(points);
    }

    /**
     * Bounds of the drawn path as the calculator computes it, which can differ from
     * getObjectBounds for curved or square types. A line with fewer than two points has no path,
     * so it gets an empty rectangle at the origin.
     */
    public SubxRectangle getObjectFullLineBounds()
    {
        if (points.size() < 2)
            return new SubxRectangle(0,0,0,0);
        return calculator.getBounds2D();
    }

    /**
     * Covers only CoordinatePoint locations; other point kinds are skipped. Example: coordinate
     * points at (1,2) and (4,6) give x=1, y=2, width 3, height 4. With no coordinate points the
     * result is an empty rectangle at the origin.
     */
    @Override
    public SubxRectangle getObjectBounds()
    {
        SubxRectangle rect=null;
        for(XLinePoint lp:points)
        {
            if(lp instanceof CoordinatePoint)
            {
                SubxPoint point=((CoordinatePoint)lp).getLocation();
                if(rect==null)
                    rect=new SubxRectangle(point.getX(),point.getY(),0,0);
                else
                    rect.add(point);
            }
        }
        if(rect==null)
            rect=new SubxRectangle(0,0,0,0);
        return rect;
    }

    public ISubxShape getRenderableLine()
    {
        return calculator;
    }

    public void setLocation(SubxPoint p)
    {
        setLocation(p,false);
    }

    /**
     * The target is first passed through the canvas constraints unless ignoreConstraints is set.
     * The line moves by the offset from its current centre. Example: centre (5,5) and target (8,4)
     * give an offset of (3,-1), added to each coordinate point. Other point kinds do not move. The
     * notification is sent even when canSetLocation refuses the move.
     */
    public void setLocation(SubxPoint p,boolean ignoreConstraints)
    {
        assertCanLayout();
        if(!ignoreConstraints)
            p=XCanvasUtilities.cInstance.getConstrainedLocation(this,p);
        SubxPoint oldValue=getLocation();
        if(canSetLocation())
        {
            SubxPoint dP=p.subtract(getLocation());
            for (XLinePoint lp : points)
                if (lp instanceof CoordinatePoint)
                {
                    CoordinatePoint cp = (CoordinatePoint) lp;
                    cp.setLocation(cp.getLocation().add(dP));
                }
        }
        notifyPropertyChanged(this,IHasLocation.location,oldValue,p);
    }

    /**
     * The location of a line is its centre, so setLocation and getSnapPoints measure moves from
     * getObjectCenter.
     */
    public SubxPoint getLocation()
    {
        return getObjectCenter();
    }

    /**
     * Checks layout permission and then inserts through addLinePoint, so the bounds are signalled
     * as for any other point.
     */
    public CoordinatePoint addCoordinatePoint(SubxPoint location, int index)
    {
        assertCanLayout();
        CoordinatePoint pt= new CoordinatePoint(location);
        addLinePoint(index,pt);
        return pt;
    }   

    public boolean objectContains(SubxPoint point) 
    {
        double epsilon=PIXEL_ERROR;
        return calculator.contains(point,epsilon);
    }

    /**
     * The null check is needed because clone sets the calculator to null until _setLineType
     * rebuilds it.
     */
    @Override
    public void clearCaches()
    {
        super.clearCaches();
        if(calculator!=null)
            calculator.clearCache();
    }

    /**
     * Always null, so no point on this line is offered as an anchor for another line.
     */
    public XLinePoint getObjectAnchor(SubxPoint point,XLine line)
    {
        return null;
    }

    /**
     * One handle per point, in list order. The cast expects every point in the list to be an
     * AbstractLinePoint.
     */
    public List<IHandle> getIntrinsicHandles()
    {
        List<IHandle> handles=new ArrayList<IHandle>();
        for(XLinePoint point:points)
            handles.add(new LinePointHandle((AbstractLinePoint)point,this));
        return handles;
    }

    public boolean canSetLineColor()
    {
        return canLayout();
    }

    public boolean canSetLinePattern()
    {
        return canLayout();
    }

    public boolean canSetLineThickness()
    {
        return canLayout();
    }

    public Color getLineColor()
    {
        return lineStyle.getColor();
    }

    public XLineStyle.LinePattern getLinePattern()
    {
        return lineStyle.getLinePattern();
    }

    public int getLineThickness()
    {
        return lineStyle.getLineThickness();
    }

    /**
     * Styles are replaced as a whole through a ValueChange rather than edited in place, so undo
     * and redo restore the full previous style. The colour, pattern and thickness setters each
     * derive a new style that differs in one attribute.
     */
    protected void setLineStyle(final XDrawLineStyle style)
    {
        assertCanLayout();
        new ValueChange<XDrawLineStyle>(lineStyle,style)
        {
            @Override
            protected void set(XDrawLineStyle value)
            {
                lineStyle=value;
            }
        }.post();
    }

    public void setLineColor(Color color)
    {
        // The old value is read before the style is replaced so that listeners receive both the
        // old and the new value.
        Color old=getLineColor();
        setLineStyle(lineStyle.deriveLineStyle(color));
        notifyPropertyChanged(this,IHasLine.lineColor,old,color);
    }

    public void setLinePattern(XLineStyle.LinePattern pattern)
    {
        XLineStyle.LinePattern old=getLinePattern();
        setLineStyle(lineStyle.deriveLineStyle(pattern));
        notifyPropertyChanged(this,IHasLine.linePattern,old,pattern);
    }

    public void setLineThickness(int thickness)
    {
        int old=getLineThickness();
        setLineStyle(lineStyle.deriveLineStyle(thickness));
        notifyPropertyChanged(this,IHasLine.lineThickness,Integer.valueOf(old),Integer.valueOf(thickness));
    }

    public XDrawLineStyle getLineStyle()
    {
        return lineStyle;
    }

    /**
     * Zero points give the default SubxPoint and a single point gives its canvas anchor. Two
     * points give the midpoint of their anchors. Three or more use the calculator's centre, which
     * follows the drawn path. The last two cases are converted from canvas to object coordinates.
     */
    public SubxPoint getObjectCenter()
    {
        if(getNumberOfPoints() == 0)
            return new SubxPoint();
        if(getNumberOfPoints() == 1)
            return getCanvasAnchorPoint(0);
        if(getNumberOfPoints() < 3)
            return transformFromCanvasToObjectCoordinates(getCanvasAnchorPoint(0).interpolate(getCanvasAnchorPoint(1)));
        return transformFromCanvasToObjectCoordinates(calculator.getCenter());
    }

    public CoordinatePoint getNewObjectLinePoint(SubxPoint point)
    {
        return new CoordinatePoint(point);
    }

    /**
     * The new coordinate point takes the old point's place only if that point is on this line;
     * otherwise it is returned without being added.
     */
    public XLinePoint getNewObjectLinePoint(AbstractLinePoint linepoint, SubxPoint point)
    {
        AbstractLinePoint alp = getNewObjectLinePoint(point);
        replacePoint(linepoint, alp);
        return alp;
    }

    /**
     * The list always has two entries, start first and end second.
     */
    public List<ILinePointDecoration> getDecorations()
    {
        List<ILinePointDecoration> list = new ArrayList<ILinePointDecoration>(2);
        list.add(startDecoration);
        list.add(endDecoration);
        return list;
    }

    /**
     * A first or last point with a decoration takes its position from that decoration's point. Any
     * other point asks the calculator for a segment end. Interior points and the first point use
     * the start of their own segment; the last point uses the end of the segment before it.
     * Example: with four points, index 3 asks for the end of segment 2, and index 1 for the start
     * of segment 1. If the calculator returns null, the point's own object anchor is used.
     */
    public SubxPoint getCanvasLocation(AbstractLinePoint point)
    {
        int index = points.indexOf(point);
        boolean start = index == 0 || index < points.size() - 1;
        if (index == 0 && this.getFirstPointDecoration() != null)
                return this.getFirstPointDecoration().getPoint();
        else if (index == points.size() - 1 && this.getLastPointDecoration() != null)
                return this.getLastPointDecoration().getPoint();
        SubxPoint cross = calculator.getSplineEndPoint(index - (start ? 0 : 1), start);
        if (cross == null)
            return point.getObjectAnchorPoint();
        return cross;
    }

    public CoordinatePoint replacePointWithCoordinatePoint(AbstractLinePoint from)
    {
        assertCanLayout();
        // The replacement sits at the old point's current canvas position converted to parent
        // coordinates, so the drawn line does not jump when the point kind changes.
        CoordinatePoint to = getNewObjectLinePoint(transformFromCanvasToParentCoordinates(from.getCanvasAnchorPoint()));
        replacePoint(from, to);
        return to;
    }

    /**
     * Does nothing when from and to are the same object or when from is not on this line.
     */
    public void replacePoint(AbstractLinePoint from, AbstractLinePoint to)
    {
        assertCanLayout();
        if (from != to)
        {
            int index = points.indexOf(from);
            if (index >= 0)
                setLinePoint(index, to);
        }
    }
    
    /**
     * On a one-point line that single point is both first and last, so it counts as an end point.
     */
    public boolean isEndPoint(AbstractLinePoint point)
    {
        int index=points.indexOf(point);
        if(index == 0 || index == points.size() - 1)
            return true;
        return false;
    }

    /**
     * Rotation, scale and translation from the parent are each turned into one affine transform
     * and applied through applyTransform.
     */
    @Override
    public void applyParentRotation(Angle theta)
    {
        SubxAffineTransform at = new SubxAffineTransform();
        at.rotate(theta.getRadians());
        applyTransform(at);
    }

    /**
     * Always true, so a line never blocks a parent scale.
     */
    public boolean canApplyScale(double scaleX, double scaleY)
    {
        return true;
    }

    public void applyParentScale(double scaleX, double scaleY)
    {
        SubxAffineTransform at = new SubxAffineTransform();
        at.scale(scaleX, scaleY);
        applyTransform(at);
    }


    public void applyParentTranslation(double dx, double dy)
    {
        SubxAffineTransform at = new SubxAffineTransform();
        at.translate(dx, dy);
        applyTransform(at);
    }

    /**
     * Only coordinate points are transformed; other point kinds keep their positions. The bounds
     * signals wrap the whole loop, so listeners see one change instead of one per point.
     */
    public void applyTransform(SubxAffineTransform at)
    {
        assertCanLayout();
        boundsWillChange();
        for(XLinePoint point : points)
            if (point instanceof CoordinatePoint)
                ((CoordinatePoint) point).applyTransform(at);
        boundsDidChange();
    }

    /**
     * The calculator gives the index of the segment nearest the point, and the new point goes
     * after that segment's start point. Example: index 1 puts the new point at position 2, between
     * the old points 1 and 2.
     */
    public CoordinatePoint addCoordinatePoint(SubxPoint point)
    {
        int index = calculator.getIndexFor(point);
        return addCoordinatePoint(point, index+1);
    }

    /**
     * Lines with fewer than three points refuse the deletion, so a line always keeps at least two
     * points this way. The point is converted to canvas coordinates for the test. Only the first
     * point that contains it is removed, and the method returns at once, so the loop ends before
     * the list it is walking changes again.
     */
    public boolean deleteObjectPoint(SubxPoint point)
    {
        assertCanLayout();
        if(getNumberOfPoints()<3)
            return false;
        point=transformFromObjectToCanvasCoordinates(point);
        for (XLinePoint linepoint : points)
            if (linepoint.canvasContains(point))
            {
                removeLinePoint(linepoint);
                return true;
            }
        return false;
    }

    public SubxPoint findObjectMidPoint()
    {
        return calculator.findMidPoint();
    }

    @Override
    public void appendDescription(StringBuffer buffer, int level)
    {
        indent(buffer,level);
        buffer.append("Line: ");
        for(XLinePoint point:points)
        {
            buffer.append("\n");
            indent(buffer,level+1);
            buffer.append(point.toString());
        }
    }

    public boolean intersects(Spline spline)
    {
        return calculator.intersects(spline);
    }
    
    public boolean intersects(XInternalLine line)
    {
        return calculator.intersects(line);
    }
   
    /**
     * The calculator caches geometry, so a change in any ancestor transform must clear it before
     * the next render or hit test.
     */
    @Override
    public void ancestorTransformDidChange()
    {
        clearCaches();
    }
    
    @Override
    public String getType()
    {
        return Messages.getString("Line_TypeName");
    }

    /**
     * True only when decorations may be changed and the current start decoration supports sizes;
     * the end version works the same way.
     */
    public boolean canSetFirstPointDecorationSize()
    {
        if(canSetFirstPointDecoration())
            return getFirstPointDecoration() instanceof IHasDecorationSize;
        else
            return false;
    }

    public boolean canSetLastPointDecorationSize()
    {
        if(canSetLastPointDecoration())
            return getLastPointDecoration() instanceof IHasDecorationSize;
        else
            return false;
    }

    /**
     * Null when the start decoration does not support sizes, for example the no-decoration object.
     */
    public IHasDecorationSize.DecorationSize getFirstPointDecorationSize()
    {
        if(startDecoration instanceof IHasDecorationSize)
        {
            IHasDecorationSize size = ((IHasDecorationSize) startDecoration);
            return size.getSize();
        }
        return null;
    }

    public IHasDecorationSize.DecorationSize getLastPointDecorationSize()
    {
        if(endDecoration instanceof IHasDecorationSize)
        {
            IHasDecorationSize size = ((IHasDecorationSize) endDecoration);
            return size.getSize();
        }
        return null;
    }

    /**
     * The sized decoration is derived from the current one and stored through
     * setFirstPointDecoration, so it is posted for undo and notified like any other decoration
     * change.
     */
    public void setFirstPointDecorationSize(IHasDecorationSize.DecorationSize size)
    {
        assertCanLayout();
        if(canSetFirstPointDecorationSize() && getFirstPointDecoration() != null)
            setFirstPointDecoration(((IHasDecorationSize)getFirstPointDecoration()).deriveDecoration(size));
    }

    public void setLastPointDecorationSize(IHasDecorationSize.DecorationSize size)
    {
        assertCanLayout();
        if(canSetLastPointDecorationSize() && getLastPointDecoration() != null)
             setLastPointDecoration(((IHasDecorationSize)getLastPointDecoration()).deriveDecoration(size));
    }

    public boolean canSetFirstPointDecoration()
    {
        return canLayout();
    }

    public boolean canSetLastPointDecoration()
    {
        return canLayout();
    }

    public ILinePointDecoration getFirstPointDecoration()
    {
        return startDecoration;
    }

    public ILinePointDecoration getLastPointDecoration()
    {
        return endDecoration;
    }

    /**
     * The old decoration is detached first. A null argument becomes the no-decoration object, and
     * anything else is stored as a clone. That clone, not the caller's object, is pointed at this
     * line once the change is posted. Listeners receive the argument as given, so null is reported
     * as null.
     */
    public void setFirstPointDecoration(ILinePointDecoration decoration)
    {
        assertCanLayout();
        final ILinePointDecoration oldDecoration = startDecoration;
        boundsWillChange();
        if(startDecoration instanceof AbstractLinePointDecoration)
            ((AbstractLinePointDecoration)startDecoration).setLine(null);
        new ValueChange<ILinePointDecoration>(startDecoration, decoration == null ? 
                                              ILinePointDecoration.cNoLinePointDecorationFactory.create() : 
                                                  decoration.clone())
        {
            @Override
            protected void set(ILinePointDecoration value)
            {
                startDecoration = value;
            }
        }.post();
        if(startDecoration instanceof AbstractLinePointDecoration)
            ((AbstractLinePointDecoration)startDecoration).setLine(this);
        notifyPropertyChanged(this,XInternalLine.firstPointDecoration, oldDecoration, decoration);
        boundsDidChange();
    }

    /**
     * Mirrors setFirstPointDecoration for the end of the line: detach the old end decoration,
     * store a clone or the no-decoration object, and attach it to this line once posted.
     */
    public void setLastPointDecoration(ILinePointDecoration decoration)
    {
        assertCanLayout();
        final ILinePointDecoration oldDecoration = endDecoration;
        boundsWillChange();
        if(endDecoration instanceof AbstractLinePointDecoration)
            ((AbstractLinePointDecoration)endDecoration).setLine(null);
        new ValueChange<ILinePointDecoration>(endDecoration, decoration == null ? 
                                              ILinePointDecoration.cNoLinePointDecorationFactory.create() : 
                                                  decoration.clone())
        {
            @Override
            protected void set(ILinePointDecoration value)
            {
                endDecoration = value;
            }
        }.post();
        if(endDecoration instanceof AbstractLinePointDecoration)
            ((AbstractLinePointDecoration)endDecoration).setLine(this);
        notifyPropertyChanged(this,XInternalLine.lastPointDecoration, oldDecoration, decoration);
        boundsDidChange();
    }
    
    /**
     * Works out where each coordinate point would be after a planned move and resize, so those
     * points can be offered as snap sources. Null arguments mean the current bounds or location,
     * which gives an offset of zero and a scale of 1.
     */
    public List<SnapFrom> getSnapPoints(SubxRectangle newBounds, SubxPoint newLocation, List<SnapFrom> list)
    {
        if(newBounds==null)
            newBounds=getObjectBounds();
        if(newLocation==null)
            newLocation=getLocation();
        SubxRectangle oldBounds=getObjectBounds();
        SubxPoint delta=newLocation.subtract(getLocation());
        // Example: width 10 growing to 20 gives xscale 2. A current width or height of zero keeps
        // the scale on that axis at 1.
        double xscale=oldBounds.width==0 ? 1 : newBounds.width/oldBounds.width;
        double yscale=oldBounds.height==0 ? 1 : newBounds.height/oldBounds.height;
        for(AbstractLinePoint point:points)
        {
            if(point instanceof CoordinatePoint)
            {
                // The offset and scales are applied to a clone of each anchor, and the result is
                // converted to parent coordinates where snapping takes place.
                SubxPoint pt=transformFromObjectToParentCoordinates(point.getObjectAnchorPoint().clone().reposition(delta,xscale,yscale));
                list.add(new SnapFrom(pt,SnapFrom.Type.LINE));
            }
        }
        return list;
    }

    public SplinePoint closestPoint(SubxPoint pt)
    {
        return calculator.closestPoint(pt);
    }

    /**
     * The whole copy happens inside an XCloneContext begin and end pair, and the finally block
     * closes that pair even if a clone fails. The clone gets its own point list, its own
     * calculator and its own decorations, all pointed at the clone. Without this, the clone and
     * the original would share them.
     */
    @Override
    public Line clone()
    {
        XCloneContext.cInstance.begin();
        try
        {  
            Line clone=(Line)super.clone();
            clone.calculator=null;
            clone.points=ChangeList.create();
            for(XLinePoint point:points)
            {   
                AbstractLinePoint clonedPoint = ((AbstractLinePoint)point).clone();
                clonedPoint.setLine(clone);
                clone.points.add(clonedPoint);
            }
            // Called after the points are copied, so the new calculator belongs to the clone and
            // sees the clone's points.
            clone._setLineType(type);
            if(startDecoration != null)
            {
                clone.startDecoration = startDecoration.clone();
                if(clone.startDecoration instanceof AbstractLinePointDecoration)
                    ((AbstractLinePointDecoration)clone.startDecoration).setLine(clone);
            }
            if(endDecoration != null)
            {
                clone.endDecoration = endDecoration.clone();
                if(clone.endDecoration instanceof AbstractLinePointDecoration)
                    ((AbstractLinePointDecoration)clone.endDecoration).setLine(clone);
            }
            return clone;
        }
        finally
        {
            XCloneContext.cInstance.end();
        }
    }
    
    /**
     * Current XML tags. The deprecated points tag uses the same "points" name, and
     * findDeprecatedTag decides by file version which of the two applies.
     */
    private static final XMLTag cLineStyleTag=XMLObjectTag.createObjectTag("style", XDrawLineStyle.cFactory);
    private static final XMLTag cTypeTag=XMLEnumTag.create("type", XLine.Type.class);
    private static final XMLTag cPointsTag=XMLObjectArrayTag.createRegisteredObjectArrayTag("points", LinePointFactoryRegistry.instance(), "point", true);
    private static final XMLTag cStartDecorationTag=XMLObjectTag.createObjectTag("start-decoration", LinePointDecorationRegistry.instance());
    private static final XMLTag cEndDecorationTag=XMLObjectTag.createObjectTag("end-decoration", LinePointDecorationRegistry.instance());
    private static final XMLTag cDeprecatedPointsTag=XMLObjectArrayTag.createOpaqueObjectArrayTag("points", null, true).deprecate();
    
    
    /**
     * The superclass tags come first; points, style, type, start decoration and end decoration
     * follow in that order.
     */
    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags=super.getXMLTags();
        tags.add(cPointsTag);
        tags.add(cLineStyleTag);
        tags.add(cTypeTag);
        tags.add(cStartDecorationTag);
        tags.add(cEndDecorationTag);
        return tags;
    }
    
    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if(tag == cLineStyleTag)
            return lineStyle;
        else if(tag==cTypeTag)
            return type;
        else if(tag==cPointsTag)
            return points;
        else if(tag==cStartDecorationTag)
            return getFirstPointDecoration();
        else if(tag==cEndDecorationTag)
            return getLastPointDecoration();
        else
            return super.getXMLTagValue(tag);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setXMLTagValue(XMLTag tag,Object value)
    {
        // Style and type are set directly instead of posted as changes. The type still goes
        // through _setLineType so the calculator matches.
        if(tag == cLineStyleTag)
            lineStyle=(XDrawLineStyle)value;
        else if(tag==cTypeTag)
            _setLineType((XLine.Type)value);
        else if(tag==cPointsTag)
        {
            // The list is rebuilt from scratch. EndPointAdapter entries are resolved to their
            // points, entries of any other kind are dropped, and each point is pointed at this
            // line after the list is complete.
            List<Object> list=(List<Object>)value;
            points = ChangeList.create();
            for(Object object : list)
            {
                if (object instanceof EndPointAdapter)
                    points.add(((EndPointAdapter)object).resolveObject());
                else if (object instanceof AbstractLinePoint)
                    points.add((AbstractLinePoint)object);
            }
            for(XInternalLinePoint point:points)
                point.setLine(this);
        } 
        else if (tag == cStartDecorationTag)
            setFirstPointDecoration((ILinePointDecoration)value);
        else if (tag == cEndDecorationTag)
            setLastPointDecoration((ILinePointDecoration)value);
        else
            super.setXMLTagValue(tag, value);
    }
    
    /**
     * Older tag names, recognised only through findDeprecatedTag.
     */
    private static XMLTag cDeprecatedStartDecorationTag=XMLObjectTag.createOpaqueObjectTag("startPoint").deprecate();
    private static XMLTag cDeprecatedEndDecorationTag=XMLObjectTag.createOpaqueObjectTag("endPoint").deprecate();
    private static XMLTag cDeprecatedLineStyleTag=XMLObjectTag.createOpaqueGlobalObjectTag("lineStyle").deprecate();

    /**
     * The old "points" tag is recognised only for tag versions below 3000, because newer files use
     * the same name for the current tag. The other old names are recognised at any version.
     */
    public XMLTag findDeprecatedTag(String name)
    {
        int version=XMLContext.getCurrentContext().getTagVersion();
        if(version<3000&&cDeprecatedPointsTag.getName().equals(name))
            return cDeprecatedPointsTag;
        else if(cDeprecatedLineStyleTag.getName().equals(name))
            return cDeprecatedLineStyleTag;
        else if(cDeprecatedStartDecorationTag.getName().equals(name))
            return cDeprecatedStartDecorationTag;
        else if(cDeprecatedEndDecorationTag.getName().equals(name))
            return cDeprecatedEndDecorationTag;
        else
            return null;
    }

    /**
     * The old start and end tags are applied here at once through the decoration setters, and
     * returning null means no current tag takes the value. The old points and style tags map to
     * the names of their current tags.
     */
    public String resolveNameForTag(XMLTag deprecatedTag,Object value)
    {
        if (deprecatedTag == cDeprecatedStartDecorationTag)
        {
            LineDecorationAdapter adapter = (LineDecorationAdapter)value;
            setFirstPointDecoration(adapter.resolveObject());
            return null;
        } 
        else if (deprecatedTag == cDeprecatedEndDecorationTag)
        {
            LineDecorationAdapter adapter = (LineDecorationAdapter)value;
            setLastPointDecoration(adapter.resolveObject());
            return null;
        } 
        else if(deprecatedTag==cDeprecatedPointsTag)
            return cPointsTag.getName();
        else if(deprecatedTag==cDeprecatedLineStyleTag)
            return cLineStyleTag.getName();
        else
            return null;
    }
}
