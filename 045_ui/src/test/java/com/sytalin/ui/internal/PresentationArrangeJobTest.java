package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasLine;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * J24 in the program's window: the canvas's selection reaches the window's actions. A shape just
 * drawn gets a fill and a line colour in the Format pane; Edit > Select All selects both shapes,
 * which the canvas's context menu aligns and groups, and Edit > Copy, Paste and Delete copy the
 * group and remove the copy.
 */
public class PresentationArrangeJobTest extends AbstractPresentationJobTest
{
	@Test
	public void formatsArrangesAndEditsShapes() throws Exception
	{
		openGrid();
		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddShape" );
		final JComponent layer = canvas.getDragLayer();
		for( int ct = 0; ct < 2; ct++ )
		{
			choose( "CanvasAddShape" );
			drag( layer, 40 + 150 * ct, 40 + 30 * ct, 120 + 150 * ct, 100 + 30 * ct );
			final int count = ct + 1;
			await( "the shape", () -> objects( canvas ).size() == count );
		}

		// the shape drawn last is selected: the Format pane shows its fill and line
		final XCanvasObject shape = onEventThread( () -> canvas.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().get( 0 ) );
		format( "Fill", "Fill Color", new SubxColor( 255, 255, 0 ) );
		format( "Line", "Line Color", Color.RED );
		await( "the fill", () -> new SubxColor( 255, 255, 0 ).equals( shape.getInterface( IHasBackground.Single.class ).getBackgroundColor() ) );
		await( "the line", () -> Color.RED.equals( shape.getInterface( IHasLine.Single.class ).getLineColor() ) );

		fire( frame, "EditSelectAll" );
		await( "both selected", () -> canvas.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().size() == 2 );
		contextMenu( layer, 80, 80, "CanvasAlignTop" );
		await( "the tops aligned", () -> objects( canvas ).get( 0 ).getCanvasBounds().getY() == objects( canvas ).get( 1 ).getCanvasBounds().getY() );
		contextMenu( layer, 80, 80, "CanvasGroup" );
		await( "the group", () -> objects( canvas ).size() == 1 && objects( canvas ).get( 0 ) instanceof XGroup );

		fire( frame, "EditCopy" );
		fire( frame, "EditPaste" );
		await( "the copy", () -> objects( canvas ).size() == 2 );
		fire( frame, "EditDelete" );
		await( "the copy deleted", () -> objects( canvas ).size() == 1 );
	}

	private static List<? extends XCanvasObject> objects( final XInternalCanvasComponent canvas )
	{
		return canvas.getCanvas().getCanvasObjects();
	}

	/** Right-clicks the canvas (the press is the popup trigger) and clicks the item of its context menu */
	private void contextMenu( final JComponent layer, final int x, final int y, final String actionId ) throws Exception
	{
		whenIdle( frame, () -> {
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3 ) );
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON3 ) );
			return null;
		} );
		final JPopupMenu menu = find( c -> c instanceof JPopupMenu );
		final JMenuItem item = onEventThread( () -> menuItem( menu, actionId ) );
		assertNotNull( "no context menu item " + actionId, item );
		onEventThread( () -> {
			menu.setVisible( false );
			item.doClick();
			return null;
		} );
	}
}
