/*
 * Drives a canvas shown in a window, using synthetic mouse events on its drag layer and registered
 * inspector and context actions, then checks the canvas objects, the selection, the zoom, page
 * breaks and drop results. Most steps run inside onEdt on the event thread. Steps whose effect
 * arrives later are polled with waitFor between separate onEdt blocks: copy, paste, the menu page
 * break and the setup dialog. The drop helper feeds the component's registered drop handlers a
 * Transferable with a single flavor, and find reads an item from the open popup menu.
 */
package com.dornelix.canvas.ui.internal;

import static com.dornelix.canvas.ui.internal.CanvasWindow.onEdt;
import static com.dornelix.canvas.ui.internal.CanvasWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J24: line and fill formats, zoom, a page break from the canvas context menu, copy and paste, and
 * text and image files dropped, on a canvas in a window.
 */
public class CanvasFormatTest
{
	/**
	 * The rule shows a fresh canvas window before each test and disposes it afterwards, so every
	 * test starts with an empty canvas.
	 */
	@Rule
	public final CanvasWindow window = new CanvasWindow();

	/**
	 * Holds the PNG files for the drop test and removes them after the test.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lineAndFillFormats() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddLine", Boolean.TRUE );
			window.line( 50, 200, 250, 260 );
			// The cast relies on the new line being the only object, at index 0.
			final XInternalLine line = (XInternalLine) window.objects().get( 0 );
			assertTrue( window.component.getCanvasUI().isSelected( line ) );
			// These are set while the line is asserted selected; the asserts below read them back
			// from its own line style.
			window.set( "CanvasLineThickness", 3 );
			window.set( "CanvasLineColor", Color.RED );
			window.set( "CanvasLinePattern", XLineStyle.LinePattern.cMediumDash );
			assertEquals( 3, line.getLineStyle().getLineThickness() );
			assertEquals( Color.RED.getRGB(), line.getLineStyle().getColor().getRGB() );
			assertEquals( XLineStyle.LinePattern.cMediumDash, line.getLineStyle().getLinePattern() );

			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 300, 50, 400, 120, 0 );
			// The test expects the shape just drawn at index 0, ahead of the line drawn before it.
			final XShape shape = (XShape) window.objects().get( 0 );
			assertTrue( window.component.getCanvasUI().isSelected( shape ) );
			window.set( "FillColor", new SubxColor( 0, 160, 0 ) );
			assertEquals( new SubxColor( 0, 160, 0 ), shape.getBackgroundColor() );
			return null;
		} );
	}

	/**
	 * A double-click on a line in layout mode shows its setup panel
	 */
	@Test
	public void doubleClickOnALineShowsItsSetupPanel() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddLine", Boolean.TRUE );
			window.line( 50, 200, 250, 260 );
			return null;
		} );
		// Posted with invokeLater rather than run through onEdt, so the test thread does not wait
		// for the click handling; it polls for a showing JDialog instead.
		SwingUtilities.invokeLater( () ->
		{
			// 150,230 is the midpoint of the line from 50,200 to 250,260. A single click comes
			// first, as a real double click delivers a count-1 click before the count-2 events.
			window.click( 150, 230, 0 );
			window.mouse( MouseEvent.MOUSE_PRESSED, 150, 230, MouseEvent.BUTTON1, 0, 2 );
			window.mouse( MouseEvent.MOUSE_RELEASED, 150, 230, MouseEvent.BUTTON1, 0, 2 );
			window.mouse( MouseEvent.MOUSE_CLICKED, 150, 230, MouseEvent.BUTTON1, 0, 2 );
		} );
		waitFor( "the setup panel", () -> Arrays.stream( Window.getWindows() ).anyMatch( w -> w instanceof JDialog && w.isShowing() ) );
		onEdt( () ->
		{
			// Disposes every dialog so the setup panel does not outlive the test.
			Arrays.stream( Window.getWindows() ).filter( w -> w instanceof JDialog ).forEach( Window::dispose );
			return null;
		} );
	}

	/**
	 * An object offering only the general background interface is painted in its background
	 */
	@Test
	public void unknownObjectPaintsAGeneralBackground() throws Exception
	{
		// getInterface returns null only for IHasBackground.Single; every other interface still
		// comes from Shape.
		final Shape shape = new Shape()
		{
			@Override
			public <T> T getInterface( final Class<T> clazz )
			{
				return clazz == IHasBackground.Single.class ? null : super.getInterface( clazz );
			}
		};
		shape.setObjectBounds( new SubxRectangle( 0, 0, 20, 20 ) );
		final UnknownCanvasObjectUI ui = new UnknownCanvasObjectUI();
		ui.setModel( shape );
		// The image matches the 20 by 20 bounds, and pixel 10,10 is its centre.
		final BufferedImage image = new BufferedImage( 20, 20, BufferedImage.TYPE_INT_RGB );
		ui.paintSelf( image.createGraphics() );
		assertEquals( shape.getBackgroundColor(), new SubxColor( image.getRGB( 10, 10 ) ) );
	}

	@Test
	public void zoom() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			// Clicks well away from the shape, so the later selection assert depends on the click
			// at the zoomed place.
			window.click( 600, 500, 0 );
			final int width = window.component.getPreferredSize().width;
			// The scale is a percentage: 200.0 gives zoom 2, as asserted next.
			window.set( "CanvasScale", 200.0 );
			assertEquals( 2, window.canvas.getZoom(), 0 );
			assertEquals( 200.0, (Double) window.get( "CanvasScale" ), 0 );
			assertEquals( 2 * width, window.component.getPreferredSize().width, 2 );
			// the shape now shows at twice its place and is picked there
			window.click( 300, 260, 0 );
			// At zoom 2 the shape drawn over 100..200 by 100..160 covers 200..400 by 200..320. So
			// 300,260 is its centre, a point that lies outside it at zoom 1.
			assertTrue( window.component.getCanvasUI().isSelected( window.objects().get( 0 ) ) );
			return null;
		} );
	}

	@Test
	public void pageBreakFromTheContextMenu() throws Exception
	{
		onEdt( () ->
		{
			window.canvas.setShowingPageBreaks( true );
			// A right press at 120,80 opens the canvas context menu, which find then reads through
			// the menu selection path.
			window.mouse( MouseEvent.MOUSE_PRESSED, 120, 80, MouseEvent.BUTTON3, 0, 1 );
			// find fails the test when the item is missing.
			final JMenuItem item = find( "Insert Column Break" );
			assertTrue( item.isEnabled() );
			item.doClick();
			return null;
		} );
		// Polled with pages 10000 wide; any break within half a pixel of the press x of 120
		// counts.
		waitFor( "the page break", () ->
		{
			for( final QPageBreak pageBreak : window.canvas.getHorizontalPageBreaks( 10000 ) )
				if( Math.abs( pageBreak.getLocation() - 120 ) < 0.5 )
					return true;
			return false;
		} );
		// with pages as wide as the break's place it stands there once, in place of the soft break
		final double at = onEdt( () -> window.canvas.getHorizontalPageBreaks( 10000 ).get( 0 ).getLocation() );
		// With pages exactly as wide as the break's place, a soft break would fall at that same
		// place. For example, at 120 only one break may sit exactly at 120.
		assertEquals( 1L, (long) onEdt( () -> window.canvas.getHorizontalPageBreaks( at ).stream().filter( b -> b.getLocation() == at ).count() ) );
	}

	@Test
	public void copyAndPaste() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			// Copy, like most actions, works in the background, so paste waits until the selection
			// reports that it can paste.
			window.perform( "EditCopy" );
			return null;
		} );
		waitFor( "something to paste", () -> window.component.getCanvasUI().getCanvasSelection().canPaste() );
		onEdt( () ->
		{
			window.perform( "EditPaste" );
			return null;
		} );
		waitFor( "the pasted copy", () -> window.objects().size() == 2 );
		onEdt( () ->
		{
			// The pasted copy is taken as the first selected object, and the original is whichever
			// canvas object is not it.
			final XCanvasObject copy = window.component.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().get( 0 );
			final XCanvasObject original = window.objects().get( 0 ) == copy ? window.objects().get( 1 ) : window.objects().get( 0 );
			assertTrue( copy != original );
			// The copy must keep the original's width, within 0.01, and its shape type.
			assertEquals( original.getCanvasBounds().width, copy.getCanvasBounds().width, 0.01 );
			assertEquals( ( (XShape) original ).getShapeType().getID(), ( (XShape) copy ).getShapeType().getID() );
			return null;
		} );
	}

	@Test
	public void dropTextAndImageFiles() throws Exception
	{
		final List<File> files = new ArrayList<File>();
		for( int i = 0; i < 3; i++ )
		{
			// Three 20 by 20 PNG files named 0.png, 1.png and 2.png.
			files.add( folder.newFile( i + ".png" ) );
			ImageIO.write( new BufferedImage( 20, 20, BufferedImage.TYPE_INT_RGB ), "png", files.get( i ) );
		}
		// The text bytes are encoded with this flavor's own charset parameter.
		final DataFlavor text = DataFlavor.getTextPlainUnicodeFlavor();
		onEdt( () ->
		{
			// two lines of text make a text box that keeps both lines
			drop( text, new ByteArrayInputStream( "first\nsecond".getBytes( text.getParameter( "charset" ) ) ), 100, 100 );
			final XCanvasObject box = window.objects().get( 0 );
			assertEquals( "first\nsecond", ( (XShape) box ).getText() );
			// three image files land 0, 10 and 20 pixels down and right of the drop point
			drop( DataFlavor.javaFileListFlavor, files, 300, 300 );
			// Each image is turned into an x,y string and the list is sorted, so the order in
			// which the drop creates them does not matter.
			assertEquals( Arrays.asList( "300,300", "310,310", "320,320" ), window.objects().stream().filter( o -> o != box )
				.map( o -> (int) o.getCanvasBounds().x + "," + (int) o.getCanvasBounds().y ).sorted().collect( Collectors.toList() ) );
			return null;
		} );
	}

	/**
	 * Drops the data on the canvas through its registered drop handlers, as a drag from another
	 * program does.
	 */
	private void drop( final DataFlavor flavor, final Object data, final int x, final int y ) throws Exception
	{
		// Gathers every handler registered for XCanvasComponent on this component, as the window's
		// real drop target would.
		final DelegatingDropTarget<XCanvasComponent> drops = new DelegatingDropTarget<XCanvasComponent>();
		for( final IDropTargetHandler<? super XCanvasComponent> handler : DropTargetHandlerRegistry.instance().getHandlers( (XCanvasComponent) window.component, XCanvasComponent.class ) )
			drops.addDropTargetHandler( handler );
		// Offers exactly the one flavor and returns the data for any flavor asked for.
		final Transferable transferable = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported( final DataFlavor offered )
			{
				return flavor.equals( offered );
			}

			public Object getTransferData( final DataFlavor asked )
			{
				return data;
			}
		};
		// The drop goes through only after dragEnter has accepted a copy, and it must report
		// success.
		assertEquals( DropAction.Copy, drops.dragEnter( transferable, window.component, new Point( x, y ), DropAction.Copy ) );
		assertTrue( drops.drop( transferable, window.component, new Point( x, y ), DropAction.Copy ) );
	}

	/**
	 * The item of the open context menu with the text.
	 */
	private static JMenuItem find( final String text )
	{
		// The open popup menu lies on the default manager's selected path.
		for( final MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath() )
		{
			if( element instanceof JPopupMenu )
				for( final Component item : ( (JPopupMenu) element ).getComponents() )
					if( item instanceof JMenuItem && text.equals( ( (JMenuItem) item ).getText() ) )
						return (JMenuItem) item;
		}
		// Always fails with the message; the return is never reached.
		assertNotNull( "no context menu item " + text, null );
		return null;
	}
}
