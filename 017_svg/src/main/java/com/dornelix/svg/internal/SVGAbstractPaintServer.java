/*
 * Base class for paint servers such as gradients: begin records the id attribute, and end
 * registers the server under that id with the compiler once all its child elements have been
 * parsed.
 */
package com.dornelix.svg.internal;

import java.awt.Shape;
import java.util.Map;

public abstract class SVGAbstractPaintServer implements ISVGParsable, ISVGPaintServer
{
    String id;

    public void setParent(ISVGParsable parent)
    {   // servers have the same hierarchical level - be top level.
    }

    public void begin(SVGCompiler compiler, Map<String,String> attributes)
    {   id = attributes.get("id");
    }

    public void end(SVGCompiler compiler)
    {   compiler.registerPaintServer(id, this);
    }

    public abstract String getPaint(SVGCompiler compiler, Shape shape);

}
