/*
 * Drives a chain of cell painters through a cursor, currentIndex. Each paintBackground,
 * paintContents, getPreferredWidth or getPreferredHeight call advances the cursor and invokes the
 * next painter, passing this context so that painter can call back to continue the chain. One
 * cursor serves all four kinds of call, so without reset() a later pass starts past the end and
 * reaches no painter. The context also keeps its own Graphics2D copy for font measurement. That
 * copy is made lazily from the component or from a small offscreen image, and clear() disposes it.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenderContext<C extends QCellContext> implements QRenderContext<C> {
    /** The Renderers we pass through */
    protected List<? extends ICellPainter<C>> contextRenderers;

    /** The component being rendered into */
    protected Component component;

    /** The header axis */
    protected int headerAxis = 0;
    protected Graphics2D graphics;

    /**
     * Starts at -1 so the first call moves it to 0, the first painter.
     */
    protected int currentIndex = -1;
    /**
     * width and height keep the last result; once the chain is exhausted, that value is returned
     * unchanged, which is 0 after reset.
     */
    protected int width = 0;
    protected int height = 0;

    public RenderContext (List<? extends ICellPainter<C>> contextRenderers, Component component) {
        this(contextRenderers, component, 0, null);
    }

    public RenderContext (List<? extends ICellPainter<C>> contextRenderers, Component component, int headerAxis) {
        this(contextRenderers, component, headerAxis, null);
    }

    /**
     * Construct
     * @param contextRenderers list of renderers to deploy in a chain
     * @param component the component being rendered into, may be null
     * @param headerAxis an axis DESCRIPTOR to help with painter decisions
     * @param graphics a possible initial Graphics to copy
     */
    public RenderContext (List<? extends ICellPainter<C>> contextRenderers,
                              Component component, int headerAxis, Graphics graphics) {
        // Copies the list, so later edits to the caller's list do not change the chain.
        this.contextRenderers = new ArrayList<ICellPainter<C>>(contextRenderers);
        this.component = component;
        this.headerAxis = headerAxis;
        setGraphics(graphics);
    }

    public void reset() {
        currentIndex = -1;
        width = 0;
        height = 0;
    }

    public void clear() {
        // Disposed because it is this context's own copy.
        if (graphics != null) { graphics.dispose(); }
        graphics = null;
        reset();
    }

    public FontRenderContext getFontRenderContext() {
        return getGraphics().getFontRenderContext();
    }

    public Component getComponent() {
        return component;
    }

    public void setGraphics (Graphics g) {
        // create() gives an independent Graphics, so painter settings and dispose() here leave the
        // caller's Graphics untouched.
        if (g != null) {
            // work on a copy of the caller's graphics
            graphics = (Graphics2D) g.create();
        } else {
            graphics = null;
        }
    }

    public Graphics2D getGraphics () {
        // Component.getGraphics returns a new Graphics, which is copied and then disposed; it can
        // be null, for example when the component is not displayable.
        if (graphics == null && component != null) {
            Graphics componentGraphics = component.getGraphics();
            setGraphics(componentGraphics);
            if (componentGraphics != null) { componentGraphics.dispose(); }
        }
        // Falls back to a 10x10 offscreen image, so font measurement works even without a
        // component.
        if (graphics == null)
            graphics = (Graphics2D) UIUtilities.createScreenCompatibleBufferedImage(10, 10, false).getGraphics();
        return graphics;
    }

    public int getHeaderAxis() {
        return headerAxis;
    }

    public void setHeaderAxis(int headerAxis) {
        this.headerAxis = headerAxis;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    /**
     * Passes through the background
     */
    public void paintBackground (Graphics g, Rectangle r, C context) {
        // With painters A and B after reset, the first call runs A at index 0, A's call back runs
        // B at 1, and B's call back moves the index to 2 and ends the chain.
        currentIndex++;
        if (contextRenderers != null && currentIndex < contextRenderers.size()) {
            ICellPainter<C> contextRenderer = contextRenderers.get(currentIndex);
            contextRenderer.paintBackground(g, r, context, this);
        }
    }

    /**
     * Passes through the contents
     */
    public void paintContents (Graphics g, Rectangle r, C context) {
        currentIndex++;
        if (contextRenderers != null && currentIndex < contextRenderers.size()) {
            ICellPainter<C> contextRenderer = contextRenderers.get(currentIndex);
            contextRenderer.paintContents(g, r, context, this);
        }
    }

    public int getPreferredWidth (C context, int defaultHeight) {
        currentIndex++;
        if (contextRenderers != null && currentIndex < contextRenderers.size()) {
            // Every painter reached by a size query must be an ICellRenderer, or the cast fails.
            ICellRenderer<C> contextRenderer = (ICellRenderer<C>) contextRenderers.get(currentIndex);
            width = contextRenderer.getPreferredWidth(context, defaultHeight, this);
        }
        return width;
    }

    public int getPreferredHeight (C context, int defaultWidth) {
        currentIndex++;
        if (contextRenderers != null && currentIndex < contextRenderers.size()) {
            ICellRenderer<C> contextRenderer = (ICellRenderer<C>) contextRenderers.get(currentIndex);
            height = contextRenderer.getPreferredHeight(context, defaultWidth, this);
        }
        return height;
    }

    /**
     * Returns the rendering scale; always 1.0 here
     */
    public double getScale() { return 1.0; }

    /**
     * Produces a copy of this object, without renderers, for use in a Painter context
     */
    public QRenderContext<C> createPainterRenderContext () {
        // With no painters, this context's paint calls do nothing and its size queries return 0;
        // its Graphics, if any, is copied through setGraphics.
        return new RenderContext<C>(Collections.<ICellPainter<C>>emptyList(), component, headerAxis, graphics);
    }
}
