/*
 * Lets a canvas object host a Swing component. A subclass supplies the component through
 * createComponent, which the constructor places inside a Wrapper and stops from double buffering
 * anywhere in its tree. The wrapper's position and size follow the model's object bounds mapped
 * onto the canvas, and for a non-resizable model the model's size follows the component's
 * preferred size instead; both updates are started by a model listener that addNotify registers.
 * Painting draws the background, then paints or prints the component into a graphics clipped to
 * the object bounds, then draws the border. Mouse events in object coordinates are passed to the
 * deepest child under the point, and that child keeps receiving them for the whole of a button-1
 * drag. Line end points get UI delegates, built from a registry by end point type and cached for
 * each end point.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.tools.ObjectInteractionTool;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasUI;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.style.LineStyleFactory;
import com.dornelix.general.ui.iapi.ITransformedComponent;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.BackgroundImageRenderer;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JComponent;

/**
 * User interface for a canvas object containing
 * another JComponent. This class follows the delegation model to call methods on the contained
 * component.
 *
 */
public abstract class ComponentWrapperUI extends CanvasObjectUI implements XComponentWrapperUI
{
    /**
     * The Wrapper around the subclass's component, set by the constructor through wrapComponent
     * and used for layout, painting, tooltips and event lookup.
     */
    protected Wrapper wrapped;

    /**
     * Fills itself with the hosted component and converts points and rectangles between its own
     * coordinates and the canvas. A conversion adds the object's top-left offset and then applies
     * the model's to-canvas transform; without a model the input comes back unchanged.
     */
    protected class Wrapper extends JComponent implements ITransformedComponent
    {
        /**
         * The component from createComponent, which getTargetComponent returns.
         */
        Component wrapped;
        protected Wrapper(Component wrapped)
        {
            setLayout(new BorderLayout());
            this.wrapped = wrapped;
            add(wrapped, BorderLayout.CENTER);
        }
        
        public Rectangle getParentBounds(Rectangle area)
        {
            if(getModel() != null)
            {
                // The rectangle is cloned so the caller's rectangle is not shifted. Example: area
                // (5,5,10,10) with object bounds at (100,40) becomes (105,45,10,10) before the
                // transform is applied.
                area = (Rectangle)area.clone();
                area.x += getComponentObjectBounds().x;
                area.y += getComponentObjectBounds().y;
                return getModel().getToCanvasTransform().createTransformedShape(area).getBounds();
            }
            return area;
        }
        public com.dornelix.general.core.api.geom.SubxPoint transformToParent(Point2D point)
        {
            if(getModel() != null) return getModel().getToCanvasTransform().transform(SubxPoint.convert(point).add(getComponentObjectBounds().getLocation()));
            return SubxPoint.convert(point);
        }
        public com.dornelix.general.core.api.geom.SubxPoint transformFromParent(Point2D point)
        {
            // This is the reverse of transformToParent: the canvas transform is undone first and
            // the object offset is subtracted after it, because the offset is in object
            // coordinates.
            if(getModel() != null) return getModel().getFromCanvasTransform().transform(SubxPoint.convert(point)).subtract(getComponentObjectBounds().getLocation());
            return SubxPoint.convert(point);
        }
        
        /**
         * Reports a fixed scale of 1 whatever the model transform is.
         */
        public double getScale()
        {
            return 1;
        }
    }
    
    /**
     * Constructs a new instance.
     *
     */
    protected ComponentWrapperUI()
    {
        // createComponent is abstract and runs inside this constructor, so a subclass's
        // implementation runs before that subclass's own fields are initialised and must not
        // depend on them.
        wrapComponent(createComponent());
        
        // Turns double buffering off for the wrapper and every nested JComponent, so the hosted
        // component paints straight into the graphics that paintSelf hands it.
        setDoubleBuffered(wrapped, false);
    }

    /**
     * Supplies the Swing component to host; the constructor calls it once.
     */
    protected abstract JComponent createComponent();

    /**
     * Hook that setModel runs after a non-null model has been set; it does nothing by default.
     */
    protected void wireComponent()
    {
    }

    /**
     * Hook that setModel runs before a non-null model is replaced; it pairs with wireComponent.
     */
    protected void unwireComponent()
    {
    }

    /**
     * Paints while the wrapper is not on screen. addNotify makes the tree displayable so it can
     * lay out and render, the bounds are taken from the model, and the finally block calls
     * removeNotify even if painting throws.
     */
    public void forcePaint(java.awt.Graphics2D g)
    {
        wrapped.addNotify();
        try
        {
            wrapped.invalidate();
            wrapped.setBounds(getComponentCanvasBounds());
            super.forcePaint(g);
        }
        finally
        {
            wrapped.removeNotify();
        }
    }
    
    /**
     * Holds one UI delegate for each line end point; wireEndPoint fills it lazily and
     * unwireEndPoint removes entries.
     */
    protected Map<AbstractComponentLinePoint,IComponentLinePointUI> linePointMap = CollectionUtilities.<AbstractComponentLinePoint,IComponentLinePointUI>createHashMap();
    
    /**
     * Reuses the cached delegate for this end point, or creates one from the factory registered
     * for the end point's type and caches it; an unknown type throws a RuntimeException. A cached
     * delegate is wired again on every call.
     */
    protected void wireEndPoint(AbstractComponentLinePoint endPoint)
    {
        IComponentLinePointUI delegate = linePointMap.get(endPoint);
        if(delegate == null)
        {
            String type = endPoint.getType();
            IFactory<? extends IComponentLinePointUI> factory = LinePointDelegateFactoryRegistry.instance().getFactory(type);
            if(factory == null) throw new RuntimeException("Could not find factory for " + type);
            delegate = factory.create();
            linePointMap.put(endPoint, delegate);
        }
        delegate.wire(this, endPoint);
    }
    
    protected void unwireEndPoint(AbstractComponentLinePoint endPoint)
    {
        // The delegate is removed before it is unwired, so a second call finds nothing and does
        // nothing.
        IComponentLinePointUI delegate = linePointMap.remove(endPoint);
        if(delegate != null) delegate.unwire();
    }
    
    protected IComponentLinePointUI getLinePointUI(AbstractComponentLinePoint endPoint)
    {
        return linePointMap.get(endPoint);
    }

    protected void wrapComponent(JComponent wrapped)
    {
        this.wrapped = new Wrapper(wrapped);
    }

    /**
     * Works depth-first, handling the children before the component itself; a child that is not a
     * JComponent is skipped together with everything below it.
     */
    protected void setDoubleBuffered(JComponent comp, boolean flag)
    {
        for(int index = 0; index < comp.getComponentCount(); ++index)
        {
            if(comp.getComponent(index) instanceof JComponent)
            {
                setDoubleBuffered((JComponent)comp.getComponent(index), flag);
            }
        }
        comp.setDoubleBuffered(flag);
    }

    /**
     * The hooks run against the old model before the switch and against the new one after it, so
     * each sees the model it belongs to; a null model skips its hook.
     */
    public void setModel(XCanvasObject object)
    {
        if(getModel() != null)
        {
            unwireComponent();
        }

        super.setModel(object);

        if(getModel() != null)
        {
            wireComponent();
        }
    }

    public IComponentModelCanvasObject getModel()
    {
        return (IComponentModelCanvasObject)super.getModel();
    }

    /**
     * Expects a model to be set, because the bounds listener is registered on it here before the
     * wrapper is sized to the model.
     */
    public void addNotify()
    {
        super.addNotify();
        getModel().addListener(listener);
        synchronizeBoundsWithModel();
    }

    public void removeNotify()
    {
        getModel().removeListener(listener);
        super.removeNotify();
    }

    /**
     * Set to true while a bounds update is being applied on the event dispatch thread; finally
     * blocks reset it.
     */
    volatile boolean updating = false;

    /**
     * The child that receives mouse events; it is kept between events only while a drag is in
     * progress.
     */
    private transient Component target;
    
    /**
     * Moves and sizes the wrapper to the model's canvas bounds. Nothing happens without a model or
     * a canvas UI, and the runnable checks the model again because it may have been cleared in the
     * meantime.
     */
    protected void synchronizeBoundsWithModel()
    {
        if(model != null && getCanvasUI() != null)
        {
            // update the wrapper bounds on the event dispatch thread
            UIUtilities.invokeInEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    updating = true;
                    try
                    {
                        if(model != null)
                        {
                            wrapped.setBounds(getComponentCanvasBounds());
                            wrapped.validate();
                        }
                    }
                    finally
                    {
                        updating = false;
                    }
                }
            });
        }
    }

    /**
     * Gives the model's object bounds as an integer Rectangle, or an empty one when there is no
     * model.
     */
    protected Rectangle getComponentObjectBounds()
    {
        return model == null ? new Rectangle() : model.getObjectBounds().getBounds();
    }

    /**
     * The size is kept as it is and only the top-left corner goes through the to-canvas transform,
     * so rotation or shear does not change the size. Example: bounds (10,20,50,30) under a
     * translation of (100,0) give (110,20,50,30).
     */
    protected Rectangle getComponentCanvasBounds()
    {
        if(model != null)
        {
            Rectangle bounds = getComponentObjectBounds();
            SubxPoint p = getModel().getToCanvasTransform().transform(new SubxPoint(bounds.x, bounds.y));
            // the location needs to be integers
            bounds.setLocation(p.toPoint());
            return bounds;
        }
        return new Rectangle();
    }

    /**
     * Works the other way to synchronizeBoundsWithModel: the model is sized to the component's
     * preferred size at its current top-left corner, then the wrapper is repositioned and the
     * canvas size is refreshed. It runs later on the event dispatch thread, and only while there
     * is a model and the wrapper is displayable.
     */
    public void synchronizeBoundsWithComponent()
    {
        if(model != null && wrapped.isDisplayable())
        {
            UIUtilities.invokeInEventDispatchThreadAsync(new Runnable()
            {
                public void run()
                {
                    // the model may have changed since the call was scheduled
                    if(model != null && wrapped.isDisplayable())
                    {
                        updating = true;
                        try
                        {
                            CurrentSession.performInsecurely(new VoidOperation()
                            {
                                public void execute()
                                {
                                    SubxRectangle bounds = model.getObjectBounds();
                                    Dimension size = wrapped.getPreferredSize();

                                   // Example: an object at (40,60) with a preferred size of 120x25
                                   // becomes (40,60,120,25).
                                   bounds.setFrame(new SubxPoint(bounds.x, bounds.y), SubxDimension.convert(size));
                                    getModel().setObjectBounds(bounds, true);
                                    wrapped.setBounds(getComponentCanvasBounds());
                                    wrapped.validate();
                                    // make sure scroll bars show size change
                                    if(getCanvasUI() != null)
                                    {
                                        ((CanvasUI)getCanvasUI()).updateSize(true);
                                    }
                                }
                            });
                        }
                        finally
                        {
                            updating = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Repaints only the object's area of the canvas, and nothing while no canvas UI is attached.
     */
    public void repaint()
    {
        if(getCanvasUI() != null)
        {
            getCanvasUI().repaint(getCanvasRepaintBounds());
        }
    }

    public SubxRectangle getCanvasRepaintBounds()
    {
        SubxRectangle rect = super.getCanvasRepaintBounds();
        // leave some room around the object in object interaction mode
        if(getCanvasUI() != null && ((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.ObjectInteraction)
        {
            // The repaint area is enlarged by 3 units in each direction while object interaction
            // mode is on.
            rect.grow(3.0, 3.0);
        }
        return rect;
    }

    /**
     * Keeps the wrapper and the model in step. A change of canvas bounds resizes the wrapper at
     * once and again after the current change completes; for a non-resizable model, a possible
     * size change refits the model to the component once the change is over.
     */
    protected IComponentModelCanvasObject.Listener listener = new IComponentModelCanvasObject.ListenerAdapter()
    {
        public void canvasBoundsDidChange(final XCanvasObject sender)
        {
            if(sender == getModel())
            {
                synchronizeBoundsWithModel();

                // synchronize again once the current change is done
                new SingletonAfterChange(new Object[] { this })
                {
                    public void singleAfter()
                    {
                        synchronizeBoundsWithModel();
                    }
                }.post();
           }
        }

        public void componentBoundsMayChange(IComponentModelCanvasObject sender)
        {
            if(sender == getModel() && !sender.isResizable())
            {
                new SingletonAfterChange(new Object[] { this })
                {
                    protected void singleAfter()
                    {
                        synchronizeBoundsWithComponent();
                    }
                }.post();
            }
        }
    };

    /**
     * Returns the Wrapper, not the hosted component.
     */
    public java.awt.Component getComponent()
    {
        return wrapped;
    }

    protected java.awt.Component getTargetComponent()
    {
        // Returns the hosted component, or null if no wrapper exists yet.
        return wrapped != null ? wrapped.wrapped : null;
    }

    /**
     * Painting order is background, then component, then border, so the border stays on top of the
     * component.
     */
    protected void paintSelf(Graphics2D g)
    {
        // make sure internal layout/etc are correct
        wrapped.validate();

        paintBackground(g);
        Rectangle rect = getComponentObjectBounds();
        // The offset graphics is translated to the object's top-left corner, so the component
        // paints from its own origin.
        Graphics2D graphics = (Graphics2D)g.create(rect.x, rect.y, (int)rect.getMaxX()+1, (int)rect.getMaxY()+1);
        try
        {
            // make sure we position at an integer, since we draw from an offset graphic.
            graphics.setTransform(GeometryUtilities.roundTransform(graphics.getTransform()));
            // Text antialiasing is forced on for macOS, and also when the inverse canvas transform
            // has shear.
            if(Platform.isOSX() || getModel().getFromCanvasTransform().getShearX() != 0.0) graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // During printing the component's print method is used instead of paint.
            if(SubxPrintContext.isPrinting())
            {
                wrapped.print(graphics);
            }
            else
            {
                wrapped.paint(graphics);
            }
        }
        finally
        {
            graphics.dispose();
        }

        paintBorder(g);
    }

    /**
     * Draws only when the model exposes a single-line border whose pattern is not cNoLine; the
     * outline is the object bounds.
     */
    protected void paintBorder(Graphics2D g)
    {
        if(getModel().getInterface(IHasLine.class) != null)
        {
            SubxRectangle shape = getModel().getObjectBounds();
            IHasLine.Single border = getModel().getInterface(IHasLine.Single.class);
            if(border != null)
            {
                if(border.getLinePattern() != XLineStyle.LinePattern.cNoLine)
                {
                    XLineStyle line = LineStyleFactory.create(border.getLinePattern(), border.getLineThickness(), border.getLineColor());
                    line.setupGraphics(g);
                    g.draw(shape);
                }
            }
        }
    }

    /**
     * The background paint is filled first and the background image, if any, is drawn over it.
     */
    protected void paintBackground(Graphics2D g)
    {
        SubxRectangle shape = getModel().getObjectBounds();
        SubxPaint bg = getModel().getBackgroundColor();
        if(bg != null)
        {
            bg.fill(g, shape);
        }
        IHasBackgroundImage.Single imageSource = getModel().getInterface(IHasBackgroundImage.Single.class);
        if(imageSource != null && imageSource.getBackgroundImage() != null)
        {
            paintBackgroundImage(g, shape, imageSource);
        }
    }

    protected void paintBackgroundImage(Graphics2D g, Shape shape, IHasBackgroundImage.Single imageSource)
    {
        BackgroundImageRenderer.renderBackgroundImage(imageSource, g, getModel().getObjectBounds().getBounds(), shape);
    }

    /**
     * True from a button-1 press until the next release, so every event in between goes to the
     * child found at the press.
     */
    private transient boolean dragging = false;

    /**
     * The event point is made local to the wrapper by subtracting the object's top-left corner.
     * Example: an event at (120,80) on an object at (100,50) is looked up at (20,30). It is then
     * converted into the child's coordinates and dispatched, and the child's cursor is stored. An
     * event with no child under it is left unconsumed.
     */
    public void dispatchMouseEvent(SubxMouseEvent e)
    {
        boolean needDragStarted = e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1;
        SubxPoint point = e.getPoint().subtract(getComponentObjectBounds().getLocation());

        // keep delivering to the same target while a drag is in progress
        if(target == null || !dragging || needDragStarted)
        {
            target = wrapped.findComponentAt(point.toPoint());
        }
        if(needDragStarted)
        {
            dragging = true;
        }
        if(target != null)
        {
            // convert the point and the event into the target's coordinates
            Point targetPoint = SubxSwingUtilities.convertPoint(wrapped, point.toPoint(), target);
            MouseEvent mouseEvent = SubxMouseEvent.convert(e.toMouseEvent(), target, targetPoint);
            target.dispatchEvent(mouseEvent);
            setInteractionCursor(target.getCursor());
            e.consume();
        }

        // A release ends the drag. Whenever no drag is active the target is forgotten, so the next
        // event looks up its child again.
        if(e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            dragging = false;
        }

        if(!dragging)
        {
            target = null;
        }
    }

    protected ITool createInteractionTool()
    {
        return new ObjectInteractionTool(this);
    }

    /**
     * Cursor of the last child that received an event; null until one has.
     */
    protected Cursor cursor = null;

    protected void setInteractionCursor(Cursor cursor)
    {
        this.cursor = cursor;
    }

    /**
     * The location is ignored; the cursor stored by the last mouse dispatch is returned.
     */
    public Cursor getInteractionCursor(SubxPoint location)
    {
        return cursor;
    }

    /**
     * Asks the child under the point for its tooltip, using that child's own coordinates; a child
     * that is not a JComponent falls back to the inherited tooltip.
     */
    public String getToolTipText(SubxMouseEvent event)
    {
        SubxPoint point = event.getPoint().subtract(getComponentObjectBounds().getLocation());
        Component target = wrapped.findComponentAt(point.toPoint());

        Point nativePoint = point.toPoint();
        // convert the point and the event into the target's coordinates
        nativePoint = SubxSwingUtilities.convertPoint(wrapped, nativePoint, target);
        event = UIUtilities.convertMouseEvent(event, target, SubxPoint.convert(nativePoint));

        if(target instanceof JComponent) return ((JComponent)target).getToolTipText(event.toMouseEvent());
        else return super.getToolTipText(event);
    }

    /**
     * The glass pane transform is cloned before concatenation, so the canvas component's own
     * transform is left unchanged; the result maps object coordinates onto the glass pane.
     */
    private SubxAffineTransform getToGlassPaneTransform()
    {
        SubxAffineTransform at = ((CanvasComponent)((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent()).getToGlassPaneTransform().clone();
        at.concatenate(getModel().getToCanvasTransform());
        return at;
    }

    /**
     * Maps a rectangle in object coordinates onto the glass pane, or returns it unchanged when
     * there is no model or canvas UI.
     */
    protected Rectangle getGlassPaneBounds(Rectangle area)
    {
        if(model != null && getCanvasUI() != null)
        {
            return GeometryUtilities.convert(GeometryUtilities.transformRectangle(getToGlassPaneTransform(), area));
        }
        else
        {
            return area;
        }
    }

    /**
     * On a double click in layout, switches the canvas to this object's interaction tool if the
     * canvas allows interaction with the model, and returns whether it did.
     */
    public boolean processLayoutDoubleClick(SubxMouseEvent e)
    {
        if(getCanvasUI().getCanvas().canInteract(getModel()))
        {
            ((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().setCurrentTool(createInteractionTool(), false);
            return true;
        }
        else
        {
            return false;
        }
    }
}
