/*
 * Writes a two-row CSV to a temporary file and opens the data-source wizard on the event thread.
 * The test picks the text source by the name its factory reports, sets the file and steps through
 * the wizard's pages. It then waits for the preview table and checks its header and values before
 * closing the wizard.
 */
package com.dornelix.general.data.ui;

import static org.junit.Assert.assertEquals;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.wizard.Messages;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J28 in the windows: the data-source wizard reads a text file and previews its data.
 */
public class DataSourceWizardTest
{
	@Test
	public void wizardPreviewsATextSource() throws Exception
	{
		final File file = File.createTempFile( "sales", ".csv" );
		file.deleteOnExit();
		Files.write( file.toPath(), "Region,Units\nNorth,12\nSouth,30\n".getBytes( StandardCharsets.UTF_8 ) );
		String text = null;
		// The text factory's display name is looked up from the registry, since that name is what
		// the list shows; it stays null if no such factory is registered.
		for( final Object factory : TwoDimensionalDataSourceRegistry.instance().getAllEntries() )
			if( factory instanceof XText2DDataSourceFactory )
				text = ( (ITwoDimensionalDataSourceFactory<?>) factory ).getName();

		SwingUtilities.invokeLater( () -> {
			final Wizard wizard = new Wizard( "Data Source" );
			wizard.setInitialWizlet( new DataSourceWizlet( wizard ) );
			wizard.run( null );
		} );
		// A final copy, so the lambda below can capture it.
		final String name = text;
		final SingleListWidget<String> sources = Windows.find( c -> "DataSourceList".equals( c.getName() ) );
		SwingUtilities.invokeAndWait( () -> sources.setSelectedValue( name, true ) );
		Windows.click( Messages.getString( "Wizard2" ) );
		final FileNameField field = Windows.find( c -> c instanceof FileNameField );
		SwingUtilities.invokeAndWait( () -> field.setFile( file, true ) );
		// The file, the delimiters, the data types, then the preview.
		Windows.click( Messages.getString( "Wizard2" ) );
		Windows.click( Messages.getString( "Wizard2" ) );
		Windows.click( Messages.getString( "Wizard2" ) );
		// The preview table is the one whose third ancestor is named DataLinkPreviewPane.
		final JTable preview = Windows.find( c -> c instanceof JTable && "DataLinkPreviewPane".equals( c.getParent().getParent().getParent().getName() ) );
		// Waits up to about 10 s, at 100 ms steps, for both data rows; the header line becomes
		// column names, not a row.
		for( int ct = 0; ct < 100 && preview.getRowCount() < 2; ct++ )
			Thread.sleep( 100 );
		SwingUtilities.invokeAndWait( () -> {
			assertEquals( 2, preview.getRowCount() );
			assertEquals( "Region", preview.getColumnModel().getColumn( 0 ).getHeaderValue() );
			// Row 1 is the file's last line, "South,30".
			assertEquals( "South", String.valueOf( preview.getValueAt( 1, 0 ) ) );
			assertEquals( 30, ( (Number) preview.getValueAt( 1, 1 ) ).intValue() );
		} );
		Windows.click( Messages.getString( "Wizard4" ) );
	}
}
