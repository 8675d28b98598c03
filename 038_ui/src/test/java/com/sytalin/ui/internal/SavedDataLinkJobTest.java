package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.dornelix.general.data.ui.iapi.DataSourcePreviewPane;
import com.dornelix.general.data.ui.iapi.text.TW1_FilePane;
import com.dornelix.general.data.ui.iapi.text.TW2_DelimiterPane;
import com.dornelix.general.data.ui.iapi.text.TW3_DataTypePane;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.iapi.DataLinkPreferences;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.core.internal.FileBasedSavedDataLinkManager;
import com.sytalin.datalink.core.internal.SavedDataLinkConfiguration;
import com.sytalin.datalink.ui.iapi.DataLinkSinkSelectionPane;
import com.sytalin.datalink.ui.iapi.source.DataLinkSourceSelectionPane;
import com.sytalin.datalink.ui.iapi.source.Messages;
import com.sytalin.datalink.ui.internal.sink.matrix.MatrixWizletPane;
import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J31 Data > Import Data, Use a saved data link, Add From Files...: a link saved in a file of its
 * own (by the manager of saved links) is copied into the empty folder of saved links, listed, and
 * fills a new matrix.
 */
public class SavedDataLinkJobTest extends AbstractProgramWindowTest
{
	@Test
	public void addsASavedLinkFromFiles() throws Exception
	{
		final File folder = DocumentsJobTest.folder();
		final File csv = new File( folder, "sales.csv" );
		Files.write( csv.toPath(), "region,amount\nEast,10\nWest,5\n".getBytes( StandardCharsets.UTF_8 ) );
		final ModelFrame frame = openNewModel();
		// a link from a text file into a matrix, written to a file of its own by the manager of saved links
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( csv );
		final QSavedDataLink.Mutable link = new SavedDataLinkConfiguration().mutableCopy();
		link.setName( "Sales" );
		link.setSource( text, frame.getModel() );
		link.setSink( TwoDimensionalDataSinkRegistry.instance().findFactory( "matrix-data-sink" ).createDataSink( frame.getModel() ) );
		final FileBasedSavedDataLinkManager writer = new FileBasedSavedDataLinkManager()
		{
			@Override
			protected File getConfigurationFolder()
			{
				return folder;
			}
		};
		assertTrue( writer.storeSavedDataLink( link, true ) );
		writer.dispose();
		// the folder of saved links, empty
		final File saved = new File( folder, "saved" );
		assertTrue( saved.mkdir() );
		final DataLinkPreferences preferences = new DataLinkPreferences();
		preferences.setSavedDataLinkFolder( saved );
		preferences.commit();

		// Data > Import Data, Add From Files..., the file chosen: copied into the folder and listed
		fire( frame, "DataLinkImport" );
		final DataLinkSourceSelectionPane pane = find( c -> c instanceof DataLinkSourceSelectionPane );
		press( pane, Messages.getString( "DataLinkSourceSelectionPane.FindMoreButton" ) );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		onEventThread( () -> {
			chooser.setSelectedFiles( new File[] { new File( folder, "sales.dlxml" ) } );
			chooser.approveSelection();
			return null;
		} );
		final JList<?> list = in( pane, c -> "SavedDataLinkList".equals( c.getName() ) );
		await( () -> onEventThread( () -> list.getModel().getSize() == 1 && "Sales".equals( list.getModel().getElementAt( 0 ) ) ) );
		assertTrue( new File( saved, "sales.dlxml" ).isFile() );

		// the saved link used
		final String use = Messages.getString( "DataLinkSourceSelectionPane.SelectSavedDataLinkLabel" );
		ImportDataJobTest.click( in( pane, c -> c instanceof AbstractButton && use.equals( ( (AbstractButton) c ).getText() ) ) );
		onEventThread( () -> {
			list.setSelectedIndex( 0 );
			return null;
		} );
		final List<AbstractButton> buttons = all( in( SwingUtilities.getWindowAncestor( pane ), c -> "WizardButtons".equals( c.getName() ) ), AbstractButton.class );
		// Next through the saved settings of the file and the matrix, then Finish: a new matrix
		for( final Class<?> page : new Class<?>[] { TW1_FilePane.class, TW2_DelimiterPane.class, TW3_DataTypePane.class, DataSourcePreviewPane.class,
			DataLinkSinkSelectionPane.class, MatrixWizletPane.class } )
		{
			ImportDataJobTest.click( buttons.get( 1 ) );
			find( page::isInstance );
		}
		final int before = frame.getModel().getMatrices().size();
		ImportDataJobTest.click( buttons.get( 2 ) );
		await( () -> onEventThread( () -> frame.getModel().getMatrices().size() > before ) );
		await( () -> onEventThread( () -> ImportDataJobTest.total( frame.getModel().getMatrices().get( before ) ) == 15 ) );
	}
}
