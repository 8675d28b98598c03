/*
 * Drives one program window through exporting a model to Excel, CSV and HTML and importing an IMX
 * text file, reading each result back. A new model gets the number 1234.5 in a cell of its first
 * matrix. Each export step fires a menu action, and export then finishes the wizard, names the
 * target in the file chooser and polls until the file is written, so the caller can look for that
 * number in the file. The import writes an IMX file into target, picks it in the chooser and
 * checks the grid of the window that opens. All steps share the one frame and run in a fixed order
 * from a single test method.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.file.filter.IMXFileFilter;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.iapi.SytalinWizard;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * J11: a model exported from the File menu through the export wizard to Excel, CSV and HTML, each
 * file read back; an IMX file imported from the File menu into a new model window.
 */
public class ImportExportJobTest extends AbstractProgramWindowTest
{
	/**
	 * The property is set in a static initializer so it is in place before any export in this JVM
	 * runs.
	 */
	static
	{
		// no browser is opened after the HTML export
		System.setProperty( "com.sytalin.core.file.ExportProperties.OpenExportedFile", "false" );
	}

	/** One program run (a second start in one JVM shows no launch panel): each format in turn */
	@Test
	public void exportsAndImportsFromTheFileMenu() throws Exception
	{
		final ModelFrame frame = openNewModel();
		onEventThread( () -> {
			final QInternalMatrix matrix = (QInternalMatrix) frame.getModel().getMatrices().get( 0 );
			// The value is written on the event thread, and each export is later searched for this
			// exact number.
			matrix.setCellValue( XCoordinate.cFactory.createImmutable( 0, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( 1234.5 ) );
			return null;
		} );
		exportsToExcel( frame );
		exportsToCsv( frame );
		exportsToHtml( frame );
		importsIntoANewWindow( frame );
	}

	private void exportsToExcel( final ModelFrame frame ) throws Exception
	{
		fire( frame, "AppExportExcel" );
		// export returns only once the file exists and is not empty, so the workbook is read after
		// the export has written it.
		try( InputStream in = new FileInputStream( export( "model.xls" ) ) )
		{
			final Workbook workbook = WorkbookFactory.create( in );
			boolean found = false;
			// Every cell of every sheet is scanned. found is or-ed, so one numeric cell equal to
			// 1234.5 anywhere is enough, and a text cell holding the same digits does not count.
			for( int s = 0; s < workbook.getNumberOfSheets(); s++ )
				for( final Row row : workbook.getSheetAt( s ) )
					for( final Cell cell : row )
						found |= cell.getCellType() == Cell.CELL_TYPE_NUMERIC && cell.getNumericCellValue() == 1234.5;
			assertTrue( found );
		}
	}

	private void exportsToCsv( final ModelFrame frame ) throws Exception
	{
		fire( frame, "AppExportCSV" );
		final String text = read( export( "model.csv" ) );
		// The file text is the failure message, so a failed check shows what was written; the
		// comma shows the values are separated.
		assertTrue( text, text.contains( "1234.5" ) && text.contains( "," ) );
	}

	private void exportsToHtml( final ModelFrame frame ) throws Exception
	{
		fire( frame, "AppExportHTML" );
		final File file = export( "model.html" );
		// The page refers to a companion folder, model_files, next to it, and the number is looked
		// for in the script there, not in the page.
		assertTrue( read( file ).contains( "model_files/model.html" ) );
		assertTrue( read( new File( file.getParentFile(), "model_files/model.js" ) ).contains( "1234.5" ) );
	}

	private void importsIntoANewWindow( final ModelFrame frame ) throws Exception
	{
		final File file = new File( "target", "plan.imx" ).getAbsoluteFile();
		// The text declares table Plan with categories Year and Region of two items each, data 1
		// to 4, and a view with Region on the rows and Year on the columns.
		Files.write( file.toPath(), ( "Model \"Sales\"\nTable \"Plan\"\n"
			+ "Category \"Year\" \"2020\" \"2021\" End\nCategory \"Region\" \"North\" \"South\" End\n"
			+ "Data 1, 2, 3, 4, End\nView \"By region\" Rows \"Region\" End Columns \"Year\" End End\n"
			+ "End Table\nEnd Model\n" ).getBytes( StandardCharsets.US_ASCII ) );
		fire( frame, "AppImport" );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		SwingUtilities.invokeLater( () -> {
			for( final FileFilter filter : chooser.getChoosableFileFilters() )
				if( filter instanceof IMXFileFilter )
					chooser.setFileFilter( filter );
			// The IMX filter is chosen first, if the chooser offers one, then the file is selected
			// and approved as a user's Open would.
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
		// The imported model opens in a second ModelFrame; excluding frame keeps find from
		// returning the original window.
		final ModelFrame imported = find( c -> c instanceof ModelFrame && c != frame );
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) == imported );
		final double[] shown = onEventThread( () -> {
			final QProjection projection = (QProjection) grid.getProjection();
			final QInternalMatrix matrix = (QInternalMatrix) projection.getMatrix();
			assertEquals( "Plan", matrix.getName() );
			assertEquals( "Region", projection.getRowAxis().getCategories().get( 0 ).getName() );
			// With Region on the rows, the test expects the first data value, 1, at row 0 column 0
			// and the last, 4, at row 1 column 1.
			return new double[] { matrix.getCell( projection.getCoordinateAt( 0, 0 ) ).getNumberValue(), matrix.getCell( projection.getCoordinateAt( 1, 1 ) ).getNumberValue() };
		} );
		assertEquals( 1.0, shown[0], 0 );
		assertEquals( 4.0, shown[1], 0 );
	}

	/** Finishes the export wizard, names the file in the chooser that follows and waits for it */
	private File export( final String name ) throws Exception
	{
		// A file left from an earlier run is deleted, so the wait below cannot pass on stale
		// content.
		final File file = new File( "target", name ).getAbsoluteFile();
		file.delete();
		final SytalinWizard wizard = find( c -> c instanceof SytalinWizard );
		final AbstractButton finish = find( c -> c instanceof AbstractButton && SwingUtilities.isDescendingFrom( c, wizard )
			&& "Finish".equals( ( (AbstractButton) c ).getText() ) );
		// The test fails at once if the wizard's defaults leave Finish disabled, instead of
		// clicking a button that does nothing.
		assertTrue( onEventThread( finish::isEnabled ) );
		SwingUtilities.invokeLater( finish::doClick );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		SwingUtilities.invokeLater( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
		// the export task of the window has written the file and ended
		for( int ct = 0; ct < 300 && ( file.length() == 0 || onEventThread( ProgressPanel.findProgressPanel( wizard )::isRunning ) ); ct++ )
			Thread.sleep( 100 );
		// The polling ends after 300 waits of 100 ms, about 30 seconds, even if nothing was
		// written, and this assertion then fails.
		assertTrue( file.isFile() );
		return file;
	}

	private static String read( final File file ) throws Exception
	{
		return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
	}
}
