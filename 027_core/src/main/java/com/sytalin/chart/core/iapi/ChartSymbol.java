/*
 * Defines the chart's marker symbols. Each subclass supplies a fixed shape centred on the origin
 * for a nominal size of 10, getShape(int) scales it to the requested size, and the draw methods
 * move it to the target point and paint it. Display names tie the subclasses to strings in both
 * directions: createNamedSymbol maps a name to an instance and getSymbolName maps an instance to a
 * name, so both chains and the name list must change together when a symbol is added.
 * Polygon-based symbols build their vertex arrays once in the constructor and make a new Polygon
 * from them on each getShape call.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.QChartSymbol;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

abstract public class ChartSymbol implements QChartSymbol {

    /**
     * Display names come from the message bundle; these strings are both what users see and the
     * keys createNamedSymbol matches, so a change in the bundle changes which names resolve.
     */
    public static final String sDot = Messages.getString("ChartSymbol0"); //$NON-NLS-1$
    public static final String sBox = Messages.getString("ChartSymbol1"); //$NON-NLS-1$
    public static final String sTriangle = Messages.getString("ChartSymbol2"); //$NON-NLS-1$
    public static final String sDiamond = Messages.getString("ChartSymbol3"); //$NON-NLS-1$
    public static final String sStar = Messages.getString("ChartSymbol4"); //$NON-NLS-1$
    public static final String sVerticalLine = Messages.getString("ChartSymbol5"); //$NON-NLS-1$
    public static final String sHorizontalLine = Messages.getString("ChartSymbol6"); //$NON-NLS-1$
    public static final String sCross = Messages.getString("ChartSymbol7"); //$NON-NLS-1$
    public static final String sCircle = Messages.getString("ChartSymbol8"); //$NON-NLS-1$
    public static final String sSquare = Messages.getString("ChartSymbol9"); //$NON-NLS-1$
    public static final String sNone = Messages.getString("ChartSymbol10"); //$NON-NLS-1$
   
    public static final double SQRT2 = Math.sqrt (2);
    
    /**
     * Nominal size the unscaled shapes are laid out for; most shapes span -5 to 5 around the
     * origin, while Cross and Star reach out to 10.
     */
    private static final double baseSize = 10;
    
    /**
     * None comes first, followed by the other names; possibleSymbolNames hands out this fixed-size
     * Arrays.asList list as is.
     */
    private static final List<String> sSymbolNameArrWithNone = Arrays.asList(new String[] {sNone, sBox, sCircle, sCross, sDiamond,
        sDot, sHorizontalLine, sSquare, sStar, sTriangle, sVerticalLine});
    
    public static List<String> possibleSymbolNames () {
    	return sSymbolNameArrWithNone;
    }
    
    /**
     * Preset size values offered for symbols; Arrays.asList makes the list fixed-size, so elements
     * can be replaced but not added or removed.
     */
    public static List<Integer> sizes = Arrays.asList ( new Integer [] {6, 8, 10, 12, 14, 18, 22, 26 });

    /**
     * Maps a display name to a new symbol instance by exact, case-sensitive match; an unknown name
     * returns null and a null name throws NullPointerException from name.equals.
     */
    public static ChartSymbol createNamedSymbol (String name) {
        
        if (name.equals (sNone))
            return new None ();
        if (name.equals (sBox))
            return new Box ();
        if (name.equals (sCircle))
            return new Circle ();
        if (name.equals (sCross))
            return new Cross ();
        if (name.equals (sDiamond))
            return new Diamond ();
        if (name.equals (sDot))
            return new Dot ();
        if (name.equals (sHorizontalLine))
            return new HorizontalLine ();
        if (name.equals (sSquare))
            return new Square ();
        if (name.equals (sStar))
            return new Star ();
        if (name.equals (sTriangle))
            return new Triangle ();
        if (name.equals (sVerticalLine))
            return new VerticalLine ();

        return null;
    }
    
    /**
     * Inverse of createNamedSymbol, chosen by instanceof; a subclass not listed here gets null,
     * which toString then also returns.
     */
    public String getSymbolName () {
        
        if (this instanceof None)
            return sNone;
        if (this instanceof Box)
            return sBox;
        if (this instanceof Circle)
            return sCircle;
        if (this instanceof Cross)
            return sCross;
        if (this instanceof Diamond)
            return sDiamond;
        if (this instanceof Dot)
            return sDot;
        if (this instanceof HorizontalLine)
            return sHorizontalLine;
        if (this instanceof Square)
            return sSquare;
        if (this instanceof Star)
            return sStar;
        if (this instanceof Triangle)
            return sTriangle;
        if (this instanceof VerticalLine)
            return sVerticalLine;
        
        return null;
    }

    /**
     * Returns the unscaled shape centred on the origin and laid out for baseSize; the
     * implementations here build a new shape on each call.
     */
    abstract public Shape getShape ();

    public Shape getShape (int size) {
        Shape shape = getShape();

        // Size 10 reuses the base shape; otherwise both axes scale by size/baseSize, e.g. size 14
        // gives a factor of 1.4 so the Box from -5..5 becomes -7..7.
        if (shape != null && size != baseSize) {
            // baseSize is a double, so the int size is divided without truncation; size 6 gives
            // 0.6 rather than 0.
            AffineTransform trans = AffineTransform.getScaleInstance (size / baseSize, size / baseSize);
            shape = trans.createTransformedShape (shape);
        }

        return shape;
    }
    
    @Override
    public ChartSymbol clone () {
        try {
            // Object.clone makes a shallow copy, so a cloned PolygonSymbol shares its vertex
            // arrays with the original.
            return (ChartSymbol)super.clone ();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException (e);  // should not happen
        }   
    }

    @Override
    public String toString (){
        return getSymbolName();
    }

    /**
     * Fills the symbol centred on (x, y) with whatever paint gc already holds; no outline is
     * drawn.
     */
    public void draw (Graphics2D gc, float x, float y, int size) {

        Shape shape = getShape (size);
        if (shape != null) {
            shape = AffineTransform.getTranslateInstance (x, y).createTransformedShape (shape);
            gc.fill (shape);
        }
    }

    /**
     * A zero-size rectangle rather than null, so the draw methods still translate and fill it but
     * nothing visible is painted.
     */
    public static class None extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Rectangle2D.Double(0,0,0,0);
        }
    }

    public static class Box extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Rectangle2D.Double(-5,-5,10,10);
        }   
    }

    public static class Circle extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Ellipse2D.Double(-5,-5,10,10);
        }

    }
    
    /**
     * Plus-shaped outline with arms 2 units thick and 20 units across, listing the twelve corners
     * in order around the outline.
     */
    public static class Cross extends PolygonSymbol {

        public Cross () {
            xPts = new int [12];
            yPts = new int [12];
            
            int index = 0;
            set (index++, -1, -10);
            set (index++, 1, -10);
            set (index++, 1, -1);
            set (index++, 10, -1);
            set (index++, 10, 1);
            set (index++, 1, 1);
            set (index++, 1, 10);
            set (index++, -1, 10);
            set (index++, -1, 1);
            set (index++, -10, 1);
            set (index++, -10, -1);
            set (index++, -1, -1);
        }
        
        /**
         * Rounds each coordinate to the nearest int because Polygon stores integer vertices; the
         * whole-number inputs used here pass through unchanged.
         */
        private void set (int index, double x, double y) {
            xPts[index] = (int)Math.round (x);
            yPts[index] = (int)Math.round (y);
        }
    }
    
    public static class Diamond extends PolygonSymbol {

        /**
         * Four vertices at distance 5 on the axes: left, top, right, bottom, with Java2D's y axis
         * pointing down.
         */
        public Diamond () {
            xPts = new int [4];
            yPts = new int [4];
         
            int base = 5;
            xPts[0] = -base;
            yPts[0] = 0;
            xPts[1] = 0;
            yPts[1] = -base;
            xPts[2] = base;
            yPts[2] = 0;
            xPts[3] = 0;
            yPts[3] = base;
        }
    }

    /**
     * 4 by 4 circle, smaller than the other symbols at the same size.
     */
    public static class Dot extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Ellipse2D.Double(-2,-2,4,4);
        }   
    }

    public static class Square extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Rectangle2D.Double(-5,-5,10,10);
        }
    }
    
    public static class Triangle extends PolygonSymbol {

        /**
         * Apex at (0,-5), which is upward on screen since y grows downward, with the base running
         * from (-5,5) to (5,5).
         */
        public Triangle () {
            xPts = new int [3];
            yPts = new int [3];
         
            int base = 5;
            xPts[0] = -base;
            yPts[0] = base;
            xPts[1] = 0;
            yPts[1] = -base;
            xPts[2] = base;
            yPts[2] = base;
        }
    }

    public static class Star extends PolygonSymbol {

        /**
         * Twelve vertices 30 degrees apart, alternating between an inner radius of baseSize/3 and
         * an outer radius of baseSize to form a six-pointed star.
         */
        public Star () {
            double angleDelta = Math.PI/6;
            
            double angle = 0;
            xPts = new int [12];
            yPts = new int [12];
            
            for (int ct = 0; ct < 12; ct++) {
                // Even indices take the inner radius and odd ones the outer; e.g. ct 0 at angle 0
                // gives (3,0) from 3.33 rounded, and ct 1 at 30 degrees gives (9,5) from 8.66 and
                // 5.0.
                double radius = ct % 2 == 0 ? baseSize/3 : baseSize;
                xPts[ct] = (int)Math.round (Math.cos (angle) * radius);
                yPts[ct] = (int)Math.round (Math.sin (angle) * radius);
                
                angle += angleDelta;
            }
        }
    }
    
    public static class VerticalLine extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Rectangle2D.Double(-1,-5,2,10);
        }
    }
    
    public static class HorizontalLine extends ChartSymbol {

        @Override
        public Shape getShape () {
            return new Rectangle2D.Double(-5,-1,10,2);
        }
    }
    
    /**
     * Base for symbols defined by integer vertices; each subclass constructor must fill xPts and
     * yPts before getShape is called.
     */
    abstract public static class PolygonSymbol extends ChartSymbol {
        int [] xPts;
        int [] yPts;
        
        protected PolygonSymbol () {}
        
        @Override
        public Shape getShape () {
           // Polygon takes the vertex count from xPts, so yPts must hold at least that many
           // entries.
           return new Polygon (xPts, yPts, xPts.length);
        } 
    }
    
    /**
     * Any two symbols of the same class are equal regardless of their state; hashCode uses the
     * class hash to stay consistent with this.
     */
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass() ) {
            return false;
        }
        return true;
    }
    
    public int hashCode() {
        return this.getClass().hashCode();
    }

    /**
     * Symbols expose no XML tags, so these three methods return null or do nothing.
     */
    public List<XMLTag> getXMLTags() {
        return null;
    }
    
    public Object getXMLTagValue(XMLTag tag){
        return null;
    }
    
    public void setXMLTagValue(XMLTag tag ,Object value) {
        return;
    }
    
    /**
     * Draws any QChartSymbol centred on (x, y) with an explicit fill and an optional outline, and
     * returns the painted shape in target coordinates.
     */
    public static Shape draw (Graphics2D g, QChartSymbol symbol, float x, float y, int size, Paint fill, Paint outlineColor, Stroke outlineStroke) {
        
        Shape shape = symbol.getShape(size);
        if (shape != null) {
            shape = AffineTransform.getTranslateInstance (x, y).createTransformedShape (shape);

            // Fill
            if (fill instanceof SubxPaint)
                ((SubxPaint)fill).fill(g, shape);
            else {
                // Plain Paint path, in which g keeps this fill after the call; a SubxPaint instead
                // fills the shape through its own method.
                g.setPaint(fill);
                g.fill(shape);
            }

            // Outline
            if (outlineStroke != null) {
                // The outline is drawn only when a stroke is given, and g keeps this stroke and
                // outline paint afterwards.
                g.setStroke(outlineStroke);
                g.setPaint(outlineColor);
                g.draw(shape);
            }
            return shape;
        }
        // A symbol with no shape still yields a 4 by 4 rectangle around (x, y), so this method
        // never returns null.
        return new Rectangle2D.Float (x-2,y-2,4,4);
    }
}
