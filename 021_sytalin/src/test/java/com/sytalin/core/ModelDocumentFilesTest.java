/*
 * Takes one model document through a file round trip. A cell of the first matrix is set to 42, the
 * document is autosaved, it is saved as XML, native and template files, and then each file is
 * reopened. The same coordinate is read back through valueAt after each open, so one value proves
 * that all three formats kept the data.
 */
package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.region.XCoordinate;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J9: a model document made new, saved as .model and .xmodel and opened back equal; a template
 * opens as a new untitled document; saving over a file keeps a backup; autosave writes its file and
 * saving removes it.
 */
public class ModelDocumentFilesTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void savesOpensTemplatesBackupsAndAutosaves() throws Exception
	{
		// A new temporary folder on each run keeps the file counts asserted below free of files
		// from earlier runs.
		final File folder = Files.createTempDirectory( "j9" ).toFile();
		// The autosave folder sits inside the temporary folder, so listing it counts only this
		// document's autosave file.
		sytalin.setAutosavePath( new File( folder, "autosave" ).getPath() );
		// The BackupFile preference is on, so saving over an existing file should leave a file
		// with the backup extension.
		sytalin.getUserPreferences().putBoolean( "BackupFile", true );
		final QModelDocument doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		// This one immutable coordinate is used again later to read the cell in each reopened
		// document.
		final XCoordinate cell = XCoordinate.cFactory.createImmutable( 0, matrix.getSize() );
		matrix.setCellValue( cell, QInternalValueFactory.cInstance.createNumberValue( 42 ) );
		// The document is marked dirty before the autosave, and the autosave must then report
		// true.
		doc.forceDirty();

		assertTrue( "autosave", doc.doAutoSave() );
		assertEquals( 1, new File( folder, "autosave" ).listFiles().length );

		final File nativeFile = new File( folder, "a" + sytalin.getNativeFileExtension() );
		final File xmlFile = new File( folder, "a" + sytalin.getXMLFileExtension() );
		final File template = new File( folder, "a" + sytalin.getTemplateFileExtension() );
		// The XML save comes before the next check, which expects the autosave folder to be empty,
		// so saving removes the autosave file.
		doc.saveToFile( xmlFile );
		assertEquals( "saving drops the autosave file", 0, new File( folder, "autosave" ).listFiles().length );
		assertTrue( new String( Files.readAllBytes( xmlFile.toPath() ), "UTF-8" ).startsWith( "<?xml" ) );
		doc.saveToFile( nativeFile );
		doc.saveToFile( template );
		// The native file is saved a second time, over the file written two saves earlier, and
		// that overwrite is what the backup check relies on.
		doc.saveToFile( nativeFile );
		assertTrue( "backup", new File( folder, "a" + sytalin.getBackupFileExtension() ).exists() );
		doc.closeDocument();

		for( final File file : new File[] { nativeFile, xmlFile } )
		{
			// Each of the two formats must reopen bound to the file it was read from and still
			// hold 42.
			final QModelDocument opened = sytalin.openDocument( file, false, false );
			assertEquals( file, opened.getFile() );
			assertEquals( 42.0, valueAt( opened, cell ).getNumberValue(), 0 );
			opened.closeDocument();
		}
		// Unlike the calls above, this open passes a fifth flag set to true, and the document it
		// returns has no file.
		final QModelDocument fromTemplate = sytalin.openDocument( template, false, false, false, true );
		assertNull( "a template opens untitled", fromTemplate.getFile() );
		assertEquals( 42.0, valueAt( fromTemplate, cell ).getNumberValue(), 0 );
	}

	/**
	 * Reads the value of the given cell from the document's first matrix, cast to QInternalMatrix
	 * to reach getCell.
	 */
	private static QValue valueAt( final QModelDocument doc, final XCoordinate cell )
	{
		return ( (QInternalMatrix) doc.getModel().getMatrices().get( 0 ) ).getCell( cell ).getValue();
	}
}
