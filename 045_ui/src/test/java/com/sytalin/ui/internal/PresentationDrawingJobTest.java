package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;

import javax.swing.AbstractButton;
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
		await( "the presentation's toolbar", () -> button( frame, "CanvasAddShape" ) != null );
		final AbstractButton shapeTool = onEventThread( () -> button( frame, "CanvasAddShape" ) );
		showView( shapeTool );
		// the presentation\'s panel holds its toolbar and its canvas
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, shapeTool.getParent().getParent() ) );
		await( "the shape tool", shapeTool::isEnabled );
		SwingUtilities.invokeLater( shapeTool::doClick );
		await( "the shape tool chosen", shapeTool::isSelected );

		drag( canvas.getDragLayer(), 50, 50, 150, 150 );

		await( "the rectangle", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		assertTrue( canvas.getCanvas().getCanvasObjects().get( 0 ) instanceof XShape );
		await( "the selection tool back", () -> canvas.getCurrentTool() instanceof SelectorAndLayoutTool );
		assertTrue( onEventThread( () -> button( frame, "CanvasSelect" ).isEnabled() ) );
	}
}
