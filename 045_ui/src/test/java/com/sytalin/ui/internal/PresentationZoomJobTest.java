package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.ui.iapi.CanvasTextEditor;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J24 in the program's window: the toolbar's zoom box shows the zoom of a presentation with a
 * rectangle as a percentage, and 50% and 200% picked from its list draw the presentation at half
 * and twice its size. A text box typed at 100% keeps its font, a new box's, when the model is
 * saved, closed and opened again: drawn so and shown so in the font box.
 */
public class PresentationZoomJobTest extends AbstractPresentationJobTest
{
	@Test
	public void zoomBoxShowsAndSetsTheZoom() throws Exception
	{
		openGrid();
		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddShape" );
		choose( "CanvasAddShape" );
		drag( canvas.getDragLayer(), 50, 50, 250, 200 );
		await( "the rectangle", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		// the canvas takes the focus, as after a click in it, so the window's actions act on it
		onEventThread( () -> canvas.getComponent().requestFocusInWindow() );
		awaitFocus( canvas.getComponent() );
		final JComboBox<?> zoom = find( c -> c instanceof JComboBox && "Zoom".equals( c.getName() ) && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the zoom box at 100%", () -> zoom.isEnabled() && "100%".equals( shown( zoom ) ) );

		pick( zoom, "50%" );
		await( "the zoom at 50%", () -> canvas.getCanvas().getZoom() == 0.5 && "50%".equals( shown( zoom ) ) );
		// the rectangle reaches 250 pixels to the right at 100%
		await( "the half size", () -> width( canvas ) >= 125 && width( canvas ) < 250 );

		pick( zoom, "200%" );
		await( "the zoom at 200%", () -> canvas.getCanvas().getZoom() == 2 && "200%".equals( shown( zoom ) ) );
		await( "the double size", () -> width( canvas ) >= 500 );

		pick( zoom, "100%" );
		await( "the zoom at 100%", () -> canvas.getCanvas().getZoom() == 1 );
		choose( "CanvasAddTextBox" );
		click( canvas.getDragLayer(), 60, 250 );
		final CanvasTextEditor editor = find( c -> c instanceof CanvasTextEditor );
		awaitFocus( editor.getTextPane() );
		onEventThread( () -> {
			for( final char key : "Hello".toCharArray() )
				editor.getTextPane().dispatchEvent( new KeyEvent( editor.getTextPane(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key ) );
			return null;
		} );
		final JComboBox<?> face = find( c -> c instanceof JComboBox && "TextFace".equals( c.getName() ) && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the new box's font in the font box", () -> face.getSelectedItem() != null );
		final Object font = onEventThread( face::getSelectedItem );
		// a click on the canvas ends the typing
		choose( "CanvasSelect" );
		click( canvas.getDragLayer(), 400, 400 );
		await( "the text box's text", () -> typed( canvas ) != null );
		// where the canvas draws the text box, at 100%
		final Rectangle box = onEventThread( () -> typed( canvas ).getCanvasBounds().getBounds() );
		final BufferedImage drawn = onEventThread( () -> ink( painted( canvas.getComponent() ).getSubimage( box.x, box.y, box.width, box.height ) ) );

		saveAndReopen( "zoom.model" );
		final XInternalCanvasComponent opened = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the text box opened", () -> opened.getCanvas().getCanvasObjects().size() == 2 && opened.getCanvas().getZoom() == 1 );
		await( "the text box drawn in its font", () -> same( drawn, ink( painted( opened.getComponent() ).getSubimage( box.x, box.y, box.width, box.height ) ) ) );
		click( opened.getDragLayer(), (int) box.getCenterX(), (int) box.getCenterY() );
		final JComboBox<?> openedFace = find( c -> c instanceof JComboBox && "TextFace".equals( c.getName() ) && SwingUtilities.getWindowAncestor( c ) == frame );
		assertShows( font, () -> onEventThread( openedFace::getSelectedItem ) );
	}

	/** The text box that holds the typed text, or null */
	private static XTextObject typed( final XInternalCanvasComponent canvas )
	{
		return (XTextObject) canvas.getCanvas().getCanvasObjects().stream().filter( o -> o instanceof XTextObject && "Hello".equals( ( (XTextObject) o ).getText() ) ).findFirst().orElse( null );
	}

	/** The part of the image drawn on, without the white around it */
	private static BufferedImage ink( final BufferedImage image )
	{
		// none drawn yet
		final Rectangle ink = new Rectangle( -1, -1 );
		for( int x = 0; x < image.getWidth(); x++ )
			for( int y = 0; y < image.getHeight(); y++ )
				if( image.getRGB( x, y ) != Color.WHITE.getRGB() )
					ink.add( new Rectangle( x, y, 1, 1 ) );
		return ink.isEmpty() ? image : image.getSubimage( ink.x, ink.y, ink.width, ink.height );
	}

	/** Whether the images show the same pixels */
	private static boolean same( final BufferedImage one, final BufferedImage other )
	{
		if( one.getWidth() != other.getWidth() || one.getHeight() != other.getHeight() )
			return false;
		for( int x = 0; x < one.getWidth(); x++ )
			for( int y = 0; y < one.getHeight(); y++ )
				if( one.getRGB( x, y ) != other.getRGB( x, y ) )
					return false;
		return true;
	}

	/** The width the canvas asks for, to show all it holds */
	private static int width( final XInternalCanvasComponent canvas )
	{
		return canvas.getComponent().getPreferredSize().width;
	}

	/** What the zoom box's field shows */
	private static String shown( final JComboBox<?> zoom )
	{
		return ( (JTextComponent) zoom.getEditor().getEditorComponent() ).getText();
	}

	/** Picks the entry that shows the text from the box's list, as a click on it does */
	private static void pick( final JComboBox<?> zoom, final String text ) throws Exception
	{
		onEventThread( () -> {
			int index = 0;
			while( !text.equals( String.valueOf( zoom.getItemAt( index ) ) ) )
				index++;
			zoom.setSelectedIndex( index );
			return null;
		} );
	}
}
