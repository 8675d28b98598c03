/*
 * Runs the export and import paths end to end through the sytalin object that the base class
 * provides. Each test builds or writes a model, calls doExportTo or doImport, then reads the
 * result back and checks for known values. The export tests put one number, 1234.5, into the first
 * matrix and look for it in the written Excel workbooks, the delimited text, the HTML files and
 * the MHT archive. The import tests write IMX or dictionary-format text to a temporary file and
 * check the table names, item names and cell sums of the matrices built from it.
 */
package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.filter.IMXFileFilter;
import com.sytalin.core.iapi.file.filter.SytalinFileFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.region.XCoordinate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * J11: a model's view exported to .xls and .xlsx, comma and tab separated text, HTML (with its
 * files folder) and MHT, each read back for the value put in the model; an IMX model and a model
 * of the old dictionary format imported.
 */
public class ExportJobTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void exportsExcelTextHtmlAndMht() throws Exception
	{
		final File folder = Files.createTempDirectory( "j11" ).toFile();
		final QModelDocument doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		// The coordinate is made from index 0 and the matrix's size; every later check looks for
		// this one value.
		matrix.setCellValue( XCoordinate.cFactory.createImmutable( 0, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( 1234.5 ) );

		for( final String name : new String[] { "a.xls", "a.xlsx" } )
		{
			// Both Excel formats use the same default properties; only the file name's extension
			// differs.
			final File file = export( doc, ExportProperties.cExportExcel, new File( folder, name ) );
			try( InputStream in = new FileInputStream( file ) )
			{
				// The match is exact, which works because 1234.5 is exactly representable as a
				// double.
				assertTrue( name, contains( WorkbookFactory.create( in ), 1234.5 ) );
			}
		}

		final ExportProperties.CSVExportProperties csv = (ExportProperties.CSVExportProperties) ExportProperties.createExportProperties( doc, null, ExportProperties.cExportCSV );
		// With full precision on, the number is expected to appear in the text as "1234.5".
		csv.fullPrecision = true;
		for( final char delimiter : new char[] { ',', '\t' } )
		{
			// One properties object serves both runs; only the delimiter changes, and the file
			// name follows it: ".csv" for a comma, ".txt" for a tab.
			csv.delimiter = delimiter;
			final File file = new File( folder, delimiter == ',' ? "a.csv" : "a.txt" );
			sytalin.doExportTo( (QInternalModelDocument) doc, file, csv );
			final String text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.US_ASCII );
			// The check passes only if both the value and the chosen delimiter occur in the file.
			assertTrue( text, text.contains( "1234.5" ) && text.indexOf( delimiter ) >= 0 );
		}

		final ExportProperties.HTMLExportProperties html = (ExportProperties.HTMLExportProperties) ExportProperties.createExportProperties( doc, null, ExportProperties.cExportHTML );
		html.exportMHT = false;
		html.openInBrowser = false;
		sytalin.doExportTo( (QInternalModelDocument) doc, new File( folder, "a.html" ), html );
		// The page must point into a folder named after the file, so "a.html" refers to
		// "a_files/model.html".
		assertTrue( new String( Files.readAllBytes( new File( folder, "a.html" ).toPath() ), StandardCharsets.UTF_8 ).contains( "a_files/model.html" ) );
		assertTrue( read( new File( folder, "a_files/model.js" ) ).contains( "1234.5" ) );
		assertTrue( new File( folder, "a_files/sytalin.js" ).isFile() );

		// The same properties are reused with only the MHT flag flipped, so the archive must carry
		// the page's script and style parts by name.
		html.exportMHT = true;
		sytalin.doExportTo( (QInternalModelDocument) doc, new File( folder, "a.mht" ), html );
		final String mht = read( new File( folder, "a.mht" ) );
		assertTrue( mht.contains( "model.js" ) && mht.contains( "sytalin.js" ) && mht.contains( "staticStyles.css" ) );
	}

	@Test
	public void exportsCsvWithRowCategoryCaptionQuoted() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		// Every category's name gets a comma, so the header needs CSV quoting.
		for( final QCategory category : matrix.getCategories() )
			category.setName( "North, " + category.getName() );
		final ExportProperties.CSVExportProperties csv = (ExportProperties.CSVExportProperties) ExportProperties.createExportProperties( doc, null, ExportProperties.cExportCSV );
		final File file = Files.createTempFile( "j11", ".csv" ).toFile();
		sytalin.doExportTo( (QInternalModelDocument) doc, file, csv );
		final String text = read( file );
		// The caption holds the delimiter, so it is quoted and the header keeps one field per column.
		assertTrue( text, text.startsWith( "\"North, " ) );
	}

	@Test
	public void keepsOpenInBrowserOffInTheSavedModel() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final ExportProperties.HTMLExportProperties html = (ExportProperties.HTMLExportProperties) ExportProperties.createExportProperties( doc, null, ExportProperties.cExportHTML );
		html.openInBrowser = false;
		( (QInternalModelDocument) doc ).setExportProperties( html );
		final File file = new File( Files.createTempDirectory( "j11" ).toFile(), "a" + sytalin.getXMLFileExtension() );
		doc.saveToFile( file );
		doc.closeDocument();

		final QModelDocument opened = sytalin.openDocument( file, false, false );
		final ExportProperties.HTMLExportProperties read = (ExportProperties.HTMLExportProperties) ( (QInternalModelDocument) opened ).getExportProperties();
		// The flag must survive the save and reopen cycle unchanged.
		assertFalse( read.openInBrowser );
		opened.closeDocument();
	}

	@Test
	public void importsImx() throws Exception
	{
		final File file = Files.createTempFile( "j11", ".imx" ).toFile();
		// Region holds North and a group South with East and West; each data value is followed by
		// a comma, and the parser adds no empty cell for a comma that follows a value.
		Files.write( file.toPath(), ( "Model \"Sales\"\nTable \"Plan\"\n"
			+ "Category \"Year\" \"2020\" \"2021\" End\nCategory \"Region\" \"North\" Group \"South\" \"East\" \"West\" End End\n"
			+ "Data 1, 2, 3, 4, 5, 6, End\nView \"By region\" Rows \"Region\" End Columns \"Year\" End Note \"imported\" End\n"
			+ "End Table\nEnd Model\n" ).getBytes( StandardCharsets.US_ASCII ) );
		final QModelDocument doc = sytalin.doImport( file, new IMXFileFilter() );
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		assertEquals( "Plan", matrix.getName() );
		assertEquals( 6, matrix.getSize().getDimensionValue( 0 ) * matrix.getSize().getDimensionValue( 1 ) );
		double sum = 0;
		for( int ct = 0; ct < 6; ct++ )
			sum += matrix.getCell( XCoordinate.cFactory.createImmutable( ct, matrix.getSize() ) ).getNumberValue();
		// Six values 1 to 6 give 1+2+3+4+5+6 = 21, so a dropped or added cell changes the sum.
		assertEquals( 21.0, sum, 0 );
	}

	@Test
	public void importsImxTablesWhoseSameNamedCategoriesHoldOtherItems() throws Exception
	{
		final File file = Files.createTempFile( "j11", ".imx" ).toFile();
		// Both tables name their category "Year" with two items, but the items differ.
		Files.write( file.toPath(), ( "Model \"Sales\"\nTable \"Plan\"\nCategory \"Year\" \"2020\" \"2021\" End\nData 1, 2, End\nEnd Table\n"
			+ "Table \"Forecast\"\nCategory \"Year\" \"2030\" \"2031\" End\nData 3, 4, End\nEnd Table\nEnd Model\n" ).getBytes( StandardCharsets.US_ASCII ) );
		final QInternalMatrix forecast = (QInternalMatrix) sytalin.doImport( file, new IMXFileFilter() ).getModel().getMatrices().get( 1 );
		// Same name and item count, other items: the second table keeps its own category.
		assertEquals( "Forecast", forecast.getName() );
		assertEquals( "2030", forecast.getCategoryAt( 0 ).getItems().get( 0 ).getName() );
		assertEquals( "2031", forecast.getCategoryAt( 0 ).getItems().get( 1 ).getName() );
	}

	@Test
	public void importsOldModelFile() throws Exception
	{
		final File file = new File( Files.createTempDirectory( "j11" ).toFile(), "modelFile" );
		Files.write( file.toPath(), "{ tables = ( { name = Plan; categories = ( { name = Year; nodes = ( { name = 2020; }, { name = 007; } ); } ); dataspace = ( 1, 2 ); } ); }"
			.getBytes( StandardCharsets.US_ASCII ) );
		final QInternalMatrix matrix = (QInternalMatrix) sytalin.doImport( file, new SytalinFileFilter() ).getModel().getMatrices().get( 0 );
		assertEquals( "2020", matrix.getCategoryAt( 0 ).getItems().get( 0 ).getName() );
		// The item "007" must keep its leading zeros, so it is read as a name, not a number.
		assertEquals( "007", matrix.getCategoryAt( 0 ).getItems().get( 1 ).getName() );
	}

	/**
	 * Exports with the default properties for the given type and returns the same file for reading
	 * back.
	 */
	private File export( final QModelDocument doc, final int type, final File file ) throws Exception
	{
		sytalin.doExportTo( (QInternalModelDocument) doc, file, ExportProperties.createExportProperties( doc, null, type ) );
		return file;
	}

	private static String read( final File file ) throws Exception
	{
		return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
	}

	/**
	 * Scans every cell of every sheet and returns true at the first numeric cell equal to the
	 * value; text cells never match.
	 */
	private static boolean contains( final Workbook workbook, final double value )
	{
		for( int s = 0; s < workbook.getNumberOfSheets(); s++ )
		{
			final Sheet sheet = workbook.getSheetAt( s );
			for( final Row row : sheet )
				for( final Cell cell : row )
					if( cell.getCellType() == Cell.CELL_TYPE_NUMERIC && cell.getNumericCellValue() == value )
						return true;
		}
		return false;
	}
}
