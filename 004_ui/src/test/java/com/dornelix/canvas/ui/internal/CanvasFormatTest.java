package com.dornelix.canvas.ui.internal;

import static com.dornelix.canvas.ui.internal.CanvasWindow.onEdt;
import static com.dornelix.canvas.ui.internal.CanvasWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.print.QPageBreak;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Rule;
import org.junit.Test;

/**
 * J24: line and fill formats, zoom, a page break from the canvas context menu, and copy and paste
 * on a canvas in a window.
 */
public class CanvasFormatTest
{
	@Rule
	public final CanvasWindow window = new CanvasWindow();

	@Test
	public void lineAndFillFormats() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddLine", Boolean.TRUE );
			window.line( 50, 200, 250, 260 );
			final XInternalLine line = (XInternalLine) window.objects().get( 0 );
			assertTrue( window.component.getCanvasUI().isSelected( line ) );
			window.set( "CanvasLineThickness", 3 );
			window.set( "CanvasLineColor", Color.RED );
			window.set( "CanvasLinePattern", XLineStyle.LinePattern.cMediumDash );
			assertEquals( 3, line.getLineStyle().getLineThickness() );
			assertEquals( Color.RED.getRGB(), line.getLineStyle().getColor().getRGB() );
			assertEquals( XLineStyle.LinePattern.cMediumDash, line.getLineStyle().getLinePattern() );

			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 300, 50, 400, 120, 0 );
			final XShape shape = (XShape) window.objects().get( 0 );
			assertTrue( window.component.getCanvasUI().isSelected( shape ) );
			window.set( "FillColor", new SubxColor( 0, 160, 0 ) );
			assertEquals( new SubxColor( 0, 160, 0 ), shape.getBackgroundColor() );
			return null;
		} );
	}

	@Test
	public void zoom() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			window.click( 600, 500, 0 );
			final int width = window.component.getPreferredSize().width;
			window.set( "CanvasScale", 200.0 );
			assertEquals( 2, window.canvas.getZoom(), 0 );
			assertEquals( 200.0, (Double) window.get( "CanvasScale" ), 0 );
			assertEquals( 2 * width, window.component.getPreferredSize().width, 2 );
			// the shape now shows at twice its place and is picked there
			window.click( 300, 260, 0 );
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
			window.mouse( MouseEvent.MOUSE_PRESSED, 120, 80, MouseEvent.BUTTON3, 0, 1 );
			final JMenuItem item = find( "Insert Column Break" );
			assertTrue( item.isEnabled() );
			item.doClick();
			return null;
		} );
		waitFor( "the page break", () ->
		{
			for( final QPageBreak pageBreak : window.canvas.getHorizontalPageBreaks( 10000 ) )
				if( Math.abs( pageBreak.getLocation() - 120 ) < 0.5 )
					return true;
			return false;
		} );
	}

	@Test
	public void copyAndPaste() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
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
			final XCanvasObject copy = window.component.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().get( 0 );
			final XCanvasObject original = window.objects().get( 0 ) == copy ? window.objects().get( 1 ) : window.objects().get( 0 );
			assertTrue( copy != original );
			assertEquals( original.getCanvasBounds().width, copy.getCanvasBounds().width, 0.01 );
			assertEquals( ( (XShape) original ).getShapeType().getID(), ( (XShape) copy ).getShapeType().getID() );
			return null;
		} );
	}

	/**
	 * The item of the open context menu with the text.
	 */
	private static JMenuItem find( final String text )
	{
		for( final MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath() )
		{
			if( element instanceof JPopupMenu )
				for( final Component item : ( (JPopupMenu) element ).getComponents() )
					if( item instanceof JMenuItem && text.equals( ( (JMenuItem) item ).getText() ) )
						return (JMenuItem) item;
		}
		assertNotNull( "no context menu item " + text, null );
		return null;
	}
}
