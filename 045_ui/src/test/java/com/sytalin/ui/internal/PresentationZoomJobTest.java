package com.sytalin.ui.internal;

import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J24 in the program's window: the toolbar's zoom box shows the zoom of a presentation with a
 * rectangle as a percentage, and 50% and 200% picked from its list draw the presentation at half
 * and twice its size.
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
