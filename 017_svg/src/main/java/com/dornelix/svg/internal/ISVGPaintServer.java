package com.dornelix.svg.internal;

import java.awt.Shape;

public interface ISVGPaintServer
{
    /** Get the Paint instance creating expression for the context.
     */
    String getPaint(SVGCompiler compiler, Shape shape);
}
