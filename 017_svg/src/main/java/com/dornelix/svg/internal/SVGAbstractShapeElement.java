/*
 * Base class for drawable SVG elements. begin has the subclass declare its shape and adds that
 * shape to the generated area that getArea uses. It then emits fill and stroke calls on the
 * current graphics context, using paint expressions derived from the in-memory shape.
 */
package com.dornelix.svg.internal;

import java.awt.Shape;
import java.util.Map;

public abstract class SVGAbstractShapeElement
    extends SVGElement
{
    @Override
    public void begin(SVGCompiler compiler, Map<String,String> attributes)
    {   super.begin(compiler, attributes);

        NamedShape r = declareShape(compiler, attributes);

        compiler.appendConstructorLine(
             "area.add(new Area(" + r.name + "));");

        String fill = getFillPaint(compiler, r.shape);
        String stroke = getStrokePaint(compiler, r.shape);

        // Fill is emitted before stroke so the outline is drawn over the interior; canFill lets a
        // subclass suppress the fill.
        if (fill != "NoPaint" && canFill())
        {   compiler.appendContextMethod("setPaint(" + fill + ")");
            compiler.appendContextMethod("fill(" + r.name + ")");
        }
        if (stroke != "NoPaint")
        {   compiler.appendContextMethod("setPaint(" + stroke + ")");
            compiler.appendContextMethod("draw(" + r.name + ")");
        }
    }
    protected boolean canFill()
    {   return true;
    }
    protected abstract NamedShape declareShape(
        SVGCompiler compiler,
        Map<String, String> attributes);

    /**
     * Pairs the in-memory shape, used when choosing paints, with the name of the generated
     * variable it belongs to.
     */
    protected static class NamedShape
    {
        Shape shape;
        String name;

        public NamedShape(Shape shape, String name)
        {   this.shape = shape;
            this.name = name;
        }
    }

}
