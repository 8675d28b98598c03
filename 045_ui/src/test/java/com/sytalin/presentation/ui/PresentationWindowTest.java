/*
 * Builds the same In / Out = In * 2 document as the core widget test and shows the presentation
 * view's canvas in a real JFrame. Every Swing step goes through onEdt, which runs work on the
 * event dispatch thread and rethrows its failures on the test thread. The set, get and enabled
 * helpers reach canvas actions by id from the ActionRegistry, in the context of the canvas UI.
 * press sends raw mouse events to the drag layer. waitFor polls a condition on the event dispatch
 * thread until it holds, while the model side is read through view, projection and objects. setUp
 * must run before any helper, since each one reads component or view.
 */
package com.sytalin.presentation.ui;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.canvas.core.internal.CheckBox;
import com.sytalin.canvas.core.internal.gadgets.DialCanvasObject;
import com.sytalin.canvas.core.internal.gadgets.ThermometerCanvasObject;
import com.sytalin.canvas.ui.iapi.QInternalCanvasComponent;
import com.sytalin.canvas.ui.internal.widgets.CheckBoxComponent;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.clipboard.SubxImageTransferable;
import com.dornelix.general.ui.api.actions.IContextInspectorAction;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J25 in a window: a presentation canvas shown as the presentation view shows it, switched between
 * layout and interaction, a widget placed with its tool, a check box clicked so that its cell and
 * the dial bound to a formula of that cell move, and a picture dropped on the canvas.
 */
public class PresentationWindowTest extends AbstractSytalinCoreTestCase
{
	static
	{
		// loaded before any window shows, as the canvas tests do: loading it while the X toolkit
		// thread delivers a mouse crossing can deadlock the two
		new MouseEvent( new JFrame(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false );
	}

	/**
	 * JUnit 4 makes a new instance for each test, so every test gets its own frame, and tearDown
	 * disposes it.
	 */
	private final JFrame frame = new JFrame( "Presentation" );
	private QModelDocument doc;
	private QInternalFullProjection projection;
	private QInternalPresentationView view;
	/**
	 * Assigned on the event dispatch thread in setUp. canvas() reads it, so the helpers need setUp
	 * to have run.
	 */
	private QInternalCanvasComponent component;

	@Override
	@Before
	public void setUp() throws Exception
	{
		super.setUp();
		doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		projection = (QInternalFullProjection) ( (QInternalModelDocument) doc ).getModelingMatrixFor( matrix, false, false ).getProjection();
		final QCategory rows = projection.getRowAxis().leafCategory();
		rows.getItemAt( 0 ).setName( "In" );
		final QItem out = QItem.cFactory.create();
		out.setName( "Out" );
		rows.addChildNodes( 1, Collections.singletonList( out ) );
		// Row 0 is In and row 1 is Out, and this formula makes Out twice In.
		matrix.createFormula().setStringRepresentation( "Out = In * 2" );
		view = (QInternalPresentationView) QPresentationView.cFactory.create();
		doc.addDocumentView( view );
		// The frame is shown at 900 by 700 so that canvas components get real sizes, which the
		// painting check needs.
		onEdt( () ->
		{
			component = (QInternalCanvasComponent) QInternalCanvasComponent.cFactory.create();
			component.setCanvas( view.getSytalinCanvas() );
			frame.add( component.getComponent() );
			frame.setSize( 900, 700 );
			frame.setVisible( true );
			return null;
		} );
	}

	@Override
	@After
	public void tearDown() throws Exception
	{
		// Detaches the canvas from the component before the frame goes away, then lets the base
		// class tear down.
		onEdt( () ->
		{
			component.setCanvas( null );
			frame.dispose();
			return null;
		} );
		super.tearDown();
	}

	@Test
	public void layoutAndInteractionModes() throws Exception
	{
		onEdt( () ->
		{
			set( "PresentationInteractionMode", Boolean.TRUE );
			// Setting the switch to TRUE gives layout mode.
			assertEquals( XCanvasComponent.InteractionMode.CanvasLayout, canvas().getInteractionMode() );
			assertTrue( "the widget tools work in layout mode", enabled( "CanvasAddCheckBox" ) );
			set( "CanvasAddCheckBox", Boolean.TRUE );
			// With the check box tool on, a single press and release at (120, 100) places a check
			// box.
			press( 120, 100 );
			return null;
		} );
		// The placement is checked through polling on the model side, since it may not be visible
		// at once.
		waitFor( "the check box placed by its tool", () -> objects().size() == 1 && objects().get( 0 ) instanceof CheckBox );
		onEdt( () ->
		{
			set( "PresentationInteractionMode", Boolean.FALSE );
			assertEquals( XCanvasComponent.InteractionMode.ObjectInteraction, canvas().getInteractionMode() );
			// In interaction mode the insert-picture action must be disabled.
			assertFalse( "pictures go in only in layout mode", enabled( "PresentationInsertPicture" ) );
			// Reading the switch back gives FALSE, which means interaction.
			assertEquals( "the switch reads interaction", Boolean.FALSE, get( "PresentationInteractionMode" ) );
			return null;
		} );
	}

	@Test
	public void clickedCheckBoxChangesItsCellAndTheDialFollows() throws Exception
	{
		final CheckBox checkBox = place( new CheckBox(), 0, 40, 40 );
		// The dial and thermometer are bound to Out. The dial's maximum of 4 is above the expected
		// Out of 2.
		final DialCanvasObject dial = place( new DialCanvasObject(), 1, 200, 40 );
		dial.setMaximum( 4 );
		place( new ThermometerCanvasObject(), 1, 420, 40 );
		onEdt( () ->
		{
			// In interaction mode the check box appears as a Swing CheckBoxComponent that can be
			// clicked. The wait below polls for that component.
			canvas().setInteractionMode( XCanvasComponent.InteractionMode.ObjectInteraction );
			return null;
		} );
		waitFor( "the check box on screen", () -> find( component.getComponent(), CheckBoxComponent.class ) != null );
		onEdt( () ->
		{
			// Clicks the Swing component itself instead of setting the model widget, so the whole
			// UI path to the cell is used.
			find( component.getComponent(), CheckBoxComponent.class ).doClick();
			return null;
		} );
		waitFor( "In set by the check box", () -> projection.getNodeCoordinate( 0, 0 ).getValue().getNumberValue() == 1.0 );
		// The static waitFor does not wait for calculation, so this condition does so before
		// reading the dial.
		waitFor( "the dial at Out = 2", () ->
		{
			doc.getModel().waitForCalculationToComplete();
			return dial.getValue().getNumberValue() == 2.0;
		} );
		assertTrue( checkBox.getValue().getNumberValue() == 1.0 );
		// the dial draws itself through its renderer: its area is no longer blank
		final BufferedImage image = onEdt( () ->
		{
			final JComponent painted = component.getComponent();
			// Paints the whole canvas component into an off-screen RGB image of the same size.
			final BufferedImage shot = new BufferedImage( painted.getWidth(), painted.getHeight(), BufferedImage.TYPE_INT_RGB );
			painted.paint( shot.getGraphics() );
			return shot;
		} );
		// The dial's bounds are in drag-layer coordinates. They are converted to the painted
		// component's coordinates so that they index into the image.
		final Rectangle dialArea = SwingUtilities.convertRectangle( ( (CanvasComponent) canvas() ).getDragLayer(), dial.getObjectBounds().getBounds(), component.getComponent() );
		// More than two distinct colours in the dial's area means more than a blank background was
		// drawn.
		assertTrue( "the dial is painted", colours( image, dialArea ) > 2 );
	}

	@Test
	public void pictureDroppedOnCanvas() throws Exception
	{
		final File file = new File( Files.createTempDirectory( "j25" ).toFile(), "picture.png" );
		final BufferedImage picture = new BufferedImage( 40, 30, BufferedImage.TYPE_INT_RGB );
		picture.getGraphics().setColor( Color.red );
		picture.getGraphics().fillRect( 0, 0, 40, 30 );
		// Writes a 40 by 30 PNG into a temporary directory, then loads it back as a SubxImage.
		ImageIO.write( picture, "png", file );
		final SubxImage image = SubxImage.fromFile( file );
		final boolean dropped = onEdt( () ->
		{
			// The drop happens in layout mode.
			canvas().setInteractionMode( XCanvasComponent.InteractionMode.CanvasLayout );
			// Builds a drop target from every handler registered for this canvas and
			// XCanvasComponent, the way a real drop would find them.
			final DelegatingDropTarget<XCanvasComponent> drops = new DelegatingDropTarget<XCanvasComponent>();
			for( final IDropTargetHandler<? super XCanvasComponent> handler : DropTargetHandlerRegistry.instance().getHandlers( canvas(), XCanvasComponent.class ) )
				drops.addDropTargetHandler( handler );
			final SubxImageTransferable transferable = new SubxImageTransferable( image );
			final Point at = new Point( 300, 200 );
			// Enters before dropping with the same transferable, point and copy action, as a drag
			// would.
			drops.dragEnter( transferable, canvas().getComponent(), at, DropAction.Copy );
			return drops.drop( transferable, canvas().getComponent(), at, DropAction.Copy );
		} );
		assertTrue( "the canvas takes the picture", dropped );
		assertEquals( 1, objects().size() );
		final XShape shape = (XShape) objects().get( 0 );
		// The new shape keeps the picture's width of 40.
		assertEquals( 40, shape.getObjectBounds().getBounds().width );
		// assertSame checks that the shape holds the same SubxImage instance as its background,
		// not an equal copy.
		assertSame( image, shape.getInterface( IHasBackgroundImage.Single.class ).getBackgroundImage() );
	}

	@Test
	public void renamedMatrixViewRenamesItsProjection() throws Exception
	{
		final QInternalMatrixViewCanvasObject table = onEdt( () ->
		{
			// The table object is built on a clone of the projection and added to the view's
			// canvas on the event dispatch thread.
			final QInternalMatrixViewCanvasObject object = QInternalMatrixViewCanvasObject.cFactory.create( projection.clone() );
			( (XInternalCanvas) view.getSytalinCanvas().getXCanvas() ).addCanvasObject( object );
			object.setName( "Sales Table" );
			return object;
		} );
		// Naming the canvas object also names its projection.
		assertEquals( "Sales Table", table.getProjection().getName() );
	}

	private XCanvasComponent canvas()
	{
		// The canvas component inside the component that setUp created.
		return component.getCanvasComponent();
	}

	private List<? extends XCanvasObject> objects()
	{
		// Reads the objects from the view's model canvas, not from Swing, so it works off the
		// event dispatch thread as well.
		return view.getSytalinCanvas().getXCanvas().getCanvasObjects();
	}

	/**
	 * Puts the widget on the presentation at the point, bound to the cell of the row (0 In, 1 Out).
	 */
	private <W extends QCanvasWidget> W place( final W widget, final int row, final int x, final int y ) throws Exception
	{
		return onEdt( () ->
		{
			// The location is set before the widget is added, so it appears at (x, y).
			widget.setLocation( new com.dornelix.general.core.api.geom.SubxPoint( x, y ) );
			( (XInternalCanvas) view.getSytalinCanvas().getXCanvas() ).addCanvasObject( widget );
			widget.getInterface( IHasBindingSource.Single.class ).setSource( projection.getNodeCoordinate( row, 0 ) );
			return widget;
		} );
	}

	@SuppressWarnings( "unchecked" )
	private <T> void set( final String actionId, final T value )
	{
		// Uses the same inspector action the UI uses, in the context of the canvas UI. The
		// unchecked cast means a T of the wrong type fails only inside the action.
		final ContextActionWrapper<T> action = ActionRegistry.instance().getAction( actionId, canvas().getCanvasUI() );
		( (IContextInspectorAction<T>) action.getWrappedAction() ).setValue( canvas().getCanvasUI(), value );
	}

	@SuppressWarnings( "unchecked" )
	private <T> T get( final String actionId )
	{
		final ContextActionWrapper<T> action = ActionRegistry.instance().getAction( actionId, canvas().getCanvasUI() );
		// Reads the value back through the same wrapped inspector action.
		return ( (IContextInspectorAction<T>) action.getWrappedAction() ).getValue( canvas().getCanvasUI() );
	}

	private boolean enabled( final String actionId )
	{
		final ContextActionWrapper<Object> action = ActionRegistry.instance().getAction( actionId, canvas().getCanvasUI() );
		// update is called first so that enablement reflects the current interaction mode, not an
		// earlier state.
		action.update();
		return action.isEnabled();
	}

	/**
	 * A press and release on the canvas's drag layer, as a hand would make them.
	 */
	private void press( final int x, final int y )
	{
		final JComponent layer = ( (CanvasComponent) canvas() ).getDragLayer();
		// The press carries the button-1 down mask. The release at the same point has no
		// modifiers, and both have a click count of 1.
		layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
		layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
	}

	private static <T extends Component> T find( final Component root, final Class<T> type )
	{
		// Depth-first search: the root is tested before its children, the first match in component
		// order wins, and null means no match.
		if( type.isInstance( root ) )
			return type.cast( root );
		if( root instanceof Container )
			for( final Component child : ( (Container) root ).getComponents() )
			{
				final T found = find( child, type );
				if( found != null )
					return found;
			}
		return null;
	}

	private static int colours( final BufferedImage image, final Rectangle area )
	{
		final java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		// Clips the area to the image first so getRGB stays in range. An area entirely outside the
		// image counts 0 colours.
		final Rectangle inside = area.intersection( new Rectangle( 0, 0, image.getWidth(), image.getHeight() ) );
		for( int x = inside.x; x < inside.x + inside.width; x++ )
			for( int y = inside.y; y < inside.y + inside.height; y++ )
				seen.add( image.getRGB( x, y ) );
		return seen.size();
	}

	private static <T> T onEdt( final Callable<T> work ) throws Exception
	{
		// invokeAndWait cannot be called from the event dispatch thread itself, so work already on
		// it runs directly.
		if( SwingUtilities.isEventDispatchThread() )
			return work.call();
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// Catches both exceptions and assertion errors raised on the event dispatch thread. An
		// AssertionError is wrapped in an Exception so that it can be rethrown here and fail the
		// test.
		SwingUtilities.invokeAndWait( () ->
		{
			try
			{
				result.set( work.call() );
			}
			catch( final Exception | AssertionError e )
			{
				failure.set( e instanceof Exception ? (Exception) e : new Exception( e ) );
			}
		} );
		if( failure.get() != null )
			throw failure.get();
		// Returns null when the work itself returned null.
		return result.get();
	}

	private static void waitFor( final String what, final Callable<Boolean> condition ) throws Exception
	{
		// Runs up to 200 rounds of 50 ms, about 10 seconds, evaluating the condition on the event
		// dispatch thread each time. Unlike the core test's helper, it does not wait for
		// calculation.
		for( int i = 0; i < 200; i++ )
		{
			if( Boolean.TRUE.equals( onEdt( condition ) ) )
				return;
			Thread.sleep( 50 );
		}
		// Thrown only when none of the 200 checks held.
		throw new AssertionError( "waited in vain for " + what );
	}
}
