package com.sytalin.ui.internal;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * J27 in the program's window: Format | Chart | Import Chart Templates... of a text file tells the
 * user that no chart templates can be read from it (rather than the program-error dialog).
 */
public class ChartTemplateImportJobTest extends AbstractStructureJobTest
{
	@Test
	public void importOfATextFileTellsItCannotBeRead() throws Exception
	{
		final File file = new File( DocumentsJobTest.folder(), "notes.txt" );
		Files.writeString( file.toPath(), "just some words\n" );
		openGrid();
		fire( frame, "ChartImportTemplates" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		final JOptionPane notice = find( c -> c instanceof JOptionPane && String.valueOf( ( (JOptionPane) c ).getMessage() ).contains( "can be read from notes.txt" ) );
		onEventThread( () -> {
			notice.setValue( JOptionPane.OK_OPTION );
			return null;
		} );
	}
}
