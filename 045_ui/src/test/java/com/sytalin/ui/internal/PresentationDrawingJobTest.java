package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J24 in the program's window: a new presentation's toolbar offers the drawing tools in layout
 * mode, and the shape tool draws a rectangle on the presentation's canvas.
 */
public class PresentationDrawingJobTest extends AbstractStructureJobTest
{
	@Test
	public void drawsAShapeOnANewPresentation() throws Exception
	{
		openGrid();
		fire( frame, "InsertPresentationView" );
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final AbstractButton shapeTool = toolbarButton( "CanvasAddShape" );
		await( "the shape tool", shapeTool::isEnabled );
		SwingUtilities.invokeLater( shapeTool::doClick );
		await( "the shape tool chosen", shapeTool::isSelected );

		final JComponent layer = canvas.getDragLayer();
		onEventThread( () -> mouse( layer, MouseEvent.MOUSE_PRESSED, 50, 50 ) );
		for( int step = 1; step <= 4; step++ )
		{
			final int at = 50 + 25 * step;
			onEventThread( () -> mouse( layer, MouseEvent.MOUSE_DRAGGED, at, at ) );
		}
		// as long as a hand takes: the shape tool counts a quicker press and release as a click
		Thread.sleep( 250 );
		onEventThread( () -> mouse( layer, MouseEvent.MOUSE_RELEASED, 150, 150 ) );

		await( "the rectangle", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		assertTrue( canvas.getCanvas().getCanvasObjects().get( 0 ) instanceof XShape );
		await( "the selection tool back", () -> canvas.getCurrentTool() instanceof SelectorAndLayoutTool );
		assertTrue( onEventThread( toolbarButton( "CanvasSelect" )::isEnabled ) );
	}

	/** The button of the presentation's toolbar whose action has the id */
	private AbstractButton toolbarButton( final String actionId ) throws Exception
	{
		return onEventThread( () -> (AbstractButton) below( frame, c -> c instanceof AbstractButton && c.isShowing()
			&& ( (AbstractButton) c ).getAction() instanceof ContextActionWrapper
			&& actionId.equals( ( (ContextActionWrapper<?>) ( (AbstractButton) c ).getAction() ).getID() ) ) );
	}

	private static Void mouse( final JComponent layer, final int id, final int x, final int y )
	{
		final int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		layer.dispatchEvent( new MouseEvent( layer, id, System.currentTimeMillis(), mods, x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1 ) );
		return null;
	}
}
