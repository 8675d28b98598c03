package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.choose;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.data.ui.iapi.DataSourcePreviewPane;
import com.dornelix.general.ui.iapi.widgets.RichTextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;
import com.dornelix.jdbc.ui.internal.JDBCAddDriverDialog;
import com.dornelix.jdbc.ui.iapi.XURLSpecification;
import com.dornelix.jdbc.ui.iapi.sql.QueryBuilderSQLPane;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.ui.iapi.DrillDownPreviewDialog;
import com.sytalin.datalink.ui.iapi.Messages;
import com.sytalin.datalink.ui.iapi.DataLinkSinkSelectionPane;
import com.sytalin.datalink.ui.iapi.source.DataLinkSourceSelectionPane;
import com.sytalin.datalink.ui.iapi.source.jdbc.ConnectionPane;
import com.sytalin.datalink.ui.internal.sink.olap.OW1_GeneralOptions;
import com.sytalin.datalink.ui.internal.sink.olap.OW2_CategoryDefinition;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * J31 Data > Import Data...: the wizard's first page lists the kinds of data source; the model's
 * JDBC source chosen, its connection page connects to an H2 database through the driver the user
 * added, the query page takes the SQL, and a link fills a new multi-dimensional matrix, the regions
 * a category. The table changes, Update Data Link reads it again and the matrix follows; Drill
 * Down on the East cell shows the row behind it; Remove Data Link forgets the source.
 */
public class ImportDataJobTest extends AbstractProgramWindowTest
{
	@Test
	public void importDataListsTheSources() throws Exception
	{
		final String url = "jdbc:h2:mem:j31";
		try( Connection database = DriverManager.getConnection( url, "sa", "" ); Statement statement = database.createStatement() )
		{
			statement.execute( "CREATE TABLE SALES (REGION VARCHAR(10), AMOUNT DOUBLE)" );
			statement.execute( "INSERT INTO SALES VALUES ('East', 10), ('West', 5)" );
			final ModelFrame frame = openNewModel();
			// the driver added under Tools > Preferences > JDBC, its jar's path typed key by key
			fire( frame, "Preferences" );
			final JTree panes = find( c -> c instanceof JTree && child( (JTree) c, "JDBC" ) != null );
			onEventThread( () -> {
				panes.setSelectionPath( new TreePath( child( panes, "JDBC" ) ) );
				return null;
			} );
			final Window preferences = SwingUtilities.getWindowAncestor( panes );
			final String add = com.dornelix.jdbc.ui.internal.Messages.getString( "JDBCPreferencesPane1" );
			find( c -> c instanceof AbstractButton && add.equals( ( (AbstractButton) c ).getText() ) );
			press( preferences, add );
			final JDBCAddDriverDialog newDriver = find( c -> c instanceof JDBCAddDriverDialog );
			final List<JTextField> fields = all( newDriver, JTextField.class );
			type( fields.get( 0 ), "H2" );
			type( fields.get( 1 ), new File( org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath() );
			final JComboBox<?> driverClass = all( newDriver, JComboBox.class ).get( 0 );
			await( () -> onEventThread( () -> "org.h2.Driver".equals( driverClass.getSelectedItem() ) ) );
			press( newDriver, com.dornelix.jdbc.ui.internal.Messages.getString( "JDBCAddDriverDialog25" ) );
			await( () -> onEventThread( () -> !newDriver.isShowing() ) );
			press( preferences, com.dornelix.general.ui.iapi.preferences.Messages.getString( "PreferencesPanel0" ) );

			fire( frame, "DataLinkImport" );
			final DataLinkSourceSelectionPane pane = find( c -> c instanceof DataLinkSourceSelectionPane );
			pick( pane, TwoDimensionalDataSourceRegistry.instance().findFactory( "model-jdbc-data-source" ).getName() );
			// the wizard's buttons are Back, Next, Finish and Cancel
			final List<AbstractButton> buttons = all( in( SwingUtilities.getWindowAncestor( pane ), c -> "WizardButtons".equals( c.getName() ) ), AbstractButton.class );
			click( buttons.get( 1 ) );

			// the connection: the driver, the plain JDBC URL format and the URL
			final URLConfigurationPane connection = in( find( c -> c instanceof ConnectionPane ), c -> c instanceof URLConfigurationPane );
			final List<JComboBox> combos = all( connection, JComboBox.class );
			final XDriverInfo driver = onEventThread( () -> DriverRegistry.instance().getDriverByName( "org.h2.Driver" ) );
			choose( combos.get( 0 ), driver );
			final List<XURLSpecification> formats = new ArrayList<XURLSpecification>();
			await( () -> onEventThread( () -> {
				formats.clear();
				for( int i = 0; i < combos.get( 1 ).getItemCount(); i++ )
					if( "JDBC URL".equals( ( (XURLSpecification) combos.get( 1 ).getItemAt( i ) ).getName() ) )
						formats.add( (XURLSpecification) combos.get( 1 ).getItemAt( i ) );
				return !formats.isEmpty();
			} ) );
			choose( combos.get( 1 ), formats.get( 0 ) );
			final JTextField address = find( c -> c instanceof TextField && SwingUtilities.isDescendingFrom( c, connection ) );
			onEventThread( () -> {
				address.setText( url );
				return null;
			} );
			click( buttons.get( 1 ) );
			logIn();

			// the query, typed on the SQL tab
			final JTabbedPane tabs = find( c -> c instanceof JTabbedPane && below( c, d -> d instanceof QueryBuilderSQLPane ) != null );
			onEventThread( () -> {
				for( int i = 0; i < tabs.getTabCount(); i++ )
					if( below( tabs.getComponentAt( i ), d -> d instanceof QueryBuilderSQLPane ) != null )
						tabs.setSelectedIndex( i );
				return null;
			} );
			final QueryBuilderSQLPane sql = find( c -> c instanceof QueryBuilderSQLPane );
			click( in( sql, c -> c instanceof JCheckBox ) );
			final JTextComponent text = in( sql, c -> c instanceof RichTextArea );
			await( () -> onEventThread( text::isEditable ) );
			onEventThread( () -> {
				text.selectAll();
				text.replaceSelection( "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION" );
				return null;
			} );
			click( buttons.get( 1 ) );
			// the preview of the first rows
			find( c -> c instanceof DataSourcePreviewPane );
			click( buttons.get( 1 ) );

			// into a new multi-dimensional matrix, the regions a category and the amounts its data
			pick( find( c -> c instanceof DataLinkSinkSelectionPane ), TwoDimensionalDataSinkRegistry.instance().findFactory( "olap-data-sink" ).getName() );
			click( buttons.get( 1 ) );
			find( c -> c instanceof OW1_GeneralOptions );
			click( buttons.get( 1 ) );
			final JTable roles = in( find( c -> c instanceof OW2_CategoryDefinition ), c -> c instanceof JTable );
			// the table of the columns' roles shows its two rows
			await( () -> onEventThread( () -> roles.getRowCount() == 2 && roles.getVisibleRect().height >= 2 * roles.getRowHeight() ) );
			onEventThread( () -> {
				roles.setValueAt( ColumnDefinition.Type.Category, 0, 1 );
				return null;
			} );
			final int before = frame.getModel().getMatrices().size();
			click( buttons.get( 2 ) );
			await( () -> onEventThread( () -> frame.getModel().getMatrices().size() > before ) );
			final QMatrix sales = frame.getModel().getMatrices().get( before );
			// the link is set on the new matrix a moment after the matrix is made
			await( () -> onEventThread( () -> QDataLinkManager.cInstance.hasDataLink( sales ) ) );
			assertNotNull( sales.getCategoryNamed( "REGION" ) );
			await( () -> onEventThread( () -> total( sales ) == 15 ) );

			// the table changes and the link reads it again
			statement.execute( "INSERT INTO SALES VALUES ('North', 20)" );
			fire( frame, "DataLinkUpdate" );
			logIn();
			await( () -> onEventThread( () -> total( sales ) == 35 ) );

			// the rows behind the East cell
			final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && ( (MatrixGridComponent<?>) c ).getProjection().getMatrix() == sales );
			onEventThread( () -> {
				grid.selectCell( new RowColumn( 0, 0 ), false );
				return null;
			} );
			fire( frame, "DataLinkDrillDown" );
			logIn();
			final JTable rows = find( c -> "PreviewTable".equals( c.getName() ) && SwingUtilities.getAncestorOfClass( DrillDownPreviewDialog.class, c ) != null );
			await( () -> onEventThread( () -> rows.getRowCount() == 1 && "East".equals( String.valueOf( rows.getValueAt( 0, 0 ) ) ) ) );
			press( SwingUtilities.getAncestorOfClass( DrillDownPreviewDialog.class, rows ), Messages.getString( "DrillDownPreviewDialog_CloseButton" ) );

			fire( frame, "DataLinkDelete" );
			await( () -> onEventThread( () -> !QDataLinkManager.cInstance.hasDataLink( sales ) ) );
			assertEquals( 35, onEventThread( () -> total( sales ) ), 0 );
		}
	}

	/** Chooses the entry in the wizard page's list once the list offers it */
	private static void pick( final Component page, final String name ) throws Exception
	{
		final JList<?> list = in( page, c -> "DataSourceList".equals( c.getName() ) );
		final List<Object> offered = new ArrayList<Object>();
		await( () -> onEventThread( () -> {
			offered.clear();
			for( int i = 0; i < list.getModel().getSize(); i++ )
				offered.add( list.getModel().getElementAt( i ) );
			return offered.contains( name );
		} ) );
		onEventThread( () -> {
			list.setSelectedIndex( offered.indexOf( name ) );
			return null;
		} );
	}

	/** The node of the tree's top level with this name, or null */
	private static Object child( final JTree tree, final String name )
	{
		final Object root = tree.getModel().getRoot();
		for( int i = 0; i < tree.getModel().getChildCount( root ); i++ )
			if( name.equals( String.valueOf( tree.getModel().getChild( root, i ) ) ) )
				return tree.getModel().getChild( root, i );
		return null;
	}

	/** Types the text into the field key by key, each key's change handled before the next */
	private static void type( final JTextComponent field, final String text ) throws Exception
	{
		for( final char key : text.toCharArray() )
			onEventThread( () -> {
				field.replaceSelection( String.valueOf( key ) );
				return null;
			} );
	}

	/** Clicks the button once it is enabled */
	static void click( final AbstractButton button ) throws Exception
	{
		await( () -> onEventThread( button::isEnabled ) );
		SwingUtilities.invokeLater( button::doClick );
	}

	/** Logs in to the database as the user sa, with no password */
	private void logIn() throws Exception
	{
		final AuthInfoDialog login = find( c -> c instanceof AuthInfoDialog );
		final JTextField user = all( login, JTextField.class ).get( 0 );
		onEventThread( () -> {
			user.setText( "sa" );
			return null;
		} );
		press( login, ConstraintJobTest.OK );
	}

	static double total( final QMatrix matrix )
	{
		final QInternalMatrix internal = (QInternalMatrix) matrix;
		double total = 0;
		for( final XCoordinate location : internal.getFullRange() )
		{
			final QInternalCell cell = internal.getCell( location );
			if( cell.isNumber() )
				total += cell.getValue().getNumberValue();
		}
		return total;
	}
}
