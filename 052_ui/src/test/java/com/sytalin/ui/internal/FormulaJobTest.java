/*
 * Tests end-to-end formula entry and recalculation, and provides helpers that other tests here
 * call: build, set, value, shown, waitUntil and enterFormula. A ShownRenderer in the body renderer
 * chain appends each painted cell's text to cShown. The shown method paints the body into an
 * off-screen image and collects those texts, giving the values the grid would display. The test
 * enters Revenue = Price * Quantity and changes Quantity. It then turns automatic calculation off
 * and checks that the grid keeps the stale result until DocRecalc or DocRecalcAll. Finally it
 * checks the replacement text that SytalinAutoCompletion gives when text follows the caret.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.spreadsheet.FormulaCell;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.sytalin.ui.internal.widgets.SytalinAutoCompletion;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.junit.Test;

/**
 * J15: a formula typed into the matrix's formula pane computes, and the grid shows the new result
 * after an input changes; with automatic calculation off the grid keeps the old result until
 * Recalculate or Recalculate All.
 */
public class FormulaJobTest extends AbstractProgramWindowTest
{
	/** The texts of the body cells the grid painted last */
	static final List<String> cShown = new ArrayList<String>();

	static class ShownRenderer implements ICellRenderer<QTableCellContext>
	{
		@Override
		public void paintContents( final Graphics g, final Rectangle r, final QTableCellContext context, final QRenderContext<QTableCellContext> chain )
		{
			// Records the displayed text before delegating, so the list follows the order in which
			// cells are painted.
			cShown.add( context.getStringValue() );
			chain.paintContents( g, r, context );
		}

		@Override
		public ICellPainter<QTableCellContext> copy()
		{
			// Returns itself, so each copy writes to the one static list.
			return this;
		}
	}

	/** Builds the matrix Price, Quantity, Revenue with Price 2 and Quantity 3, as the program edits it */
	public static QMatrix build( final ModelFrame frame ) throws Exception
	{
		final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
		// Wraps the edits in frame.perform as one named operation on the event thread, so they go
		// through the program's own edit path.
		onEventThread( () -> frame.perform( "Build", (VoidOperation) () -> {
			final QCategory category = matrix.getCategoryAt( 0 );
			// The loop below names items 0 to 2, so the category must hold at least three items
			// after this call.
			category.createChildItems( 1, 2 );
			final String[] names = { "Price", "Quantity", "Revenue" };
			for( int i = 0; i < names.length; i++ )
				( (QItem) category.getItems().get( i ) ).setName( names[ i ] );
			matrix.getNodeCoordinate( "Price" ).getCell( null ).setNumberValue( 2 );
			matrix.getNodeCoordinate( "Quantity" ).getCell( null ).setNumberValue( 3 );
		} ) );
		return matrix;
	}

	public static void set( final ModelFrame frame, final QMatrix matrix, final String cell, final double value ) throws Exception
	{
		// Goes through perform as build does, so the change counts as a program edit and can
		// trigger recalculation.
		onEventThread( () -> frame.perform( "Set", (VoidOperation) () -> matrix.getNodeCoordinate( cell ).getCell( null ).setNumberValue( value ) ) );
	}

	public static double value( final QMatrix matrix, final String cell ) throws Exception
	{
		// Reads the cell's computed value, so for Revenue it reflects the last calculation rather
		// than any input.
		return ( (QHasValue) matrix.getNodeCoordinate( cell ).getCell( null ) ).getValue().getNumberValue();
	}

	/** The texts the grid shows in its body cells */
	static List<String> shown( final MatrixGridBodyComponent<?> body )
	{
		// Clearing first leaves only the texts from this one paint in the list.
		cShown.clear();
		// The body must already be laid out, because BufferedImage rejects a width or height of
		// zero.
		final BufferedImage image = new BufferedImage( body.getWidth(), body.getHeight(), BufferedImage.TYPE_INT_RGB );
		final Graphics g = image.getGraphics();
		// Painting runs synchronously through the renderer chain, so cShown is complete when the
		// call returns.
		body.paint( g );
		g.dispose();
		// Returns a copy, so a later clear does not change what the caller holds.
		return new ArrayList<String>( cShown );
	}

	/** Waits up to 30 s until the condition, checked on the event thread, holds */
	public static void waitUntil( final Callable<Boolean> condition ) throws Exception
	{
		// Polls at most 300 times, 100 ms apart, which is about 30 s; each check runs on the event
		// thread.
		for( int ct = 0; ct < 300 && !onEventThread( condition ); ct++ )
			Thread.sleep( 100 );
		// Checks the condition once more, so a timeout ends as an assertion failure rather than a
		// silent return.
		assertTrue( onEventThread( condition ) );
	}

	/** Types the text into the first row of the formula pane and presses Enter */
	public static void enterFormula( final FormulaTable table, final String text ) throws Exception
	{
		onEventThread( () -> {
			assertTrue( table.editCellAt( 0, 0 ) );
			( (FormulaCell) table.getEditorComponent() ).setText( text );
			// Committing the edit is what stores the formula; the call's boolean result is passed
			// back through onEventThread.
			return table.getCellEditor().stopCellEditing();
		} );
	}

	@Test
	public void enteredFormulaRecalculates() throws Exception
	{
		final ModelFrame frame = openNewModel();
		CellRendererExtensionManager.instance().registerRenderer( new ShownRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );
		final QMatrix matrix = build( frame );
		final FormulaTable table = find( c -> c instanceof FormulaTable );
		enterFormula( table, "Revenue = Price * Quantity" );
		// 2 × 3 = 6.
		waitUntil( () -> value( matrix, "Revenue" ) == 6 );
		assertEquals( "Revenue = Price * Quantity", matrix.getFormulae().get( 0 ).getStringRepresentation() );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		// The cells are painted in the order Price, Quantity, Revenue.
		waitUntil( () -> shown( body ).equals( List.of( "2", "3", "6" ) ) );

		set( frame, matrix, "Quantity", 5 );
		// 2 × 5 = 10.
		waitUntil( () -> shown( body ).equals( List.of( "2", "5", "10" ) ) );

		final JMenuItem automatic = menuItem( frame, "DocToggleCalculation" );
		// Automatic calculation starts on, so the toggle below turns it off.
		assertTrue( onEventThread( automatic::isSelected ) );
		fire( frame, "DocToggleCalculation" );
		waitUntil( () -> !frame.getModel().isAutoCalculationOn() && !automatic.isSelected() );
		set( frame, matrix, "Quantity", 7 );
		// With calculation off, the new Quantity 7 shows while Revenue stays at 10.
		waitUntil( () -> shown( body ).equals( List.of( "2", "7", "10" ) ) );
		// The model flags that it needs calculation while the stored result is still the stale 10.
		assertTrue( onEventThread( () -> frame.getModel().getNeedsCalculation() && value( matrix, "Revenue" ) == 10 ) );
		fire( frame, "DocRecalc" );
		// After Recalculate: 2 × 7 = 14.
		waitUntil( () -> shown( body ).equals( List.of( "2", "7", "14" ) ) );
		set( frame, matrix, "Quantity", 8 );
		fire( frame, "DocRecalcAll" );
		// Recalculate All gives 2 × 8 = 16.
		waitUntil( () -> shown( body ).equals( List.of( "2", "8", "16" ) ) );

		// a completed name keeps the text after the caret: "su|(Price)" and "max(pi|)"
		final DefaultCompletionProvider provider = new DefaultCompletionProvider();
		// The override only calls super, but it makes the protected method callable from this
		// package; var keeps the anonymous type so the call below compiles.
		final var completion = new SytalinAutoCompletion( frame, provider )
		{
			@Override
			protected String getReplacementText( final Completion c, final Document doc, final int start, final int len )
			{
				return super.getReplacementText( c, doc, start, len );
			}
		};
		final PlainDocument doc = new PlainDocument();
		doc.insertString( 0, "su(Price)", null );
		// The text is "su(Price)" with start 0 and length 2; the "(" already after the caret means
		// the completion gives "sum" without its own parenthesis.
		assertEquals( "sum", completion.getReplacementText( new BasicCompletion( provider, "sum(" ), doc, 0, 2 ) );
		doc.replace( 0, doc.getLength(), "max(pi)", null );
		// The text is "max(pi)" with start 4 and length 2; the ")" after the caret closes max, so
		// the completion keeps its own "pi()".
		assertEquals( "pi()", completion.getReplacementText( new BasicCompletion( provider, "pi()" ), doc, 4, 2 ) );
	}
}
