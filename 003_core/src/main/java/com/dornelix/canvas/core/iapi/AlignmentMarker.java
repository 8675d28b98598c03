package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A basic line to be drawn on the canvas, so we can watch alignments and snaps
 * visually during direct manipulation.
 */
public class AlignmentMarker implements XAlignmentMarker {
  
	///////////////////////////////////////////////////////////////////
	//
	// Nested classes.
	//
  
  public static class Factory extends GenericFactory<XAlignmentMarker> implements XAlignmentMarker.Factory {

    public Factory() {
      super(AlignmentMarker.class);
    }
    
    /**
     * Creates a marker from a simple type.
     * 
     * @param pParent the parent of the marker
     * @param pType the type of marker to create
     * @return the created object, never null
     */
    public XAlignmentMarker create(final XCanvasParent pParent, Type pType) {
      return new AlignmentMarker(pParent, pType);
    }

    /**
     * Creates a marker based on a shape and type.
     * 
     * @param pParent the parent of the marker
     * @param pShape the shape of the marker
     * @param pType the type of marker to create
     * @return the created object, never null
     */
    public XAlignmentMarker create(final XCanvasParent pParent, Shape pShape, Type pType) {
      return new AlignmentMarker(pParent, pShape, pType); 
    }
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Constants
	//
  public static final Color cDefaultAlignmentColor = Color.MAGENTA;
  
	///////////////////////////////////////////////////////////////////
	//
	// Instance varables.
	//
  
  /**
   * All the shapes that make this alligment marker up.
   */
  protected List<Shape> alignmentMarkers = new ArrayList<Shape>();

  /**
   * The color to draw with. color.
   */
  protected Paint alignmentPaint = cDefaultAlignmentColor;
  
  /**
   * Stroke for alignment markers.
   */
  protected Stroke alignmentStroke = new BasicStroke();
  
  /**
   * The type of the marker.
   */
  protected Type type = Type.BOTH;
  
  /**
   * The paret that owns the marker.
   */
  protected XCanvasParent parent;
  
	///////////////////////////////////////////////////////////////////
	//
	// Initialization and setup.
	//
  
  protected AlignmentMarker()
  {
    //for subclasses
  }

  
  /**
   * Create a new, empty alignment marker.
   * 
   * @param pParent the parent of the marker
   * @param pType the type
   */
  protected AlignmentMarker(final XCanvasParent pParent, final Type pType) {
    this.parent = pParent;
    this.type = pType;
  }
  
  /**
   * Create a new alignment marker from a shape and a type.
   * 
   * @param pParent the parent of the marker
   * @param pShape the shape of the marker
   * @param pType the type of alignment
   */
  protected AlignmentMarker(final XCanvasParent pParent, Shape pShape, Type pType) {
    this(pParent, pType);
    add(pShape);
  }
  
  /**
   * Set the paint to use when drawing the marker.
   * @param pPaint the Paint to use when drawing
   */
  public void setAlignmentMarkerPaint(Paint pPaint) {
    this.alignmentPaint = pPaint;
  }
  
  public Paint getAlignmentMarkerPaint() {
    return alignmentPaint;
  }
  
  /**
   * Set the Stroke to use when drawing the marker.
   * @param pStroke the Stroke to use when drawing
   */
  public void setAlignmentMarkerStroke(Stroke pStroke) {
    this.alignmentStroke = pStroke;
  }
  
  public Stroke getAlignmentMarkerStroke() {
    return alignmentStroke;
  }
  
  /**
   * The canvas bounds of the marker.
   * 
   * @return the bounds of the marker, in canvas coordinates
   */
  public Rectangle getCanvasBounds() {
    Rectangle result;
    
    // An empty marker yields an empty rectangle at the origin, without applying the parent
    // transform.
    if (alignmentMarkers.isEmpty()) {
      result = new Rectangle();
    }
    else {
      result = null;
      for (Shape markerShape : alignmentMarkers) {
        if (result == null) {
          result = markerShape.getBounds();
        }
        else {
          // Passing result as the destination grows it in place across all shapes.
          Rectangle.union(result, markerShape.getBounds(), result);
        }
      }
      
      // Make result larger to accomodate elements that can't have their bounds
      // determined reliably, such as lines and curves.
      result.grow(1, 1);
      // The union is taken in parent coordinates and then transformed. The bounds of the
      // transformed rectangle enclose it, so a rotation enlarges them. parent must be non-null
      // here.
      result = parent.getToCanvasTransform().createTransformedShape(result).getBounds();
    }
    
    return result;
  }

	///////////////////////////////////////////////////////////////////
	//
	// Semi public methods.
	//
  /**
   * Clear's the list of alignment markers.
   */
  public void clear() {
    // The list is replaced rather than emptied, so a reference to the old list still holds its
    // shapes.
    alignmentMarkers = new ArrayList<Shape>();
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Utility methods, and other stuff.
	//
  
  /**
   * Paint the alignment markers in this group to pG2.
   *
   * @param pG the Graphics to paint the markers into
   * @param pCanvasVisibleRect the display area's visible rect in canvas coordinates
   */
  public void paint(Graphics pG, SubxRectangle pCanvasVisibleRect) {
    Graphics2D g2;
    
    // Copy the graphics first.
    g2 = (Graphics2D) pG.create();

    // Gotta make sure these things get drawn in the canvas's coordinate system.
    g2.transform(parent.getToCanvasTransform());
    
    // Set the stroke and paint.
    g2.setStroke(getAlignmentMarkerStroke());
    g2.setPaint(getAlignmentMarkerPaint());
    // Lines and curves are stroked. Every other shape is filled, so a closed shape always appears
    // solid.
    for (Shape markerShape : alignmentMarkers) {
      if ((markerShape instanceof Line2D) || (markerShape instanceof QuadCurve2D) || 
          (markerShape instanceof CubicCurve2D)) {
        g2.draw(markerShape);
      }
      else {
        g2.fill(markerShape);
      }
    }
    
    // Fini.
    g2.dispose();
  }
  
  /**
   * Add an alignment marker to the group.
   *
   * @param pMarker the aligment marker to add.
   */
  public void add(Shape pMarker) {
    alignmentMarkers.add(pMarker);
  }
  
  public boolean isHorizontal() {
    boolean result = false;
    
    // BOTH counts as both horizontal and vertical.
    if((type == Type.HORIZONTAL) || (type == Type.BOTH)) {
      result = true;
    }
    
    return result;
  }
  
  public boolean isVertical() {
    boolean result = false;
    
    if((type == Type.VERTICAL) || (type == Type.BOTH)) {
      result = true;
    }
    
    return result;
  }
  
  /**
   * Every element must be an AlignmentMarker, or the cast throws ClassCastException. An empty
   * marker contributes a rectangle at the origin, which Rectangle.union pulls into the result.
   */
  public static Rectangle getCanvasBounds(final List<XAlignmentMarker> pMarkers) {
    Rectangle canvasBounds = null;
    
    if(pMarkers.isEmpty()) {
      canvasBounds = new Rectangle();
    } else {
      for( XAlignmentMarker marker : pMarkers ) {
        AlignmentMarker alignmentMarker = (AlignmentMarker) marker;
        Rectangle bounds = alignmentMarker.getCanvasBounds();
        
        if(canvasBounds == null) {
          canvasBounds = bounds;
        } else {
          Rectangle.union(canvasBounds, bounds, canvasBounds); 
        }
      }
    }
    
    return canvasBounds;
  }

}
