package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.XInternalTextObject;
import com.dornelix.canvas.ui.api.IDragLayerPainter;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.CanvasTextPainter;
import com.dornelix.canvas.ui.iapi.IScopingTool;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.XTextObjectUI;
import com.dornelix.canvas.ui.iapi.tools.CanvasInteractionTool;
import com.dornelix.canvas.ui.iapi.tools.DocumentEditTool;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.canvas.ui.internal.handler.PageBreakHandler;
import com.dornelix.framework.Log;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.swing.BackgroundImageRenderer;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * The Swing component showing a canvas. It paints the canvas through its CanvasUI, scaled by the
 * canvas zoom, and lays a transparent drag layer over it: tools, drag sessions and editors work on
 * the drag layer, whose mouse events reach listeners in canvas coordinates ("glass pane"
 * coordinates are the pixels of the drag layer).
 * <p>
 * Tools form a stack over a default tool chosen by the interaction mode (SelectorAndLayoutTool for
 * layout, CanvasInteractionTool for interaction); the top one is current and active. A tool set
 * with becomeDefaultIfPutative over a current tool of its own kind stays: doneWithTool restarts it
 * instead of removing it, so it can be used again until another tool is chosen.
 * <p>
 * The interaction mode is kept on the canvas, in the anonymous property cInteractionModeProperty
 * (true or absent for layout).
 */
public class CanvasComponent extends JComponent implements XInternalCanvasComponent, Scrollable
{
	private static final long serialVersionUID = 1L;

	private static final Log log = Log.of( CanvasComponent.class );

	private static final InteractionModeConverter cModeConverter = new InteractionModeConverter();

	private XInternalCanvas canvas;
	private CanvasUI canvasUI;
	private final DragLayer dragLayer = new DragLayer();
	/**
	 * Holds embedded components: their UIs paint them, so the holder paints nothing; it stays
	 * visible, as their UIs find the component under the mouse in it to hand it their events.
	 */
	private final JComponent componentLayer = new JComponent()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void paint( final Graphics g )
		{
		}
	};
	private final CellRendererPane rendererPane = new CellRendererPane();
	private CanvasTextPainter textPainter;
	private final List<IDragLayerPainter> painters = new CopyOnWriteArrayList<IDragLayerPainter>();
	/** Tools above the default tool; the last is current. */
	private final List<ITool> tools = new ArrayList<ITool>();
	private final Set<ITool> stickyTools = Collections.newSetFromMap( new IdentityHashMap<ITool,Boolean>() );
	private ITool defaultTool;
	private boolean toolsActive;
	private DragSession dragSession;
	private boolean paintSelectionOnly;
	private RepaintListener repaintListener;
	private ContextMenuFactory.ContextMenuMouseListener contextMenu;

	/**
	 * Follows the interaction mode and zoom the canvas holds.
	 */
	private final IPropertyObject.Mutable.Listener canvasListener = new IPropertyObject.Mutable.Listener()
	{
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange( final T object, final XProperty<? super T,V> property, final V oldValue, final V newValue )
		{
			if( property == cInteractionModeProperty && object == canvas )
				interactionModeChanged();
			else if( property == XInternalCanvas.zoom )
				dragLayer.repaint();
		}
	};

	public CanvasComponent()
	{
		setLayout( null );
		setOpaque( true );
		setFocusable( true );
		setBackground( Color.WHITE );
		add( dragLayer );
		add( componentLayer );
		add( rendererPane );
	}

	/**
	 * Components added by others (text editors) go above the drag layer, so they get their own
	 * mouse events.
	 */
	@Override
	protected void addImpl( final Component comp, final Object constraints, final int index )
	{
		final boolean layer = comp == dragLayer || comp == componentLayer || comp == rendererPane;
		super.addImpl( comp, constraints, layer || index >= 0 ? index : 0 );
	}

	@Override
	public void doLayout()
	{
		dragLayer.setBounds( 0, 0, getWidth(), getHeight() );
		componentLayer.setBounds( 0, 0, getWidth(), getHeight() );
	}

	public JComponent getComponent()
	{
		return this;
	}

	public XInternalCanvas getCanvas()
	{
		return canvas;
	}

	public CanvasUI getCanvasUI()
	{
		return canvasUI;
	}

	public JComponent getDragLayer()
	{
		return dragLayer;
	}

	/**
	 * Shows the canvas: makes its UI, the default tool, and sizes this component to it. A canvas
	 * shown before is unwired first.
	 */
	public void wireToView( final XInternalCanvas newCanvas )
	{
		if( canvas != null )
			unwire();
		canvas = newCanvas;
		if( canvas == null )
			return;
		canvasUI = new CanvasUI( canvas, this );
		canvas.addListener( canvasListener );
		defaultTool = createDefaultTool();
		defaultTool.activate();
		toolsActive = true;
		primeActionMap( canvasUI );
		final DelegatingDropTarget<XCanvasComponent> drops = new DelegatingDropTarget<XCanvasComponent>();
		for( final IDropTargetHandler<? super XCanvasComponent> handler : DropTargetHandlerRegistry.instance().getHandlers( (XCanvasComponent) this, XCanvasComponent.class ) )
			drops.addDropTargetHandler( handler );
		SubxDragSupport.setupDropTarget( dragLayer, drops );
		canvasUI.updateSize( true );
		repaint();
	}

	public void unwire()
	{
		if( canvas == null )
			return;
		clearToolStack();
		if( toolsActive )
			defaultTool.deactivate();
		// the default tool stays, deactivated, for actions still holding the old UI
		toolsActive = false;
		canvas.removeListener( canvasListener );
		dragLayer.setDropTarget( null );
		canvasUI.setModel( null );
		painters.remove( canvasUI );
		componentLayer.removeAll();
		contextMenu = null;
		canvasUI = null;
		canvas = null;
		repaint();
	}

	// ---------------------------------------------------------------- interaction mode

	public InteractionMode getInteractionMode()
	{
		return cModeConverter.convertFrom( canvas == null ? null : canvas.get( cInteractionModeProperty ) );
	}

	public void setInteractionMode( final InteractionMode mode )
	{
		if( canvas != null && mode != null && mode != getInteractionMode() )
			canvas.set( cInteractionModeProperty, cModeConverter.convertTo( mode ) );
	}

	private void interactionModeChanged()
	{
		if( canvasUI == null )
			return;
		clearToolStack();
		if( toolsActive )
			defaultTool.deactivate();
		defaultTool = createDefaultTool();
		if( toolsActive )
			defaultTool.activate();
		canvasUI.clearSelection();
		repaint();
		dragLayer.repaint();
		canvasUI.actionContextChanged();
	}

	private ITool createDefaultTool()
	{
		return getInteractionMode() == InteractionMode.CanvasLayout ? new SelectorAndLayoutTool( canvasUI ) : new CanvasInteractionTool( canvasUI );
	}

	// ---------------------------------------------------------------- tools

	public ITool getCurrentTool()
	{
		return tools.isEmpty() ? defaultTool : tools.get( tools.size() - 1 );
	}

	/**
	 * A layout selector for the whole canvas is the default tool itself, so it clears the stack
	 * rather than stacking a second one.
	 */
	public void setCurrentTool( final ITool newTool, final boolean becomeDefaultIfPutative )
	{
		if( newTool == null || canvasUI == null )
			return;
		if( defaultTool != null && newTool.getClass() == defaultTool.getClass() && newTool.getParent() == defaultTool.getParent() )
		{
			clearToolStack();
			return;
		}
		final ITool current = getCurrentTool();
		if( becomeDefaultIfPutative && !tools.isEmpty() && current.getClass() == newTool.getClass() )
		{
			removeTool( current );
			if( toolsActive && getCurrentTool() != null )
				getCurrentTool().deactivate();
		}
		else if( toolsActive && current != null )
			current.deactivate();
		tools.add( newTool );
		if( becomeDefaultIfPutative )
			stickyTools.add( newTool );
		newTool.pushed();
		if( toolsActive )
			newTool.activate();
		else
			newTool.deactivate();
		toolChanged();
	}

	/**
	 * Pairs the tool with the topmost stacked tool of its kind: a sticky one is restarted, any
	 * other removed. The default tool is never removed.
	 */
	public void doneWithTool( final ITool actual )
	{
		if( actual == null )
			return;
		for( int i = tools.size() - 1; i >= 0; i-- )
		{
			final ITool tool = tools.get( i );
			if( tool == actual || tool.getClass() == actual.getClass() )
			{
				if( stickyTools.contains( tool ) )
				{
					tool.popped();
					tool.pushed();
					if( toolsActive && tool == getCurrentTool() )
						tool.activate();
					else
						tool.deactivate();
				}
				else
					removeTool( tool );
				toolChanged();
				return;
			}
		}
	}

	public void popTool()
	{
		if( !tools.isEmpty() )
		{
			removeTool( getCurrentTool() );
			toolChanged();
		}
	}

	public void clearToolStack()
	{
		if( tools.isEmpty() )
			return;
		while( !tools.isEmpty() )
			removeTool( getCurrentTool() );
		toolChanged();
	}

	/**
	 * Takes the tool off the stack; when it was current, the tool below becomes active.
	 */
	private void removeTool( final ITool tool )
	{
		final boolean wasCurrent = tool == getCurrentTool();
		tools.remove( tool );
		stickyTools.remove( tool );
		tool.popped();
		if( wasCurrent && toolsActive && getCurrentTool() != null )
			getCurrentTool().activate();
	}

	/**
	 * Drops the tools working on the object or inside it, which is about to leave the canvas.
	 */
	public void ensureConsistentToolStack( final XCanvasObject object )
	{
		boolean changed = false;
		for( int i = tools.size() - 1; i >= 0; i-- )
		{
			final ITool tool = tools.get( i );
			if( !tool.isWired() || isWithin( tool.getParent().getModel(), object ) )
			{
				removeTool( tool );
				changed = true;
			}
		}
		if( changed )
			toolChanged();
	}

	private static boolean isWithin( XCanvasObject model, final XCanvasObject object )
	{
		for( ; model != null; model = model.getParent() )
		{
			if( model == object )
				return true;
			if( model.getParent() == model )
				break;
		}
		return false;
	}

	/** @deprecated */
	@Deprecated
	public void deactivateToolStack()
	{
		if( toolsActive && getCurrentTool() != null )
			getCurrentTool().deactivate();
		toolsActive = false;
	}

	/** @deprecated */
	@Deprecated
	public void activateToolStack()
	{
		if( canvasUI == null || toolsActive )
			return;
		for( int i = tools.size() - 1; i >= 0; i-- )
		{
			if( !tools.get( i ).isWired() )
			{
				final ITool tool = tools.remove( i );
				stickyTools.remove( tool );
				tool.popped();
			}
		}
		toolsActive = true;
		getCurrentTool().activate();
		toolChanged();
	}

	private void toolChanged()
	{
		dragLayer.repaint();
		if( canvasUI != null )
			canvasUI.actionContextChanged();
	}

	// ---------------------------------------------------------------- drags

	public boolean isDragging()
	{
		return dragSession != null;
	}

	public void dragBegun( final DragSession session )
	{
		dragSession = session;
	}

	public void dragEnded( final DragSession session )
	{
		if( dragSession == session )
			dragSession = null;
	}

	public void registerPainter( final IDragLayerPainter painter )
	{
		if( !painters.contains( painter ) )
			painters.add( painter );
		dragLayer.repaint();
	}

	public void unregisterPainter( final IDragLayerPainter painter )
	{
		painters.remove( painter );
		dragLayer.repaint();
	}

	/**
	 * Dims what lies outside the areas the current tool works on, when it says.
	 */
	public void paintToolScoping( final Graphics2D g )
	{
		if( !( getCurrentTool() instanceof IScopingTool ) )
			return;
		final List<Shape> areas = ( (IScopingTool) getCurrentTool() ).getFocusedAreaBounds();
		if( areas == null || areas.isEmpty() )
			return;
		final Area outside = new Area( getVisibleBounds() );
		for( final Shape area : areas )
			outside.subtract( new Area( area ) );
		final Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.15f ) );
			g2.setColor( Color.BLACK );
			g2.fill( outside );
		}
		finally
		{
			g2.dispose();
		}
	}

	// ---------------------------------------------------------------- coordinates and size

	private double getZoom()
	{
		final double zoom = canvas == null ? 1 : canvas.getZoom();
		return zoom > 0 ? zoom : 1;
	}

	/**
	 * Canvas coordinates to drag layer pixels: the zoom.
	 */
	public SubxAffineTransform getToGlassPaneTransform()
	{
		return new SubxAffineTransform( AffineTransform.getScaleInstance( getZoom(), getZoom() ) );
	}

	public SubxAffineTransform getFromGlassPaneTransform()
	{
		return new SubxAffineTransform( AffineTransform.getScaleInstance( 1 / getZoom(), 1 / getZoom() ) );
	}

	/**
	 * The visible part of this component in canvas coordinates.
	 */
	public SubxRectangle getVisibleBounds()
	{
		Rectangle visible = getVisibleRect();
		if( visible.isEmpty() )
			visible = new Rectangle( getPreferredSize() );
		return SubxRectangle.convert( getFromGlassPaneTransform().createTransformedShape( visible ).getBounds2D() );
	}

	/**
	 * Makes the component the size of the canvas content (in canvas units), zoomed.
	 */
	public void updateSize( final SubxDimension size )
	{
		final Dimension pixels = new Dimension( (int) Math.ceil( size.width * getZoom() ), (int) Math.ceil( size.height * getZoom() ) );
		if( !pixels.equals( getPreferredSize() ) )
		{
			setPreferredSize( pixels );
			if( getParent() == null )
				setSize( pixels );
			revalidate();
			repaint();
		}
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement( final Rectangle visibleRect, final int orientation, final int direction )
	{
		return 16;
	}

	public int getScrollableBlockIncrement( final Rectangle visibleRect, final int orientation, final int direction )
	{
		return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	/**
	 * A canvas smaller than the view is stretched to fill it.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return getParent() != null && getParent().getWidth() > getPreferredSize().width;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return getParent() != null && getParent().getHeight() > getPreferredSize().height;
	}

	// ---------------------------------------------------------------- embedded components

	public void addComponent( final Component component )
	{
		if( component.getParent() != componentLayer )
			componentLayer.add( component );
	}

	public void removeComponent( final Component component )
	{
		componentLayer.remove( component );
	}

	/**
	 * Keeps the embedded components stacked as their objects are: the first object is on top.
	 */
	public void objectMovedTo( final XCanvasObject object, final int index )
	{
		if( canvasUI == null || object.getParent() == null )
			return;
		int z = 0;
		for( final XCanvasObject member : object.getParent().getCanvasObjects() )
		{
			final CanvasObjectUI ui = canvasUI.getObjectUI( member, false );
			if( ui instanceof XComponentWrapperUI && ( (XComponentWrapperUI) ui ).getComponent().getParent() == componentLayer )
				componentLayer.setComponentZOrder( ( (XComponentWrapperUI) ui ).getComponent(), z++ );
		}
	}

	// ---------------------------------------------------------------- painting

	@Override
	public void repaint( final long tm, final int x, final int y, final int width, final int height )
	{
		if( repaintListener != null )
			repaintListener.willRepaint( x, y, width, height );
		super.repaint( tm, x, y, width, height );
		if( dragLayer != null )
			dragLayer.repaint( tm, x, y, width, height );
	}

	public void setRepaintListener( final RepaintListener listener )
	{
		repaintListener = listener;
	}

	public void setPaintSelectionOnly( final boolean selectionOnly )
	{
		paintSelectionOnly = selectionOnly;
	}

	/**
	 * Paints the canvas fill and background image, then the objects (only the selected ones while
	 * painting the selection only), scaled by the zoom.
	 */
	@Override
	protected void paintComponent( final Graphics g )
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
			Rectangle area = g2.getClipBounds();
			if( area == null )
				area = new Rectangle( getSize() );
			if( canvasUI == null )
			{
				g2.setColor( getBackground() );
				g2.fill( area );
				return;
			}
			g2.transform( getToGlassPaneTransform() );
			final Shape canvasArea = getFromGlassPaneTransform().createTransformedShape( area );
			if( !paintSelectionOnly )
				paintBackground( g2, canvasArea );
			if( paintSelectionOnly )
				canvasUI.paintSelection( g2 );
			else
				canvasUI.paint( g2 );
		}
		finally
		{
			g2.dispose();
		}
	}

	private void paintBackground( final Graphics2D g2, final Shape area )
	{
		final SubxPaint fill = canvas.getEffectiveFill();
		if( fill != null )
			fill.fill( g2, area );
		else
		{
			g2.setColor( getBackground() );
			g2.fill( area );
		}
		final IHasBackgroundImage.Single image = canvas.getEffectiveBackgroundImage();
		if( image != null && image.getBackgroundImage() != null )
		{
			final Rectangle bounds = new Rectangle( 0, 0, (int) ( getWidth() / getZoom() ), (int) ( getHeight() / getZoom() ) );
			BackgroundImageRenderer.renderBackgroundImage( image, g2, bounds, bounds );
		}
	}

	/**
	 * Paints the text of a text object into the bounds, in the coordinates of g.
	 */
	public void paintText( final Graphics2D g2d, final Rectangle paintBounds, final XTextObject object )
	{
		if( textPainter == null )
			textPainter = new CanvasTextPainter( this );
		textPainter.setDocument( ( (XInternalTextObject) object ).getDisplayDocument() );
		textPainter.setVerticalAlignment( object.getVerticalAlignment() );
		rendererPane.paintComponent( g2d, textPainter, this, paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height, true );
	}

	// ---------------------------------------------------------------- editing and operations

	/**
	 * Opens the text editor over the text object; it closes when focus or a press leaves it.
	 */
	public void beginEdit( final XTextObject text, final SubxMouseEvent event )
	{
		if( canvasUI == null )
			return;
		final CanvasObjectUI ui = canvasUI.getObjectUI( text );
		if( !( ui instanceof XTextObjectUI ) )
			return;
		final DocumentEditTool tool = new DocumentEditTool( (XTextObjectUI) ui );
		setCurrentTool( tool, false );
		tool.startEditing();
	}

	public void performOperation( final String editName, final IOperation<Void> op )
	{
		if( canvasUI != null )
			canvasUI.perform( editName, op );
		else
			op.perform();
	}

	/**
	 * Binds the keys of the canvas actions (those with an accelerator) to this component in the
	 * context, and shows the canvas context menus in it.
	 */
	public void primeActionMap( final IActionContext actionContext )
	{
		if( actionContext == null || canvasUI == null )
			return;
		for( final String name : ActionRegistry.instance().getActionNames() )
		{
			final ActionConfiguration settings = ActionRegistry.instance().getActionSettings( name );
			final Object key = settings == null ? null : settings.getConfigInfo().get( "accelerator" );
			if( key instanceof KeyStroke && settings.getActionClass() != null && settings.getActionClass().getName().startsWith( "com.dornelix.canvas." ) )
			{
				try
				{
					final Action action = ActionRegistry.instance().getAction( name, actionContext );
					getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke) key, name );
					getActionMap().put( name, action );
				}
				catch( final RuntimeException e )
				{
					log.warn( "Cannot bind canvas action {0}: {1}", name, e );
				}
			}
		}
		contextMenu = new ContextMenuFactory.ContextMenuMouseListener( actionContext, canvasUI );
	}

	public SubxPageable getPrintEquivalent()
	{
		return new CanvasPrintComponent( this );
	}

	public void doneWithPrintEquivalent( final SubxPageable page )
	{
		if( page instanceof CanvasPrintComponent )
			( (CanvasPrintComponent) page ).done();
	}

	/**
	 * Its own interfaces and those its canvas UI offers (the parent UI the canvas tools act on, with
	 * its current tool and its selection).
	 */
	public java.util.Set<Class<?>> getAllInterfaces()
	{
		final java.util.Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces( this );
		if( canvasUI != null )
			set.addAll( AdaptableUtilities.getAllInterfaces( canvasUI ) );
		return set;
	}

	public <T> T getInterface( final Class<T> clazz )
	{
		final T value = AdaptableUtilities.defaultGetInterface( this, clazz );
		return value == null && canvasUI != null ? AdaptableUtilities.getInterface( canvasUI, clazz ) : value;
	}

	// ---------------------------------------------------------------- mouse handling

	/**
	 * The event at the same place in canvas coordinates.
	 */
	private MouseEvent toCanvas( final MouseEvent e )
	{
		if( getZoom() == 1 )
			return e;
		final SubxPoint p = getFromGlassPaneTransform().transform( e.getPoint() );
		return new MouseEvent( (Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(), (int) Math.round( p.getX() ), (int) Math.round( p.getY() ),
			e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton() );
	}

	/**
	 * A left press on a shown page break in layout mode starts dragging it.
	 */
	private boolean startPageBreakDrag( final MouseEvent e )
	{
		if( e.getID() != MouseEvent.MOUSE_PRESSED || e.getButton() != MouseEvent.BUTTON1 || canvasUI == null || isDragging()
			|| getCurrentTool() != defaultTool || getInteractionMode() != InteractionMode.CanvasLayout || !canvas.canLayout()
			|| !canvas.isShowingPageBreaks() )
			return false;
		final QPageBreak pageBreak = canvasUI.getPageBreakAt( SubxPoint.convert( e.getPoint() ) );
		if( pageBreak == null )
			return false;
		new DragSession( new PageBreakHandler( canvasUI, pageBreak ), this, e );
		e.consume();
		return true;
	}

	/**
	 * Offers a popup trigger to the tool's veto, then shows the context menu for it.
	 */
	private void showContextMenu( final MouseEvent original, final MouseEvent canvasEvent )
	{
		if( contextMenu == null || !original.isPopupTrigger() || original.getID() == MouseEvent.MOUSE_CLICKED )
			return;
		final MouseEvent veto = new MouseEvent( (Component) canvasEvent.getSource(), canvasEvent.getID(), canvasEvent.getWhen(), canvasEvent.getModifiersEx(),
			canvasEvent.getX(), canvasEvent.getY(), canvasEvent.getClickCount(), true, canvasEvent.getButton() );
		if( getCurrentTool() instanceof SelectorAndLayoutTool )
			( (SelectorAndLayoutTool) getCurrentTool() ).offerForVeto( veto );
		if( veto.isConsumed() )
			return;
		final MouseEvent show = new MouseEvent( (Component) original.getSource(), original.getID(), original.getWhen(), original.getModifiersEx(),
			original.getX(), original.getY(), original.getClickCount(), true, original.getButton() );
		if( show.getID() == MouseEvent.MOUSE_PRESSED )
			contextMenu.mousePressed( show );
		else
			contextMenu.mouseReleased( show );
	}

	private void updateCursor( final MouseEvent canvasEvent )
	{
		if( isDragging() || getCurrentTool() == null )
			return;
		final SubxPoint point = SubxPoint.convert( canvasEvent.getPoint() );
		Cursor cursor = getCurrentTool().getCursor( point );
		if( cursor == null && canvasUI != null && getInteractionMode() == InteractionMode.CanvasLayout && canvas.isShowingPageBreaks() )
			cursor = canvasUI.getLayoutCursor( point );
		dragLayer.setCursor( cursor != null ? cursor : Cursor.getDefaultCursor() );
	}

	/**
	 * Covers the canvas: paints the registered painters in canvas coordinates and hands its mouse
	 * events to listeners in canvas coordinates.
	 */
	private class DragLayer extends JComponent
	{
		private static final long serialVersionUID = 1L;

		DragLayer()
		{
			setOpaque( false );
			enableEvents( java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK );
		}

		@Override
		protected void processMouseEvent( final MouseEvent e )
		{
			final MouseEvent event = toCanvas( e );
			if( !startPageBreakDrag( event ) )
				super.processMouseEvent( event );
			if( event.isConsumed() )
				e.consume();
			showContextMenu( e, event );
		}

		@Override
		protected void processMouseMotionEvent( final MouseEvent e )
		{
			final MouseEvent event = toCanvas( e );
			super.processMouseMotionEvent( event );
			if( event.isConsumed() )
				e.consume();
			if( e.getID() == MouseEvent.MOUSE_MOVED )
				updateCursor( event );
		}

		/**
		 * Wheel events the tools leave go on to the enclosing scroll pane.
		 */
		@Override
		protected void processMouseWheelEvent( final MouseWheelEvent e )
		{
			super.processMouseWheelEvent( e );
			final Component parent = CanvasComponent.this.getParent();
			if( !e.isConsumed() && parent != null )
				parent.dispatchEvent( SwingUtilities.convertMouseEvent( this, e, parent ) );
		}

		@Override
		protected void paintComponent( final Graphics g )
		{
			if( painters.isEmpty() )
				return;
			final Graphics2D g2 = (Graphics2D) g.create();
			try
			{
				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
				g2.transform( getToGlassPaneTransform() );
				for( final IDragLayerPainter painter : painters )
				{
					final Graphics2D gp = (Graphics2D) g2.create();
					try
					{
						painter.paintInDragLayer( gp );
					}
					finally
					{
						gp.dispose();
					}
				}
			}
			finally
			{
				g2.dispose();
			}
		}
	}
}
