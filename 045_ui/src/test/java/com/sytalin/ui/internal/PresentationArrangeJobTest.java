package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

/**
 * J24 in the program's window: the canvas's selection reaches the window's actions. A shape just
 * drawn gets a fill, a line colour and, picked from the list of thicknesses, a line 3 pixels wide
 * in the Format pane; Edit > Select All selects both shapes, for which the pane shows the line
 * style and the shape (Rectangle) they share and no colour or name where they differ; with an oval
 * drawn from the shape tool's palette, Select All shows no shape. The canvas's context menu aligns
 * and groups the three; Edit > Copy, Paste and Delete copy the group and remove the copy.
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
		pick( "Line", "Line Thickness", 3 );
		await( "the fill", () -> new SubxColor( 255, 255, 0 ).equals( shape.getInterface( IHasBackground.Single.class ).getBackgroundColor() ) );
		await( "the line", () -> Color.RED.equals( shape.getInterface( IHasLine.Single.class ).getLineColor() ) && shape.getInterface( IHasLine.Single.class ).getLineThickness() == 3 );
		// its left side, at x 190, drawn 3 pixels wide
		assertEquals( 3, (int) onEventThread( () -> redAcross( canvas, 190, 85 ) ) );

		fire( frame, "EditSelectAll" );
		await( "both selected", () -> canvas.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().size() == 2 );
		// no line colour or name where the shapes differ, the line style and the shape they share
		assertShows( Arrays.asList( null, null, XLineStyle.LinePattern.cSolid, "Rectangle" ), () -> Arrays.asList( formatted( "Line", "Line Color" ), formatted( "General", "Name" ), formatted( "Line", "Line Style" ), String.valueOf( formatted( "Shape", "Shape" ) ) ) );
		// no shape once an oval, drawn with the shape tool, is among them
		chooseShape( "Oval" );
		drag( layer, 300, 40, 380, 100 );
		await( "the oval", () -> objects( canvas ).size() == 3 );
		fire( frame, "EditSelectAll" );
		await( "all selected", () -> canvas.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().size() == 3 );
		assertShows( "", () -> String.valueOf( formatted( "Shape", "Shape" ) ) );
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

	/** The red pixels the canvas draws in its row y within 10 pixels of x */
	private static int redAcross( final XInternalCanvasComponent canvas, final int x, final int y )
	{
		final BufferedImage image = painted( canvas.getComponent() );
		int red = 0;
		for( int at = x - 10; at < x + 10; at++ )
		{
			final Color pixel = new Color( image.getRGB( at, y ) );
			if( pixel.getRed() > 200 && pixel.getGreen() < 100 )
				red++;
		}
		return red;
	}
}
