/*
 * Four tests drive Swing classes, making and changing components on the event thread. The first
 * builds a two-table query in the query builder by simulated clicks, picks the foreign-key link in
 * the dialog that appears, and runs the SQL it hands on. The second renders and parses URL
 * templates and reads a URL from the configuration pane. The third checks a template with an
 * optional part against a cut-short URL, and the fourth checks that the ODBC data source picker
 * lists nothing. waitFor and find search the component trees of open windows.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.jdbc.core.iapi.DriverRegistry;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;
import com.dornelix.jdbc.ui.iapi.XURLSpecification;
import com.dornelix.jdbc.ui.internal.URLSpecification;
import com.dornelix.jdbc.ui.odbc.DataSourceField;
import com.dornelix.jdbc.ui.odbc.ODBC;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J29 in the windows: the visual query builder joins two tables of a database, the URL templates
 * fill a JDBC URL, and the ODBC picker has no data source off Windows.
 */
public class JdbcUiTest
{
	@Test
	@SuppressWarnings( { "rawtypes", "unchecked" } )
	public void queryBuilderJoinsTwoTables() throws Exception
	{
		// Without DB_CLOSE_DELAY, the in-memory database lasts only while a connection is open;
		// this one stays open until the end.
		final Connection connection = DriverManager.getConnection( "jdbc:h2:mem:shop" );
		try( Statement s = connection.createStatement() )
		{
			s.execute( "CREATE TABLE CUSTOMER( ID INT PRIMARY KEY, NAME VARCHAR(20) )" );
			s.execute( "CREATE TABLE ORDERS( ID INT PRIMARY KEY, CUSTOMER_ID INT REFERENCES CUSTOMER( ID ), AMOUNT INT )" );
			s.execute( "INSERT INTO CUSTOMER VALUES ( 1, 'Ann' ), ( 2, 'Bob' )" );
			s.execute( "INSERT INTO ORDERS VALUES ( 10, 2, 70 ), ( 11, 1, 30 )" );
		}
		final Database database = new Database( connection );
		final DatabaseColumn name = database.findTableNamed( null, "PUBLIC", "CUSTOMER" ).findChild( "NAME" );
		final DatabaseColumn amount = database.findTableNamed( null, "PUBLIC", "ORDERS" ).findChild( "AMOUNT" );
		// One-element arrays let the lambdas and the anonymous action pass values back to this
		// thread.
		final String[] sql = new String[1];
		final QueryBuilder[] builder = new QueryBuilder[1];
		SwingUtilities.invokeAndWait( () -> {
			// The builder hands its SQL to this action: setValue stores each statement in sql[0],
			// which the test later runs.
			builder[0] = new QueryBuilder( new AbstractValueAction<String>()
			{
				protected String getValue()
				{
					return sql[0];
				}

				protected void setValue( final String value )
				{
					sql[0] = value;
				}
			} );
			final JFrame frame = new JFrame( "Query" );
			frame.setContentPane( builder[0] );
			frame.pack();
			frame.setVisible( true );
			builder[0].setDatabase( database );
			// Double-clicks in the tree, on the Columns tab: a column of each table.
			builder[0].currentTab.columnClicked( name, true );
		} );
		// The second table is joined: of the links found to it (its foreign key, and columns of the
		// same name), the user picks the foreign key.
		SwingUtilities.invokeLater( () -> builder[0].currentTab.columnClicked( amount, true ) );
		// The second click was queued with invokeLater, which leaves this thread free to wait for
		// the list of links in a dialog window.
		final JList links = (JList) waitFor( c -> c instanceof JList && c.isShowing() && SwingUtilities.getWindowAncestor( c ) instanceof JDialog );
		SwingUtilities.invokeAndWait( () -> {
			for( int ct = 0; ct < links.getModel().getSize(); ct++ )
			{
				// Each entry is matched by the text its renderer shows; the one naming CUSTOMER_ID
				// is selected.
				final Component label = links.getCellRenderer().getListCellRendererComponent( links, links.getModel().getElementAt( ct ), ct, false, false );
				if( ( (JLabel) label ).getText().contains( "CUSTOMER_ID" ) )
					links.setSelectedIndex( ct );
			}
			( (AbstractButton) find( SwingUtilities.getWindowAncestor( links ), c -> c instanceof AbstractButton && "OK".equals( ( (AbstractButton) c ).getText() ) ) ).doClick();
		} );
		// Waits up to 100 times 100 ms, until the SQL handed over includes AMOUNT, the column of
		// the joined table.
		for( int ct = 0; ct < 100 && ( sql[0] == null || !sql[0].contains( "AMOUNT" ) ); ct++ )
			Thread.sleep( 100 );
		try( Statement s = connection.createStatement(); ResultSet r = s.executeQuery( sql[0] ) )
		{
			int sum = 0;
			while( r.next() )
				sum += r.getString( 1 ).equals( "Bob" ) ? r.getInt( 2 ) : 0;
			// Bob is customer 2, whose only order is 70; Ann's 30 is skipped, so the sum is 70.
			// The SQL is the failure message.
			assertEquals( sql[0], 70, sum );
		}
		SwingUtilities.invokeAndWait( () -> SwingUtilities.getWindowAncestor( builder[0] ).dispose() );
		connection.close();
	}

	@Test
	public void urlTemplatesFillAJdbcUrl() throws Exception
	{
		XURLSpecification postgres = null;
		for( final XURLSpecification spec : XURLSpecification.Util.getAllSpecifications() )
			if( spec.getName().equals( "PostgreSQL" ) )
				postgres = spec;
		final Properties properties = new Properties();
		properties.setProperty( "host", "db.example" );
		properties.setProperty( "database", "sales" );
		// No port is given, so the rendered URL has none.
		assertEquals( "jdbc:postgresql://db.example/sales", postgres.render( properties ) );
		// Parsing fills the port it finds into the same properties.
		assertTrue( postgres.parse( "jdbc:postgresql://db.example:5433/sales", properties ) );
		assertEquals( "5433", properties.getProperty( "port" ) );

		// In the pane: the H2 driver offers its server template first, with host and port filled in.
		final URLConfigurationPane[] pane = new URLConfigurationPane[1];
		SwingUtilities.invokeAndWait( () -> {
			pane[0] = new URLConfigurationPane();
			pane[0].setDriver( DriverRegistry.instance().getDriver( "jdbc:h2:mem:any" ) );
			assertNull( pane[0].getValue() );
			final JLabel label = (JLabel) find( pane[0], c -> c instanceof JLabel && "Database:".equals( ( (JLabel) c ).getText() ) );
			// The text field is taken as the component right after the label in their container.
			final Container fields = label.getParent();
			( (JTextField) fields.getComponent( fields.getComponentZOrder( label ) + 1 ) ).setText( "sales" );
		} );
		// The field hands on what is typed once the keystroke's event is done.
		final String[] url = new String[1];
		// Read in a later task on the event thread, queued after the one that typed the text.
		SwingUtilities.invokeAndWait( () -> url[0] = pane[0].getValue() );
		// This is the server template, with tcp, localhost and port 9092 filled in, plus the typed
		// database.
		assertEquals( "jdbc:h2:tcp://localhost:9092/sales", url[0] );
	}

	@Test
	public void urlTemplateKeepsTheTextBeforeAnOptionalSection()
	{
		// An instance initializer sets the template; "jdbc:x:h" lacks the "/db" before the
		// optional section, so it must not match.
		final URLSpecification spec = new URLSpecification() { { template = "jdbc:x:<host>/db[:<port>]"; } };
		assertFalse( spec.matches( "jdbc:x:h" ) );
	}

	@Test
	public void odbcPickerReportsNoDataSourceHere() throws Exception
	{
		assertEquals( 0, ODBC.getAllDSNs().length );
		XURLSpecification odbc = null;
		for( final XURLSpecification spec : XURLSpecification.Util.getAllSpecifications() )
			if( spec.getTemplate().equals( "jdbc:odbc:<dsn>" ) )
				odbc = spec;
		assertSame( DataSourceField.class, odbc.getParameters()[0].getEditorClass() );
		// Starts at -1, so a count that was never read fails the check.
		final int[] count = { -1 };
		SwingUtilities.invokeAndWait( () -> {
			final DataSourceField field = new DataSourceField();
			field.update();
			// After update, the combo box inside the field is counted.
			count[0] = ( (ComboBox<?>) find( field, c -> c instanceof ComboBox ) ).getItemCount();
		} );
		assertEquals( 0, count[0] );
	}

	/**
	 * Waits, 10 s at most, for a component of a showing window that matches.
	 */
	static Component waitFor( final Predicate<Component> test ) throws Exception
	{
		final Component[] found = new Component[1];
		// Each round sleeps first, then searches every showing window on the event thread; the
		// loop stops at the first match or after 100 rounds, and null means nothing matched.
		for( int ct = 0; ct < 100 && found[0] == null; ct++ )
		{
			Thread.sleep( 100 );
			SwingUtilities.invokeAndWait( () -> {
				for( final Window window : Window.getWindows() )
					if( window.isShowing() && found[0] == null )
						found[0] = find( window, test );
			} );
		}
		return found[0];
	}

	/**
	 * Searches depth first, testing a component before its children; the first match wins, and
	 * null means none.
	 */
	static Component find( final Component c, final Predicate<Component> test )
	{
		if( test.test( c ) )
			return c;
		if( c instanceof Container )
			for( final Component child : ( (Container) c ).getComponents() )
			{
				final Component found = find( child, test );
				if( found != null )
					return found;
			}
		return null;
	}
}
