/*
 * Render context for dependency boxes with the scale fixed at 1.0; the painters and component come
 * from the caller, the Graphics optionally.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.ui.iapi.dependency.QDependencyNodeContext;
import com.sytalin.render.internal.spreadsheet.RenderContext;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Collections;
import java.util.List;

public class DependencyNodeRenderContext extends RenderContext<QDependencyNodeContext>
{
    public DependencyNodeRenderContext( List<? extends ICellPainter<QDependencyNodeContext>> renderers, Component component )
    {
        // Without a Graphics, the base context gets null.
        this( renderers, component, null );
    }

    public DependencyNodeRenderContext( List<? extends ICellPainter<QDependencyNodeContext>> renderers, Component component, Graphics graphics )
    {
        super( renderers, component, 0, graphics );
    }
    
    public double getScale()
    {
        return 1.0;
    }

    /**
     * Returns a context with no painters that shares this one's component and graphics, so
     * painting through it runs no further painters.
     */
    public DependencyNodeRenderContext createPainterRenderContext()
    {
        List<? extends ICellPainter<QDependencyNodeContext>> painters = Collections.emptyList();
        return new DependencyNodeRenderContext( painters, component, graphics );
    }
}
