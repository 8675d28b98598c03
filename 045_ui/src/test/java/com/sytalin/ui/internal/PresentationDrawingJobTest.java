package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;

import org.junit.Test;

/**
 * J24 in the program's window: a new presentation's toolbar offers the drawing tools in layout
 * mode, and the shape tool draws a rectangle on the presentation's canvas.
 */
public class PresentationDrawingJobTest extends AbstractPresentationJobTest
{
	@Test
	public void drawsAShapeOnANewPresentation() throws Exception
	{
		openGrid();
		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddShape" );
		choose( "CanvasAddShape" );

		drag( canvas.getDragLayer(), 50, 50, 150, 150 );

		await( "the rectangle", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		assertTrue( canvas.getCanvas().getCanvasObjects().get( 0 ) instanceof XShape );
		await( "the selection tool back", () -> canvas.getCurrentTool() instanceof SelectorAndLayoutTool );
		assertTrue( onEventThread( () -> button( frame, "CanvasSelect" ).isEnabled() ) );
	}
}
