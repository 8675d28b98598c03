/*
 * Fills an in-memory H2 table, starts the copy tool on its own thread and drives its windows from
 * the test thread through Windows. It enters the source URL, ticks the table in the tree and
 * enters the target URL. It then presses Copy Data and checks the copied rows through a second
 * connection.
 */
package com.dornelix.general.data.ui;

import static org.junit.Assert.assertEquals;

import com.dornelix.framework.Launcher;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCUrlField;
import com.dornelix.general.ui.iapi.tristate.TriStateTreeNode;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J2: the table copy tool, started through the launcher by its id, copies a table from one
 * database to another.
 */
public class CopyApplicationTest
{
	@Test
	public void copyToolCopiesATable() throws Exception
	{
		// Kept open, so the two in-memory databases live for the test.
		final Connection from = DriverManager.getConnection( "jdbc:h2:mem:from" );
		final Connection to = DriverManager.getConnection( "jdbc:h2:mem:to" );
		try( Statement s = from.createStatement() )
		{
			s.execute( "CREATE TABLE PRICES( ITEM VARCHAR(10), PRICE DOUBLE )" );
			s.execute( "INSERT INTO PRICES VALUES ( 'tea', 2.5 ), ( 'milk', 1.25 )" );
		}
		// The tool runs on its own thread, so the test thread stays free to find and press its
		// windows. Its exceptions are only printed, so a failure shows up as a window that never
		// appears or as a failed assertion.
		final Thread copy = new Thread( () -> {
			try
			{
				Launcher.run( "com.dornelix.general.data.ui.Copy" );
			}
			catch( final Exception e )
			{
				e.printStackTrace();
			}
		} );
		copy.start();

		enterURL( "From URL:", "jdbc:h2:mem:from" );
		final JTree tables = Windows.find( c -> c instanceof JTree );
		// The tables of the source database, grouped by schema: check PRICES once it is listed.
		final boolean[] pressed = new boolean[1];
		// Polls up to 100 times at 100 ms, about 10 s, until PRICES has been pressed; the
		// one-element array lets the lambda set the flag.
		for( int ct = 0; ct < 100 && !pressed[0]; ct++ )
		{
			Thread.sleep( 100 );
			SwingUtilities.invokeAndWait( () -> {
				// Every row is expanded on each pass, so nodes that appear between passes are
				// reached too.
				for( int row = 0; row < tables.getRowCount(); row++ )
					tables.expandRow( row );
				for( int row = 0; row < tables.getRowCount() && !pressed[0]; row++ )
					if( "PRICES".equals( ( (TriStateTreeNode) tables.getPathForRow( row ).getLastPathComponent() ).getLabel() ) )
						pressed[0] = press( tables, tables.getRowBounds( row ) );
			} );
		}
		enterURL( "To URL:", "jdbc:h2:mem:to" );
		Windows.click( "Copy Data" );
		final JOptionPane done = Windows.find( c -> c instanceof JOptionPane );
		// The dialog's text is the sign that the copy finished.
		assertEquals( "Copy complete!", done.getMessage() );
		Windows.click( "OK" );
		// Waits at most 30 s for the tool thread to end before the target is read.
		copy.join( 30000 );
		try( Statement s = to.createStatement(); ResultSet r = s.executeQuery( "SELECT ITEM, PRICE FROM PRICES ORDER BY PRICE" ) )
		{
			// Ordered by price: milk (1.25) comes first and tea (2.5) second.
			r.next();
			assertEquals( "milk", r.getString( 1 ) );
			r.next();
			assertEquals( 2.5, r.getDouble( 2 ), 0 );
		}
		from.close();
		to.close();
	}

	/**
	 * Types the URL in the field after the label and logs in with an empty user name, as H2 wants.
	 */
	static void enterURL( final String label, final String url ) throws Exception
	{
		final JLabel before = Windows.find( c -> c instanceof JLabel && label.equals( ( (JLabel) c ).getText() ) );
		final Container panel = before.getParent();
		// The URL field is the component just after the label in the panel's z-order, and its
		// first child is the text field.
		final TextField<?> field = (TextField<?>) ( (JDBCUrlField) panel.getComponent( panel.getComponentZOrder( before ) + 1 ) ).getComponent( 0 );
		// invokeLater, not invokeAndWait, so the test thread is not held if firing the action
		// opens a modal dialog; that dialog is then searched for.
		SwingUtilities.invokeLater( () -> {
			field.setText( url );
			field.fireActionPerformed();
		} );
		final AuthInfoDialog login = Windows.find( c -> c instanceof AuthInfoDialog );
		SwingUtilities.invokeAndWait( login::performOKAction );
	}

	static boolean press( final JTree tree, final Rectangle row )
	{
		// A single press 4 pixels in from the row's left edge, at half its height, aimed at the
		// node's check box. It returns true so the caller can store it as its done flag.
		tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, row.x + 4, row.y + row.height / 2, 1, false ) );
		return true;
	}
}
