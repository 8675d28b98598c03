/*
 * Emits a circle as an Ellipse2D.Double field built in the constructor and returns a matching
 * in-memory ellipse; cx and cy default to 0, while r is required.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Ellipse2D;
import java.util.Map;

public class SVGCircle
     extends SVGAbstractShapeElement
{
    @Override
    protected NamedShape declareShape(SVGCompiler compiler, Map<String,String> attributes)
    {   String name = compiler.declare("Ellipse2D.Double");

        double cx = Double.parseDouble(attributes.getOrDefault("cx", "0"));
        double cy = Double.parseDouble(attributes.getOrDefault("cy", "0"));
        // A missing r makes Double.parseDouble throw a NullPointerException.
        double r = Double.parseDouble(attributes.get("r"));
        // The bounding box is the center minus r, with side 2r; for example, cx 10, cy 20, r 5
        // gives (5.0, 15.0, 10.0, 10.0).
        compiler.appendConstructorLine(
             name +
                "= new Ellipse2D.Double(" +
                     (cx - r) + ", " + (cy - r) + ", " + (2 * r) + ", " + (2 * r) +
                ")");

        Ellipse2D.Double e2d = new Ellipse2D.Double(
             cx - r, cy - r,
             2 * r, 2 * r);
        return new NamedShape(e2d, name);
    }

}
