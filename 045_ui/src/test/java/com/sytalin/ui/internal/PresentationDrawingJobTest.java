package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.line.LinePointDecorationFactory;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.canvas.core.iapi.line.XHasLineDecorations;
import com.dornelix.canvas.core.iapi.shape.XHasArrowHead;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.canvas.ui.internal.LineSetupPanel;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.IHasDirection;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.math.Percentage;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J24 in the program's window: a new presentation's toolbar offers the drawing tools in layout
 * mode. On the empty canvas, drawn by dragging as a user does coming from the model browser (where
 * Insert > Presentation puts the focus), an arrow and a rectangle go on Undo (the arrow's
 * Direction set first, so Undo twice) with nothing left selected, the canvas painting and nothing
 * logged, and Redo brings each back (J10). The shape tool draws a rectangle on the presentation's
 * canvas. The line tool draws a line, which gets a filled arrowhead at its end in the Format
 * pane's list of ends and shows it; its Set Up dialog lists its line style in words. The shape
 * tool's palette offers every shape type: an oval and a triangle picked there are drawn, saved,
 * and there again with their types once the model is closed and opened from the launch panel. An
 * arrow and a chevron show their Direction in the Format pane's Shape category in words, with
 * nothing logged unregistered; Down picked with the mouse from the list of Up, Down, Left, Right
 * turns the arrow, Undo turns it back and Redo down again, and it points down once the model is
 * opened again. An Arrow Length typed for the arrow and left by a press on the chevron, which
 * selects it at once, goes to neither shape.
 */
public class PresentationDrawingJobTest extends AbstractPresentationJobTest
{
	@Test
	public void drawsAShapeOnANewPresentation() throws Exception
	{
		final List<String> unregistered = InspectorLabelsJobTest.unregistered();
		openGrid();
		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddShape" );
		final List<String> logged = InspectorLabelsJobTest.logged( Logger.getLogger( "" ), Level.WARNING );
		undoneAndRedone( canvas, "FatArrow" );
		undoneAndRedone( canvas, "Rectangle" );
		assertEquals( List.of(), logged );
		choose( "CanvasAddShape" );

		drag( canvas.getDragLayer(), 50, 50, 150, 150 );

		await( "the rectangle", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		assertTrue( canvas.getCanvas().getCanvasObjects().get( 0 ) instanceof XShape );
		await( "the selection tool back", () -> canvas.getCurrentTool() instanceof SelectorAndLayoutTool );
		assertTrue( onEventThread( () -> button( frame, "CanvasSelect" ).isEnabled() ) );

		choose( "CanvasAddLine" );
		line( canvas.getDragLayer(), 60, 250, 250, 250 );
		await( "the line", () -> canvas.getCanvas().getCanvasObjects().size() == 2 );
		final XHasLineDecorations line = (XHasLineDecorations) canvas.getCanvas().getCanvasObjects().stream().filter( o -> o instanceof XHasLineDecorations ).findFirst().get();
		final int bare = onEventThread( () -> darkAcross( canvas, 240, 250 ) );
		final LinePointDecorationFactory arrow = LinePointDecorationRegistry.instance().getFactory( "filledArrow" );
		pick( "Line", "End", arrow );
		await( "the arrowhead", () -> arrow.created( line.getLastPointDecoration() ) );
		assertTrue( onEventThread( () -> darkAcross( canvas, 240, 250 ) ) > bare + 2 );

		contextMenu( canvas.getDragLayer(), 150, 250, "CanvasSetupWidget" );
		final LineSetupPanel setUp = find( c -> c instanceof LineSetupPanel );
		final JComboBox<?> style = onEventThread( () -> (JComboBox<?>) below( setUp, c -> c instanceof JComboBox && ( (JComboBox<?>) c ).getSelectedItem() instanceof XLineStyle.LinePattern ) );
		assertEquals( "Solid", onEventThread( () -> String.valueOf( style.getSelectedItem() ) ) );
		pressOk( setUp );
		await( "the Set Up dialog closed", () -> !setUp.isShowing() );

		// an oval and a triangle picked in the shape tool's palette, kept by the model saved and opened again
		chooseShape( "Oval" );
		drag( canvas.getDragLayer(), 300, 50, 400, 120 );
		chooseShape( "IsoscelesTriangle" );
		drag( canvas.getDragLayer(), 300, 150, 400, 220 );
		// an arrow and a chevron point right in words; Down picked with the mouse turns the arrow
		chooseShape( "Chevron" );
		drag( canvas.getDragLayer(), 200, 300, 260, 370 );
		assertShows( "Right", () -> String.valueOf( formatted( "Shape", "Direction" ) ) );
		chooseShape( "FatArrow" );
		drag( canvas.getDragLayer(), 60, 300, 160, 370 );
		assertShows( "Right", () -> String.valueOf( formatted( "Shape", "Direction" ) ) );
		assertEquals( Arrays.asList( "Up", "Down", "Left", "Right" ), pickWithMouse( "Shape", "Direction", "Down" ) );
		await( "the arrow down", () -> direction( canvas ) == Direction.cDown );
		whenIdle( frame, () -> null );
		fire( frame, "DocUndo" );
		await( "the arrow right again", () -> direction( canvas ) == Direction.cRight );
		fire( frame, "DocRedoRepeat" );
		await( "the arrow down again", () -> direction( canvas ) == Direction.cDown );
		// 61 typed in the arrow's Arrow Length with no Return, the window's late change
		// for the arrow run meanwhile, and a press on the chevron, which selects it before the
		// field loses the focus: neither shape's length changes
		click( frame, canvas.getDragLayer(), 110, 335 );
		final PropertyInspectorWidget pane = formatPane( "Arrow", "Shaft Thickness" );
		final JTable arrowGroup = onEventThread( () -> {
			pane.setExpanded( "Arrow", true );
			return table( pane, "Arrow" );
		} );
		final Rectangle length = onEventThread( () -> arrowGroup.getCellRect( row( pane, "Arrow", "Arrow Length" ), 1, false ) );
		await( "Arrow open", () -> arrowGroup.isShowing() && arrowGroup.getVisibleRect().contains( length ) );
		final List<Percentage> lengths = onEventThread( () -> arrowLengths( canvas ) );
		final JTextField typed = whenIdle( frame, () -> {
			frame.actionContextChanged();
			clickNow( arrowGroup, length.x + 8, (int) length.getCenterY() );
			final JTextField field = (JTextField) below( arrowGroup.getEditorComponent(), c -> c instanceof JTextField );
			field.selectAll();
			for( final char key : "61".toCharArray() )
				field.dispatchEvent( new KeyEvent( field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key ) );
			return field;
		} );
		awaitFocus( typed );
		click( frame, canvas.getDragLayer(), 230, 335 );
		await( "the field left", () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != typed );
		assertEquals( lengths, whenIdle( frame, () -> arrowLengths( canvas ) ) );
		assertEquals( List.of(), unregistered );
		final List<String> drawn = Arrays.asList( "Chevron", "FatArrow", "IsoscelesTriangle", "Oval", "Rectangle" );
		await( "the oval, the triangle, the chevron and the arrow", () -> drawn.equals( shapeTypes( canvas ) ) );
		saveAndReopen( "shapes.model" );
		final XInternalCanvasComponent again = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		assertShows( drawn, () -> onEventThread( () -> shapeTypes( again ) ) );
		assertEquals( Direction.cDown, onEventThread( () -> direction( again ) ) );
	}

	/**
	 * Draws the shape type by dragging on the empty canvas, coming from the model browser, and picks
	 * Down as an arrow's Direction; Undo (twice for the arrow) leaves the canvas empty with nothing
	 * selected and painting, Redo brings the shape back, and Undo takes it away again
	 */
	private void undoneAndRedone( final XInternalCanvasComponent canvas, final String typeId ) throws Exception
	{
		final boolean arrow = "FatArrow".equals( typeId );
		final Callable<Boolean> drawn = () -> List.of( typeId ).equals( shapeTypes( canvas ) ) && ( !arrow || direction( canvas ) == Direction.cDown );
		final Callable<Boolean> empty = () -> canvas.getCanvas().getCanvasObjects().isEmpty();
		chooseShape( typeId );
		clickBrowser( 1 );
		drag( canvas.getDragLayer(), 60, 60, 160, 130 );
		if( arrow )
			pickWithMouse( "Shape", "Direction", "Down" );
		await( typeId + " drawn", drawn );
		if( arrow )
			step( "DocUndo", "the arrow right again", () -> direction( canvas ) == Direction.cRight );
		step( "DocUndo", typeId + " undone", empty );
		assertTrue( onEventThread( () -> canvas.getCanvasUI().getCanvasSelection().isEmpty() ) );
		onEventThread( () -> painted( canvas.getComponent() ) );
		if( arrow )
			step( "DocRedoRepeat", "the arrow back", () -> List.of( typeId ).equals( shapeTypes( canvas ) ) );
		step( "DocRedoRepeat", typeId + " redone", drawn );
		if( arrow )
			step( "DocUndo", "the arrow right again", () -> direction( canvas ) == Direction.cRight );
		step( "DocUndo", typeId + " undone again", empty );
	}

	/** Clicks the menu item of the action once the window is idle and waits for what it does */
	private void step( final String actionId, final String what, final Callable<Boolean> done ) throws Exception
	{
		whenIdle( frame, () -> null );
		fire( frame, actionId );
		await( what, done );
	}

	/** The direction of the canvas's arrow */
	private static Direction direction( final XInternalCanvasComponent canvas )
	{
		return canvas.getCanvas().getCanvasObjects().stream().filter( o -> o instanceof XShape && "FatArrow".equals( ( (XShape) o ).getShapeType().getID() ) )
			.map( o -> ( (IHasDirection) ( (XShape) o ).getShapeType() ).getDirection() ).findFirst().get();
	}

	/** The arrow lengths of the canvas's shapes that have an arrowhead, in the canvas's order */
	private static List<Percentage> arrowLengths( final XInternalCanvasComponent canvas )
	{
		return canvas.getCanvas().getCanvasObjects().stream().filter( o -> o instanceof XShape && ( (XShape) o ).getShapeType() instanceof XHasArrowHead )
			.map( o -> ( (XHasArrowHead) ( (XShape) o ).getShapeType() ).getArrowLength() ).collect( Collectors.toList() );
	}

	/** The ids of the shape types of the canvas's shapes, sorted */
	private static List<String> shapeTypes( final XInternalCanvasComponent canvas )
	{
		return canvas.getCanvas().getCanvasObjects().stream().filter( o -> o instanceof XShape ).map( o -> ( (XShape) o ).getShapeType().getID() ).sorted().collect( Collectors.toList() );
	}

	/** Draws a line with the line tool as a hand does: a click at its start, a move to its end and a double click there */
	private void line( final JComponent layer, final int x1, final int y1, final int x2, final int y2 ) throws Exception
	{
		final int[][] events = { { MouseEvent.MOUSE_PRESSED, x1, y1, 1 }, { MouseEvent.MOUSE_RELEASED, x1, y1, 1 }, { MouseEvent.MOUSE_MOVED, x2, y2, 0 },
			{ MouseEvent.MOUSE_PRESSED, x2, y2, 1 }, { MouseEvent.MOUSE_RELEASED, x2, y2, 1 }, { MouseEvent.MOUSE_CLICKED, x2, y2, 1 },
			{ MouseEvent.MOUSE_PRESSED, x2, y2, 2 }, { MouseEvent.MOUSE_RELEASED, x2, y2, 2 }, { MouseEvent.MOUSE_CLICKED, x2, y2, 2 } };
		whenIdle( frame, () -> {
			for( final int[] e : events )
				layer.dispatchEvent( new MouseEvent( layer, e[0], System.currentTimeMillis(), e[0] == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, e[1], e[2], e[3], false, e[3] == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1 ) );
			return null;
		} );
	}

	/** The dark pixels the canvas draws in its column x within 8 pixels of y */
	private static int darkAcross( final XInternalCanvasComponent canvas, final int x, final int y )
	{
		final BufferedImage image = painted( canvas.getComponent() );
		int dark = 0;
		for( int at = y - 8; at <= y + 8; at++ )
			if( ( image.getRGB( x, at ) & 0xff ) < 100 )
				dark++;
		return dark;
	}
}
