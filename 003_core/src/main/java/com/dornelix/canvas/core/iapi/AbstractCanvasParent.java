/*
 * Holds a canvas container's children in one z-ordered list, with index 0 at the front and the
 * last index at the back. Inside this class the list changes only in _addCanvasObject,
 * _removeCanvasObject, setObjectIndex, clone and setXMLTagValue; the public add and remove methods
 * only check their preconditions and call setParent on the child. Add and remove steps are wrapped
 * in will/did notifications that mark bounds changes and pass up the parent chain. Lifecycle,
 * transform, search and naming calls recurse through the children. snapDelta polls the canvas's
 * snap calculators and picks the best horizontal, vertical and undirected offsets for a drag or
 * resize.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IHasSnapPoints;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.canvas.core.internal.Group;
import com.dornelix.canvas.core.internal.snaps.NullSnapCalculator;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.ReversedList;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This abstract class implements XCanvasParent.
 */
public abstract class AbstractCanvasParent extends AbstractCanvasObject implements XInternalCanvasParent
{  
  /**
   * Hit-tests children front to back. It maps p into each child's coordinates and delegates to the
   * first child, other than line itself, whose objectContains accepts the mapped point. It returns
   * null when no child qualifies.
   */
  public XLinePoint getObjectAnchor( SubxPoint p, XLine line )
  {
    // One output point is reused for every child's transform, so pp always holds the mapping for
    // the child being tested.
    SubxPoint pp = new SubxPoint();
    Iterator iter = objects.iterator();
    while ( iter.hasNext() )
    {
      final XInternalCanvasObject obj = (XInternalCanvasObject) iter.next();
      obj.getFromParentTransform().transform( p, pp );
      if ( obj != line && obj.objectContains( pp ) )
      return obj.getObjectAnchor( pp, line );
    }
    
    return null;
  }
  
  /**
   * Starts with an empty list; clone and setXMLTagValue each build their own fresh list instead of
   * sharing this one.
   */
  protected void _initializeVariables()
  {
    objects = ChangeList.create();
  }
  
  public void activate()
  {
    // The parent activates before its children, and deactivate runs in the opposite order,
    // children first and the parent last.
    super.activate();
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
      ( (XInternalCanvasObject) iterator.next() ).activate();
  }
  
  public void deactivate()
  {
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
      ( (XInternalCanvasObject) iterator.next() ).deactivate();
    super.deactivate();
  }
  
  public List<? extends XInternalCanvasObject> getCanvasObjects()
  {
    // The view is read-only, so callers cannot change children without going through the add,
    // remove and layering methods that fire notifications.
    return CollectionUtilities.unmodifiableList( objects );
  }
  
  public SubxRectangle getObjectBounds()
  {
    // Bounds are the union of the children's parent-space bounds, so an empty parent has whatever
    // bounds parentUnion gives for an empty list.
    return XCanvasUtilities.cInstance.parentUnion( getCanvasObjects() );
  }
  
  public void ancestorTransformWillChange()
  {
    this.notificationDebug( "ancestorTransformWillChange()" );
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
      ( (XInternalCanvasObject) iterator.next() ).ancestorTransformWillChange();
  }
  
  public void ancestorTransformDidChange()
  {
    this.notificationDebug( "ancestorTransformDidChange()" );
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
      ( (XInternalCanvasObject) iterator.next() ).ancestorTransformDidChange();
  }
  
  /**
   * willGroup fires before the Group is built from objs and added here, and didGroup fires after.
   * getCanvas must return a Canvas for the casts to succeed.
   */
  public XGroup createGroup( List<? extends XCanvasObject> objs )
  {
    ( (Canvas) getCanvas() ).willGroup( this, objs );
    final Group group = new Group( objs );
    addCanvasObject( group );
    ( (Canvas) getCanvas() ).didGroup( this, group );
    return group;
  }
  
  /**
   * objs must be a Group. The returned list is whatever ungroupCanvasObjects produced, and
   * didUngroup receives that same list.
   */
  public List<? extends XCanvasObject> ungroup( XGroup objs )
  {
    ( (Canvas) getCanvas() ).willUngroup( this, objs );
    List<XInternalCanvasObject> v = ( (Group) objs ).ungroupCanvasObjects();
    ( (Canvas) getCanvas() ).didUngroup( this, v );
    return v;
  }
  
  public void canvasObjectWillAdd( XInternalCanvasObject obj )
  {
    this.notificationDebug( "canvasObjectWillAdd()" );
    // This object's bounds are marked before forwarding upward, so will-notifications run from
    // here up to the root. The did-methods forward first and mark bounds last, so the
    // did-notifications unwind from the root back down and nest symmetrically.
    boundsWillChange();
    if ( getParent() != null )
      getParent().canvasObjectWillAdd( obj );
  }
  
  public void canvasObjectDidAdd( XInternalCanvasObject obj )
  {
    this.notificationDebug( "canvasObjectDidAdd()" );
    if ( getParent() != null )
      getParent().canvasObjectDidAdd( obj );
    boundsDidChange();
  }
  
  public void canvasObjectWillRemove( XInternalCanvasObject obj )
  {
    this.notificationDebug( "canvasObjectWillRemove()" );
    boundsWillChange();
    if ( getParent() != null )
      getParent().canvasObjectWillRemove( obj );
  }
  
  public void canvasObjectDidRemove( XInternalCanvasObject obj )
  {
    this.notificationDebug( "canvasObjectDidRemove()" );
    if ( getParent() != null )
      getParent().canvasObjectDidRemove( obj );
    boundsDidChange();
  }
  
  public SubxPoint getLocation()
  {
    return new SubxPoint( 0, 0 );
  }
  
  public void addCanvasObject( XCanvasObject obj )
  {
    // The layout check runs before the child is reparented.
    assertCanLayout();
    ( (XInternalCanvasObject) obj ).setParent( this );
  }
  
  protected void _addCanvasObject( XInternalCanvasObject obj )
  {
    canvasObjectWillAdd( obj );
    // Inserting at index 0 puts each newly added child at the front.
    objects.add( 0, obj );
    canvasObjectDidAdd( obj );
  }
  
  public void addCanvasObjects( List<? extends XCanvasObject> objs )
  {
    addCanvasObjects( objs, (SubxPoint) null );
  }
  
  public void addCanvasObjects( List<? extends XCanvasObject> objs, SubxPoint pt )
  {
    // Walking the list backwards keeps its order despite front insertion: [A,B,C] adds C, then B,
    // then A, giving [A,B,C].
    for ( XCanvasObject obj : ReversedList.create( objs ) )
    {
      addCanvasObject( obj );
      // Children are shifted only when pt is non-zero and they expose IHasLocation. For example, a
      // location of (5,5) with pt (10,-2) becomes (15,3).
      if ( pt != null && ( pt.getX() != 0 || pt.getY() != 0 ) )
      {
        IHasLocation peg = obj.getInterface( IHasLocation.class );
        if ( peg != null )
          peg.setLocation( new SubxPoint( peg.getLocation().x + pt.x, peg.getLocation().y + pt.y ) );
      }
    }
  }
  
  public void removeCanvasObject( XCanvasObject obj )
  {
    // Objects that refuse removal are skipped silently, with no exception.
    if ( obj.canRemove() )
    {
      ( (XInternalCanvasObject) obj ).setParent( null );
    }
  }
  
  protected void _removeCanvasObject( XInternalCanvasObject obj )
  {
    canvasObjectWillRemove( obj );
    objects.remove( obj );
    canvasObjectDidRemove( obj );
  }
  
  public void removeCanvasObjects( List<? extends XCanvasObject> objs )
  {
    Iterator iterator = objs.iterator();
    while ( iterator.hasNext() )
    {
      XCanvasObject obj = (XCanvasObject) iterator.next();
      removeCanvasObject( obj );
    }
  }
  
  public <T> void gatherObjectsOfClass( Class<T> clazz, List<T> gathered )
  {
    // The result is a pre-order walk: this object's own match is gathered before any descendant's.
    super.gatherObjectsOfClass( clazz, gathered );
    for ( XCanvasObject obj : getCanvasObjects() )
      obj.gatherObjectsOfClass( clazz, gathered );
  }
  
  public void childBoundsWillChange( XInternalCanvasObject obj )
  {
    this.notificationDebug( "childBoundsWillChange()" );
    // Any child's bounds change is treated as a change to this parent's bounds and bubbles up
    // through boundsWillChange and boundsDidChange.
    boundsWillChange();
  }
  
  public void childBoundsDidChange( XInternalCanvasObject obj )
  {
    this.notificationDebug( "childBoundsDidChange()" );
    boundsDidChange();
  }
  
  public void appendDescription( StringBuffer s, int indent )
  {
    // Each child goes on its own new line, indented one level deeper than this parent.
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
    {
      XInternalCanvasObject obj = (XInternalCanvasObject) iterator.next();
      s.append( "\n" );
      obj.appendDescription( s, indent + 1 );
    }
  }
  
  public List<IHandle> getIntrinsicHandles()
  {
    // A parent has no handles of its own.
    return Collections.emptyList();
  }
  
  public boolean canCopy( XCanvasObjectCollection objs )
  {
    // Copying is allowed only if every child allows it, so an empty parent returns true.
    Iterator iterator = objects.iterator();
    while ( iterator.hasNext() )
    {
      XInternalCanvasObject obj = (XInternalCanvasObject) iterator.next();
      if ( !obj.canCopy( objs ) )
        return false;
    }
    return true;
  }
  
  public AbstractCanvasParent clone()
  {
    // The parent and all child clones are made within a single begin/end pair, and end runs in
    // finally even when a clone throws.
    XCloneContext.cInstance.begin();
    try
    {
      final AbstractCanvasParent obj = (AbstractCanvasParent) XCloneContext.cInstance.clone( this, (AbstractCanvasParent) super.clone() );
      // A new list stops the copy from sharing the shallow clone's reference to the original list;
      // children are cloned in their original z-order.
      obj.objects = ChangeList.create();
      Iterator iterator = objects.iterator();
      while ( iterator.hasNext() )
      {
        obj.objects.add( (XInternalCanvasObject) XCloneContext.cInstance.clone( (XInternalCanvasObject) iterator.next() ) );
      }
      return obj;
    }
    finally
    {
      XCloneContext.cInstance.end();
    }
  }
  
  /**
   * One tag instance is shared by all parents, and getXMLTagValue and setXMLTagValue match it by
   * identity.
   */
  private static final XMLTag cObjectsTag = XMLObjectArrayTag.createRegisteredObjectArrayTag( "objects", CanvasObjectFactoryRegistry.instance(), "object", true );
  
  public List<XMLTag> getXMLTags()
  {
    List<XMLTag> tags = super.getXMLTags();
    tags.add( cObjectsTag );
    return tags;
  }
  
  public Object getXMLTagValue( XMLTag tag )
  {
    if ( tag == cObjectsTag )
    {
      return objects;
    }
    else
    {
      return super.getXMLTagValue( tag );
    }
  }
  
  public void setXMLTagValue( XMLTag tag, Object value )
  {
    if ( tag == cObjectsTag )
    {
      final List<?> list = (List) ObjectUtilities.cast( value );
      // The decoded list is reversed in place before reparenting, which mirrors the back-to-front
      // walk in addCanvasObjects.
      Collections.reverse( list );
      objects = ChangeList.create( list.size() );
      for ( Object obj : list )
      {
        // Entries that are not canvas objects are ignored. Adapter entries are resolved to their
        // real object before setParent is called.
        if ( obj instanceof XInternalCanvasObject )
        {
          XInternalCanvasObject o = (XInternalCanvasObject) obj;
          if ( o instanceof IXMLableAdapter )
            o = (XInternalCanvasObject) ( (IXMLableAdapter) o ).resolveObject();
          o.setParent( this );
        }
      }
    }
    else
    {
      super.setXMLTagValue( tag, value );
    }
  }
  
  protected boolean isLegalName( final String name )
  {
    // A name is legal only if no child and no descendant of a nested parent already uses it.
    for ( XCanvasObject obj : objects )
    {
      if ( obj.getName().equals( name ) )
        return false;
      if ( obj instanceof AbstractCanvasParent && !( (AbstractCanvasParent) obj ).isLegalName( name ) )
        return false;
    }
    
    return true;
  }
  
  public void moveToBack( XCanvasObject obj )
  {
    // The back is the last index. An object that is not a child has index -1, so it reaches
    // setObjectIndex and throws there; moveToFront behaves the same way.
    if ( objects.indexOf( obj ) != objects.size() - 1 )
      setObjectIndex( obj, objects.size() - 1 );
  }
  
  public void moveToFront( XCanvasObject obj )
  {
    if ( objects.indexOf( obj ) != 0 )
      setObjectIndex( obj, 0 );
  }
  
  public void setObjectIndex( XCanvasObject obj, int pos )
  {
    int oldPos = objects.indexOf( obj );
    if ( oldPos < 0 )
      throw new IllegalArgumentException( "Object is not in this parent" );
    // pos indexes the list after removal. Moving A in [A,B,C] to 2 gives [B,C] and then [B,C,A].
    objects.remove( obj );
    objects.add( pos, (XInternalCanvasObject) obj );
    
    // The canvas is told about the old and new positions only when this parent is attached to one.
    if ( getCanvas() != null )
      ( (Canvas) getCanvas() ).canvasObjectLayered( this, obj, oldPos, pos );
  }
  
  public List<XInternalCanvasObject> getCanvasObjectsInside( Shape selection )
  {
    List<XInternalCanvasObject> selected = new ArrayList<XInternalCanvasObject>();
    for ( XInternalCanvasObject obj : objects )
    {
      // A child is selected when the centre of its parent bounds lies in the shape, even if part
      // of it lies outside. Results come out front to back.
      if ( selection.contains( obj.getParentBounds().getCenter() ) )
      {
        selected.add( obj );
      }
    }
    return selected;
  }
  
  public List<XInternalCanvasObject> findInverseList( final Collection<? extends XCanvasObject> orig )
  {
    final List<XInternalCanvasObject> list = new ArrayList<XInternalCanvasObject>();
    
    // The result concatenates, in z-order, what each child outside orig reports from its own
    // findInverseList.
    for ( XInternalCanvasObject xco : findPeers( orig ) )
    {
      List<XInternalCanvasObject> catList = xco.findInverseList( orig );
      list.addAll( catList );
    }
    return list;
  }
  
  public List<XInternalCanvasObject> findPeers( final Collection<? extends XCanvasObject> orig )
  {
    // A null collection yields a new empty list; otherwise the result is the children that are not
    // in orig.
    if ( orig == null )
      return CollectionUtilities.<XInternalCanvasObject> createArrayList();
    return CollectionUtilities.filteredList( objects, new Filter<XInternalCanvasObject>()
    {
      public boolean accept( XInternalCanvasObject obj )
      {
        return !orig.contains( obj );
      }
    } );
  }
  
  /**
   * Three slots keep the best horizontal, vertical and undirected ("neither") snaps. Each starts
   * with a NullSnapCalculator and a MAX offset. A calculator takes a slot only when its priority
   * value is not higher than the holder's, and at equal priority only when its offset has a
   * smaller norm.
   */
  public SnapDelta snapDelta( List<? extends SnapFrom> points, List<? extends XCanvasObject> movingObjects, boolean resize )
  {
    SubxPoint horiz = SubxPoint.MAX;
    SubxPoint vert = SubxPoint.MAX;
    SubxPoint anyway = SubxPoint.MAX;
    
    List<XAlignmentMarker> vSnaps = CollectionUtilities.createArrayList();
    List<XAlignmentMarker> hSnaps = CollectionUtilities.createArrayList();
    List<XAlignmentMarker> nSnaps = CollectionUtilities.createArrayList();
    
    ISnapCalculator h = new NullSnapCalculator();
    ISnapCalculator v = new NullSnapCalculator();
    ISnapCalculator n = new NullSnapCalculator();
    
    // This needs getCanvas to return a Canvas.
    for ( ISnapCalculator calc : ( (Canvas) getCanvas() ).getSnapCalculators() )
    {
      List<XAlignmentMarker> markers = new ArrayList<XAlignmentMarker>();
      SnapTo delta = calc.getDelta( points, movingObjects, this, markers, resize );
      
      SnapTo newHoriz = null, newVert = null;
      if ( delta != null )
      {
        if ( delta.isHorizontal() )
          newHoriz = new SnapTo();
        if ( delta.isVertical() )
          newVert = new SnapTo();
        
        // Only the components the delta reports as present get a SnapTo to fill; the other stays
        // null and cannot win its slot.
        delta.split( newHoriz, newVert );
        if ( delta.isNeither() && calc.getPriority() <= n.getPriority() && ( calc.getPriority() < n.getPriority() || delta.norm() < anyway.norm() ) )
        {
          anyway = delta;
          nSnaps = new ArrayList<XAlignmentMarker>( markers );
          n = calc;
        }
      }
      
      if ( newHoriz != null && calc.getPriority() <= h.getPriority() && ( calc.getPriority() < h.getPriority() || newHoriz.norm() < horiz.norm() ) )
      {
        horiz = newHoriz;
        h = calc;
        hSnaps = CollectionUtilities.createArrayList();
        // Horizontal markers are kept only when the winning x offset is non-zero, and the vertical
        // slot applies the same rule to y.
        if ( horiz.x != 0 )
          for ( XAlignmentMarker am : markers )
            if ( ( (AlignmentMarker) am ).isHorizontal() )
              hSnaps.add( am );
      }
      
      if ( newVert != null && calc.getPriority() <= v.getPriority() && ( calc.getPriority() < v.getPriority() || newVert.norm() < vert.norm() ) )
      {
        vert = newVert;
        v = calc;
        vSnaps = CollectionUtilities.createArrayList();
        if ( vert.y != 0 )
          for ( XAlignmentMarker am : markers )
            if ( ( (AlignmentMarker) am ).isVertical() )
              vSnaps.add( am );
      }
    }
    
    // Any slot that no calculator won falls back to a zero offset instead of MAX.
    if ( h instanceof NullSnapCalculator )
      horiz = new SubxPoint();
    if ( v instanceof NullSnapCalculator )
      vert = new SubxPoint();
    if ( n instanceof NullSnapCalculator )
      anyway = new SubxPoint();
    
    // By default x comes from the horizontal winner and y from the vertical winner. The undirected
    // snap replaces both only when its priority value is strictly lower than both of theirs.
    SnapDelta delta = new SnapDelta( horiz.x, vert.y );
    if ( n.getPriority() < h.getPriority() && n.getPriority() < v.getPriority() )
    {
      delta = new SnapDelta( anyway, nSnaps );
    }
    else
    {
      // When point snapping is on and a point snap matches the non-moving objects, its markers
      // stand in for the horizontal and vertical alignment markers.
      if ( !getCanvas().isPointSnapOn() || !addPointSnaps( points, findInverseList( movingObjects ), delta ) )
      {
        delta.addAlignments( hSnaps );
        delta.addAlignments( vSnaps );
      }
    }
    
    // When a snapped point would fall left of or above the canvas origin, snapping is cancelled
    // entirely rather than clamped.
    if ( snapWillBeConstrainedToCanvas( delta, points ) )
      delta = new SnapDelta( 0, 0 );
    
    return delta;
  }
  
  private boolean snapWillBeConstrainedToCanvas( SnapDelta delta, List<? extends SnapFrom> points )
  {
    // Points are mapped through the canvas transform, so the negativity test is done in canvas
    // coordinates.
    SubxAffineTransform trans = getToCanvasTransform();
    for ( SnapFrom s : points )
    {
      SubxPoint pt = trans.transform( s.add( delta ) );
      if ( pt.x < 0 || pt.y < 0 )
        return true;
    }
    
    return false;
  }
  
  private boolean addPointSnaps( List<? extends SnapFrom> points, List<? extends XCanvasObject> statics, SnapDelta delta )
  {
    boolean okay = false;
    // Only static objects that expose IHasSnapPoints take part, and their points are transformed
    // in place into this parent's space.
    for ( IHasSnapPoints hasPoints : CollectionUtilities.getCollectionAs( statics, IHasSnapPoints.class ) )
    {
      for ( SnapFrom to : hasPoints.getSnapPoints( null, null, new ArrayList<SnapFrom>() ) )
      {
        // bring the static snap point into this parent's coordinates
        XCanvasUtilities.cInstance.getObjectToObjectTransform( ( (XCanvasObject) hasPoints ).getParent(), this ).transform( to, to );
        for ( SnapFrom from : points )
        {
          SubxPoint pt = from.add( delta );
          // Points must match exactly after the delta is applied. Each match adds a radius-10
          // circle marker and makes the method return true.
          if ( to.equals( pt ) )
          {
            okay = true;
            delta.addAlignment( new AlignmentMarker( this, new SubxEllipse( pt, 10, null ), XAlignmentMarker.Type.BOTH ) );
          }
        }
      }
    }
    return okay;
  }
  
  public void setNamesForPaste( XCanvas canvas, List<XInternalCanvasParent> parents, List<? extends XCanvasObject> objects )
  {
    // Each object is renamed first, and then any nested parent's children are renamed against the
    // same parents and canvas.
    for ( XCanvasObject obj : objects )
    {
      obj.setName( nextNameForCopy( canvas, parents, obj ) );
      if ( obj instanceof XInternalCanvasParent )
      {
        ( (XInternalCanvasParent) obj ).setNamesForPaste( canvas, parents, ( (XInternalCanvasParent) obj ).getCanvasObjects() );
      }
    }
  }
  
  private String nextNameForCopy( XCanvas canvas, List<XInternalCanvasParent> parents, XCanvasObject copy )
  {
    // The single-copy pattern is tried first. If that name is taken, the numbered pattern counts
    // upward from 2 until isLegalNameInCanvas accepts a name.
    String name = Printf.format( Messages.getString( "Canvas_Copy1" ), new Object[] { copy.getName() } ); //$NON-NLS-1$      
    if ( isLegalNameInCanvas( canvas, parents, name ) )
    {
      return name;
    }
    else
    {
      int ct = 2;
      do
      {
        name = Printf.format( Messages.getString( "Canvas_Copy2" ), new Object[] { new Integer( ct++ ), copy.getName() } ); //$NON-NLS-1$
      } while ( !isLegalNameInCanvas( canvas, parents, name ) );
      return name;
    }
  }
  
  private boolean isLegalNameInCanvas( XCanvas canvas, List<XInternalCanvasParent> parents, String name )
  {
    // A name must be free in every listed parent and in the canvas itself, which is cast to
    // AbstractCanvasParent for its recursive check.
    for ( XInternalCanvasParent parent : parents )
    {
      if ( !( (AbstractCanvasParent) parent ).isLegalName( name ) )
      {
        return false;
      }
    }
    return ( (AbstractCanvasParent) canvas ).isLegalName( name );
  }
  
  protected <SV, TV> void affixBindings( final List<? extends XCanvasObject> objects )
  {
    for ( XCanvasObject obj : objects )
    {
      // Each object's stored binding property is re-registered with the canvas bindings, linking
      // its source to the object. Nested parents then repeat this for their own children.
      XBinding<IPropertyObject.Mutable, SV, IPropertyObject.Mutable, TV> binding = ObjectUtilities
      .<XBinding<IPropertyObject.Mutable, SV, IPropertyObject.Mutable, TV>> cast( ( (XInternalCanvasObject) obj ).get( XBinding.cBindingProperty ) );
      if ( binding != null )
      {
        getCanvas().getBindings().bind( binding.getSource(), binding.getSourceProperty(), obj, binding.getTargetProperty(), binding.getConverter() );
      }
      if ( obj instanceof AbstractCanvasParent )
      {
        ( (AbstractCanvasParent) obj ).affixBindings( ( (AbstractCanvasParent) obj ).getCanvasObjects() );
      }
    }
  }
  
  public XCanvasObject findCanvasObject( String trackID )
  {
    // The search is depth-first: this object's UUID is checked first, then each child in z-order,
    // and the first match is returned.
    if ( getUUID().equals( trackID ) )
    {
      return this;
    }
    for ( XInternalCanvasObject obj : objects )
    {
      XCanvasObject result = obj.findCanvasObject( trackID );
      if ( result != null )
      {
        return result;
      }
    }
    return null;
  }
  
  /**
   * The children in z-order, with index 0 at the front.
   */
  protected ChangeList<XInternalCanvasObject> objects;
}
