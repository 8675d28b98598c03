package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.widgets.QuickNumberFormatPulldownButton;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.property.CustomFormatPopup;
import com.dornelix.general.ui.iapi.swing.NullGraphics;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J16 number formats: a number in the grid takes the currency, percent and comma styles, more and
 * fewer decimals, a format picked from the format toolbar's number format button and a count of
 * decimal places set in the Format pane; the model holds the format and the grid draws the
 * formatted text. A count typed in the pane and left by a click on another cell goes to neither
 * cell, and one typed at once after a click on a cell goes to that cell; a format from More
 * Formats... is kept, and two cells of different formats take a style.
 * Its helpers (a model with a number in a cell, what the grid draws) serve the other cell format
 * job tests too.
 */
public class FormatJobTest extends AbstractProgramWindowTest
{
	/** A text drawn: its colour, font and left */
	record Drawn( Color color, Font font, int x )
	{
	}

	/** Records the text drawn on it, images as <image> and note flags as <flag> */
	static class TextRecorder extends NullGraphics
	{
		final Map<String, Drawn> texts;

		TextRecorder( final Map<String, Drawn> texts )
		{
			this.texts = texts;
		}

		@Override
		public Graphics create()
		{
			return new TextRecorder( texts );
		}

		@Override
		public void drawString( final String str, final int x, final int y )
		{
			texts.put( str.trim(), new Drawn( getColor(), getFont(), x ) );
		}

		@Override
		public void drawString( final String str, final float x, final float y )
		{
			drawString( str, (int) x, (int) y );
		}

		/** A note's flag */
		@Override
		public void fillPolygon( final int[] xPoints, final int[] yPoints, final int nPoints )
		{
			texts.put( "<flag>", new Drawn( getColor(), null, xPoints[0] ) );
		}

		@Override
		public boolean drawImage( final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer )
		{
			texts.put( "<image>", null );
			return true;
		}

		@Override
		public boolean drawImage( final Image img, final int x, final int y, final ImageObserver observer )
		{
			texts.put( "<image>", null );
			return true;
		}
	}

	/**
	 * The texts the grid's body paints, once its window works on no task (while it does, the
	 * window paints nothing, and a task changes the formats the grid reads)
	 */
	static Map<String, Drawn> painted( final MatrixGridComponent<?> grid ) throws Exception
	{
		return whenIdle( SwingUtilities.getWindowAncestor( grid ), () -> {
			final Map<String, Drawn> texts = new LinkedHashMap<String, Drawn>();
			final TextRecorder g = new TextRecorder( texts );
			g.setClip( 0, 0, grid.getBody().getWidth(), grid.getBody().getHeight() );
			grid.getBody().paintComponent( g );
			return texts;
		} );
	}

	/** Waits up to 10 s for the condition */
	static void waitFor( final String what, final Callable<Boolean> condition ) throws Exception
	{
		for( int ct = 0; ct < 100 && !condition.call(); ct++ )
			Thread.sleep( 100 );
		assertTrue( what, condition.call() );
	}

	/** Opens a new model for the test, puts the value in its first cell and selects it */
	static MatrixGridComponent<?> gridWith( final AbstractProgramWindowTest test, final double value ) throws Exception
	{
		test.openNewModel();
		final MatrixGridComponent<?> grid = test.find( c -> c instanceof MatrixGridComponent && c.getWidth() > 0 );
		onEventThread( () -> {
			( (QFullProjection) grid.getProjection() ).setCellValue( QValueFactory.cInstance.createNumberValue( value ), 0, 0 );
			grid.selectCell( new RowColumn( 0, 0 ), false );
			return null;
		} );
		return grid;
	}

	@Test
	public void numberFormats() throws Exception
	{
		final MatrixGridComponent<?> grid = gridWith( this, 12.5 );
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		final Locale locale = frame.getModelDocument().getDefaultLocale();
		final String currency = DecimalFormatSymbols.getInstance( locale ).getCurrencySymbol() + "12.50";
		assertTrue( painted( grid ).containsKey( "12.5" ) );

		fire( frame, "StyleCurrency" );
		waitFor( "currency style", () -> NumberFormatManager.getInstance().getCurrencyStyle( locale ).equals( whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ) ).getNumberFormat() ) );
		assertTrue( painted( grid ).toString(), painted( grid ).containsKey( currency ) );

		fire( frame, "DecimalIncrease" );
		waitFor( "three decimals", () -> painted( grid ).containsKey( currency + "0" ) );
		fire( frame, "DecimalDecrease" );
		waitFor( "two decimals", () -> painted( grid ).containsKey( currency ) );

		fire( frame, "StylePercent" );
		waitFor( "percent style", () -> "0.00%".equals( ( (XStandardNumberFormat) whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ) ).getNumberFormat() ).getFormatString() ) );
		assertTrue( painted( grid ).toString(), painted( grid ).containsKey( "1250.00%" ) );
		// a grouped number typed into the percent cell is a percentage too
		DocumentsJobTest.type( frame, "1,250" );
		assertEquals( "1250.00%", shown( grid, 0 ) );

		fire( frame, "StyleComma" );
		waitFor( "comma style", () -> NumberFormatManager.getInstance().getAccountingStyle( locale ).equals( whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ) ).getNumberFormat() ) );
		assertTrue( painted( grid ).toString(), painted( grid ).containsKey( "12.50" ) );

		// the format toolbar's number button: its currency item
		final QuickNumberFormatPulldownButton button = find( c -> c instanceof QuickNumberFormatPulldownButton );
		SwingUtilities.invokeLater( button::showPopup );
		final String name = NumberFormatManager.getInstance().getCurrencyStyle( locale ).toString();
		final JMenuItem item = find( c -> c instanceof JMenuItem && name.equals( ( (JMenuItem) c ).getText() ) );
		SwingUtilities.invokeLater( item::doClick );
		waitFor( "currency from the toolbar", () -> painted( grid ).containsKey( currency ) );
		assertEquals( NumberFormatManager.getInstance().getCurrencyStyle( locale ), whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ) ).getNumberFormat() );

		// the Format pane's Decimal Places: the cell's count; 1 picked from its list, undone in one
		// step; 99 typed is kept to 15 and text that is no number changes nothing (Undo goes back
		// past it to 2); a second cell, 7, given 0 places; blank over both cells
		assertEquals( 2, decimalPlaces( null ) );
		decimalPlaces( 1 );
		waitFor( "one decimal", () -> painted( grid ).containsKey( currency.substring( 0, currency.length() - 1 ) ) );
		fire( frame, "DocUndo" );
		waitFor( "two decimals again", () -> painted( grid ).containsKey( currency ) );
		decimalPlaces( "99" );
		waitFor( "15 decimals", () -> Integer.valueOf( 15 ).equals( decimalPlaces( null ) ) );
		decimalPlaces( "abc" );
		assertEquals( 15, decimalPlaces( null ) );
		fire( frame, "DocUndo" );
		waitFor( "two decimals after Undo", () -> painted( grid ).containsKey( currency ) );
		onEventThread( () -> {
			projection.getRowAxis().getCategories().get( 0 ).createChildItems( 1, 1 );
			projection.setCellValue( QValueFactory.cInstance.createNumberValue( 7 ), 1, 0 );
			grid.selectCell( new RowColumn( 1, 0 ), false );
			return null;
		} );
		decimalPlaces( 0 );
		waitFor( "7 with no decimals", () -> painted( grid ).keySet().equals( Set.of( currency, currency.replace( "12.50", "7" ) ) ) );
		onEventThread( () -> {
			grid.selectCells( 0, 0, 1, 0 );
			return null;
		} );
		waitFor( "blank over 12.50 and 7", () -> decimalPlaces( null ) == null );

		// 4 typed in Decimal Places for the 7, with no Return, and left by a click on the
		// 12.50 is set on neither cell (it went to the cell clicked); the pane shows that cell's 2
		onEventThread( () -> {
			grid.selectCell( new RowColumn( 1, 0 ), false );
			return null;
		} );
		waitFor( "no decimals for 7", () -> Integer.valueOf( 0 ).equals( decimalPlaces( null ) ) );
		final JTable places = numberTable();
		final Rectangle row = onEventThread( () -> places.getCellRect( 1, 1, false ) );
		click( frame, places, row.x + 8, row.y + row.height / 2 );
		final JTextField typed = onEventThread( () -> (JTextField) ( (JComboBox<?>) places.getEditorComponent() ).getEditor().getEditorComponent() );
		awaitFocus( typed );
		assertEquals( "4", onEventThread( () -> {
			typed.selectAll();
			typed.dispatchEvent( new KeyEvent( typed, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '4' ) );
			return typed.getText();
		} ) );
		final Rectangle cell = onEventThread( () -> grid.getBody().getBounds( 0, 0 ) );
		click( frame, grid.getBody(), (int) cell.getCenterX(), (int) cell.getCenterY() );
		awaitFocus( grid );
		assertEquals( Set.of( currency, currency.replace( "12.50", "7" ) ), painted( grid ).keySet() );
		assertEquals( 2, decimalPlaces( null ) );

		// The 7 clicked and at once 3 typed in its Decimal Places: the click tells the
		// pane of the new selection at once, and the window's own change for it, which then shows
		// the cell in the status bar, comes after the field is opened; Return then sets the 7's
		// count and no other cell changes
		final Component inspector = find( c -> c instanceof PropertyInspectorWidget );
		final JTextField three = onEventThread( () -> {
			final Rectangle seven = grid.getBody().getBounds( 1, 0 );
			clickNow( grid.getBody(), (int) seven.getCenterX(), (int) seven.getCenterY() );
			final Component group = below( inspector, c -> c instanceof JXTaskPane && "Number".equals( ( (JXTaskPane) c ).getTitle() ) );
			final JTable table = (JTable) below( group, c -> c instanceof JTable );
			assertEquals( 0, table.getValueAt( 1, 1 ) );
			final Rectangle r = table.getCellRect( 1, 1, false );
			clickNow( table, r.x + 8, r.y + r.height / 2 );
			final JTextField field = (JTextField) ( (JComboBox<?>) table.getEditorComponent() ).getEditor().getEditorComponent();
			field.selectAll();
			field.dispatchEvent( new KeyEvent( field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '3' ) );
			return field;
		} );
		final String description = onEventThread( () -> frame.getInterface( ISelection.class ).getDescription() );
		find( c -> c instanceof JLabel && description.equals( ( (JLabel) c ).getText() ) );
		onEventThread( () -> {
			three.dispatchEvent( new KeyEvent( three, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
			return null;
		} );
		waitFor( "7 with three decimals", () -> painted( grid ).keySet().equals( Set.of( currency, currency.replace( "12.50", "7.000" ) ) ) );

		moreFormats( frame, currency.replace( "12.50", "5.00" ) );
	}

	/**
	 * In a new window, a General cell (17) and a Currency cell (5) selected together take Currency
	 * Style in one step, which Undo takes back; the model saved, Number > More Formats... gives the
	 * 17 the code 0.00, which marks the model changed and undoes and redoes in one step, and Close
	 * asks to save it, which keeps it in the file File > Open Recent opens again
	 */
	private void moreFormats( final ModelFrame first, final String currencyFive ) throws Exception
	{
		fire( first, "AppNewDoc" );
		final ModelFrame frame = find( c -> c instanceof ModelFrame && c != first );
		DocumentsJobTest.type( frame, "17" );
		final MatrixGridComponent<?> grid = DocumentsJobTest.grid( frame );
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		waitFor( "17 typed", () -> "17".equals( shown( grid, 0 ) ) );
		onEventThread( () -> {
			projection.getRowAxis().getCategories().get( 0 ).createChildItems( 1, 1 );
			projection.setCellValue( QValueFactory.cInstance.createNumberValue( 5 ), 1, 0 );
			grid.selectCell( new RowColumn( 1, 0 ), false );
			return null;
		} );
		fire( frame, "StyleCurrency" );
		waitFor( "5 in currency", () -> currencyFive.equals( shown( grid, 1 ) ) );
		onEventThread( () -> {
			grid.selectCells( 0, 0, 1, 0 );
			return null;
		} );
		fire( frame, "StyleCurrency" );
		waitFor( "both in currency", () -> currencyFive.replace( "5", "17" ).equals( shown( grid, 0 ) ) );
		assertEquals( currencyFive, shown( grid, 1 ) );
		fire( frame, "DocUndo" );
		waitFor( "17 in General again", () -> "17".equals( shown( grid, 0 ) ) );
		assertEquals( currencyFive, shown( grid, 1 ) );

		final File file = new File( DocumentsJobTest.folder(), "formats.model" );
		fire( frame, "DocSaveAs" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		find( c -> c == frame && file.equals( frame.getFile() ) && !frame.isDirty() );
		whenIdle( frame, () -> {
			grid.selectCell( new RowColumn( 0, 0 ), false );
			return null;
		} );
		final QuickNumberFormatPulldownButton button = find( c -> c instanceof QuickNumberFormatPulldownButton && SwingUtilities.getWindowAncestor( c ) == frame );
		SwingUtilities.invokeLater( button::showPopup );
		final String more = com.sytalin.ui.internal.widgets.Messages.getString( "QuickNumberFormatPulldownButton_MoreLabel" );
		final JMenuItem item = find( c -> c instanceof JMenuItem && more.equals( ( (JMenuItem) c ).getText() ) );
		SwingUtilities.invokeLater( item::doClick );
		final CustomFormatPopup popup = find( c -> c instanceof CustomFormatPopup );
		onEventThread( () -> {
			( (TextField<?>) below( popup, c -> c instanceof TextField ) ).setText( "0.00" );
			return null;
		} );
		FilterJobTest.press( popup, com.dornelix.general.ui.iapi.dialogs.Messages.getString( "DialogContentPane0" ) );
		waitFor( "17.00", () -> "17.00".equals( shown( grid, 0 ) ) );
		assertTrue( "the format marks the model changed", onEventThread( frame::isDirty ) );
		fire( frame, "DocUndo" );
		waitFor( "17 after Undo", () -> "17".equals( shown( grid, 0 ) ) );
		fire( frame, "DocRedoRepeat" );
		waitFor( "17.00 after Redo", () -> "17.00".equals( shown( grid, 0 ) ) );
		fire( frame, "DocClose" );
		FilterJobTest.press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.yesButtonText" ) );
		find( c -> c == first && !frame.isShowing() );
		fire( first, "OpenRecentFile1" );
		final ModelFrame opened = find( c -> c instanceof ModelFrame && file.equals( ( (ModelFrame) c ).getFile() ) );
		waitFor( "17.00 reopened", () -> "17.00".equals( shown( DocumentsJobTest.grid( opened ), 0 ) ) );
	}

	/** The text the grid shows in the first column's cell of the row once its window works on no task */
	private static String shown( final MatrixGridComponent<?> grid, final int row ) throws Exception
	{
		return whenIdle( grid, () -> ( (QFullProjection) grid.getProjection() ).getFormattedValueAt( row, 0, true ).trim() );
	}

	/**
	 * What the Format pane's Decimal Places shows for the selection once the window works on no
	 * task; with a value, first picks it from the list of the row's editor as a click on the row and
	 * on the value do (a text as typed and Enter), and returns before the change is made
	 */
	private Object decimalPlaces( final Object pick ) throws Exception
	{
		final JTable table = numberTable();
		return whenIdle( table, () -> {
			assertEquals( "Decimal Places", table.getValueAt( 1, 0 ) );
			if( pick != null )
			{
				table.editCellAt( 1, 1 );
				( (JComboBox<?>) table.getEditorComponent() ).setSelectedItem( pick );
			}
			return table.getValueAt( 1, 1 );
		} );
	}

	/** The table of the Format pane's Number group, the group expanded */
	private JTable numberTable() throws Exception
	{
		final JXTaskPane group = find( c -> c instanceof JXTaskPane && "Number".equals( ( (JXTaskPane) c ).getTitle() ) );
		onEventThread( () -> {
			group.setCollapsed( false );
			return null;
		} );
		return find( c -> c instanceof JTable && SwingUtilities.isDescendingFrom( c, group ) );
	}
}
