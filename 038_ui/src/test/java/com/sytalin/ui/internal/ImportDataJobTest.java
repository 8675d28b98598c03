package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.in;

import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.sytalin.datalink.ui.iapi.source.DataLinkSourceSelectionPane;
import com.sytalin.datalink.ui.iapi.source.jdbc.ConnectionPane;
import com.sytalin.ui.internal.general.ModelFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J31 Data > Import Data...: the wizard's first page lists the kinds of data source; the model's
 * JDBC source chosen in the list, Next shows its connection page.
 */
public class ImportDataJobTest extends AbstractProgramWindowTest
{
	@Test
	public void importDataListsTheSources() throws Exception
	{
		final ModelFrame frame = openNewModel();
		fire( frame, "DataLinkImport" );
		final DataLinkSourceSelectionPane pane = find( c -> c instanceof DataLinkSourceSelectionPane );
		final JList<?> sources = in( pane, c -> "DataSourceList".equals( c.getName() ) );
		final String jdbc = TwoDimensionalDataSourceRegistry.instance().findFactory( "model-jdbc-data-source" ).getName();
		final List<Object> offered = new ArrayList<Object>();
		await( () -> onEventThread( () -> {
			offered.clear();
			for( int i = 0; i < sources.getModel().getSize(); i++ )
				offered.add( sources.getModel().getElementAt( i ) );
			return offered.contains( jdbc );
		} ) );
		onEventThread( () -> {
			sources.setSelectedIndex( offered.indexOf( jdbc ) );
			return null;
		} );
		// the wizard's buttons are Back, Next, Finish and Cancel
		final AbstractButton next = all( in( SwingUtilities.getWindowAncestor( pane ), c -> "WizardButtons".equals( c.getName() ) ), AbstractButton.class ).get( 1 );
		await( () -> onEventThread( next::isEnabled ) );
		SwingUtilities.invokeLater( next::doClick );
		find( c -> c instanceof ConnectionPane );
	}
}
