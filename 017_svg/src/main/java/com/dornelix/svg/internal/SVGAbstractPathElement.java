/*
 * Base class for shapes built as a Path2D.Double. declareShape emits the field and its
 * construction, then lets the subclass emit path commands for that variable, also passing it an
 * in-memory path that becomes the returned shape.
 */
package com.dornelix.svg.internal;

import java.awt.geom.Path2D;
import java.util.Map;

public abstract class SVGAbstractPathElement
    extends SVGAbstractShapeElement
{

    @Override
    protected NamedShape declareShape(
        SVGCompiler compiler,
        Map<String, String> attributes)
    {
        String name = compiler.declare("Path2D.Double");
        compiler.appendConstructorLine(name + " = new Path2D.Double()");
        Path2D.Double p2d = new Path2D.Double();
        appendPathConstructor(compiler, name, p2d, attributes);
        return new NamedShape(p2d, name);
    }

    protected abstract void appendPathConstructor(
            SVGCompiler compiler,
            String name,
            Path2D.Double r,
            Map<String, String> attributes);

}
