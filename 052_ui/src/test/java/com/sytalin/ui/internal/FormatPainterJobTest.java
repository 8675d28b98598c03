/*
 * Checks that the format painter copies a cell's number format to the cell below it. The test
 * builds a grid holding 12.5 and adds a second row. It applies the currency style, then turns the
 * painter on. It dispatches a synthetic left click on cell (1, 0) and waits for that cell to
 * report the currency style and for the painter to switch itself off. Every check polls through
 * waitFor and reads the projection with whenIdle, so pending event-thread work is done before the
 * result is judged.
 */
package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FormatJobTest.gridWith;
import static com.sytalin.ui.internal.FormatJobTest.waitFor;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.ui.internal.actions.FormatPainterButton;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J16 Format Painter: the format toolbar's painter, clicked with a formatted cell selected, takes
 * that cell's format (it follows the window's selection) and gives it to the cell clicked next.
 */
public class FormatPainterJobTest extends AbstractProgramWindowTest
{
	@Test
	public void painterCopiesAFormat() throws Exception
	{
		final MatrixGridComponent<?> grid = gridWith( this, 12.5 );
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		final Locale locale = frame.getModelDocument().getDefaultLocale();
		// Adds an item to the row axis's first category so that row 1, the target of the later
		// click, exists.
		onEventThread( () -> projection.getRowAxis().getCategories().get( 0 ).createChildItems( 1, 1 ) );
		fire( frame, "StyleCurrency" );
		// The expected value is the manager's currency style for the document's default locale, so
		// cell (0, 0) now holds the format the painter will copy.
		waitFor( "currency style", () -> NumberFormatManager.getInstance().getCurrencyStyle( locale ).equals( whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ) ).getNumberFormat() ) );

		// The ancestor test keeps out painters that belong to other open windows.
		final FormatPainterButton painter = find( c -> c instanceof FormatPainterButton && SwingUtilities.getWindowAncestor( c ) == frame );
		// The painter follows the window's selection, so it is enabled only once there is a
		// selected cell to take the format from.
		waitFor( "the painter takes the selected cell", () -> onEventThread( painter::isEnabled ) );
		// Uses invokeLater rather than onEventThread so the test thread does not block on the
		// click; the next wait polls the result.
		SwingUtilities.invokeLater( painter::doClick );
		waitFor( "the painter is on", () -> onEventThread( painter::isSelected ) );

		// a click on the cell below
		whenIdle( frame, () -> {
			final Rectangle r = grid.getBody().getBounds( 1, 0 );
			// Centre of the target cell; for example, bounds (0, 20, 80, 20) give the point (40,
			// 30).
			final Point p = new Point( r.x + r.width / 2, r.y + r.height / 2 );
			// Sends a press and then a release, in that order, straight to the grid body, with
			// button 1 and a click count of 1, as a single left click.
			for( final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } )
				grid.getBody().dispatchEvent( new MouseEvent( grid.getBody(), id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1,
					false, MouseEvent.BUTTON1 ) );
			return null;
		} );
		waitFor( "the format painted", () -> NumberFormatManager.getInstance().getCurrencyStyle( locale ).equals( whenIdle( frame, () -> projection.getCellFormatAt( 1, 0 ) ).getNumberFormat() ) );
		// The painter switches off after one use, so its selected state must drop once the format
		// has been applied.
		waitFor( "the painter is off", () -> !onEventThread( painter::isSelected ) );
	}
}
