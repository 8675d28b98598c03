/*
 * Serves three WSDL variants and a SOAP endpoint from a local HTTP server on a free port, then
 * drives the data source wizard through its pages and checks the trees and tables it shows. Each
 * test first calls openOperations, which picks the web-service source and types the address. The
 * test then selects an operation, fills its parameters and ends by pressing the button whose text
 * is the Wizard4 message. The find helper polls the showing windows on the event thread, and both
 * click helpers build on it, so a missing component ends in a failure instead of a hang. setUp
 * makes a new server for each test and tearDown stops it.
 */
package com.sytalin.soap.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytalin.soap.core.iapi.SoapDataSourceFactory;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.data.ui.iapi.xml.XW2_MetaDataPane;
import com.dornelix.general.ui.iapi.widgets.DateTimeWidget;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.wizard.Messages;
import com.dornelix.general.ui.iapi.wizard.Wizard;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J30 in the windows: a WSDL address typed key by key into the web-service source's wizard stays
 * as typed, its operations are listed, the parameter table's headings sit over their columns and
 * the preview shows the rows the local SOAP service answers.
 */
public class WebServiceWizardTest
{
	/**
	 * Used both as the WSDL's targetNamespace and tns prefix and as the namespace of the SOAP
	 * answer's element, so the answer sits in the operation's own namespace.
	 */
	private static final String cNamespace = "urn:example:sales";

	/**
	 * A new server for each test: created in setUp, stopped in tearDown.
	 */
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
		server = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
		// The port is only known once the server is bound, so it is read back from getAddress.
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext( "/sales.wsdl", exchange -> reply( exchange, wsdl() ) );
		server.createContext( "/codes.wsdl", exchange -> reply( exchange, codesWsdl() ) );
		// Only the region part of the sales WSDL is xsd:string, so this turns just that parameter
		// into a date.
		server.createContext( "/dates.wsdl", exchange -> reply( exchange, wsdl().replace( "xsd:string", "xsd:date" ) ) );
		// Answers two rows (East 10, East 2) only when the request body holds >East<, the value
		// the test sets for region; any other request gets an empty getSalesResponse.
		server.createContext( "/soap", exchange -> {
			final boolean east = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ).contains( ">East<" );
			reply( exchange, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getSalesResponse xmlns=\""
				+ cNamespace + "\">" + ( east ? "<row><region>East</region><amount>10</amount></row><row><region>East</region><amount>2</amount></row>" : "" )
				+ "</getSalesResponse></soap:Body></soap:Envelope>" );
		} );
		// Must run before any test opens the wizard, or fetching the WSDL would find no server.
		server.start();
	}

	@After
	public void tearDown()
	{
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop( 0 );
	}

	@Test
	public void typedAddressPreviewsTheServiceRows() throws Exception
	{
		openOperations( base + "/sales.wsdl" );

		// Matched by its SW2_MethodSelection ancestor, because the wizard's other pages may also
		// hold trees.
		final JTree operations = find( c -> c instanceof JTree && SwingUtilities.getAncestorOfClass( SW2_MethodSelection.class, c ) != null );
		click( operations, "getSales", 1 );
		click( Messages.getString( "Wizard2" ) );

		// Column 2 must be the editable Value column and column 3 the Type column; xsd:string is
		// shown as plain string.
		final JTable parameters = find( c -> c instanceof JTable && SwingUtilities.getAncestorOfClass( SW3_Parameters.class, c ) != null );
		SwingUtilities.invokeAndWait( () -> {
			assertEquals( "Value", parameters.getColumnModel().getColumn( 2 ).getHeaderValue() );
			assertTrue( parameters.isCellEditable( 0, 2 ) );
			assertEquals( "Type", parameters.getColumnModel().getColumn( 3 ).getHeaderValue() );
			assertEquals( "string", parameters.getValueAt( 0, 3 ) );
			// Setting East here is what makes the server answer with rows in the preview.
			parameters.setValueAt( "East", 0, 2 );
		} );
		click( Messages.getString( "Wizard2" ) );

		final JTree response = find( c -> c instanceof JTree && SwingUtilities.getAncestorOfClass( XW2_MetaDataPane.class, c ) != null );
		// A count of 2 sends a double click on the region row and then on the amount row.
		click( response, "region", 2 );
		click( response, "amount", 2 );
		click( Messages.getString( "Wizard2" ) );

		// Found by the name of the table's third ancestor, DataLinkPreviewPane.
		final JTable preview = find( c -> c instanceof JTable && "DataLinkPreviewPane".equals( c.getParent().getParent().getParent().getName() ) );
		// The preview fills later, so this waits up to 100 × 100 ms = 10 s for two rows.
		for( int ct = 0; ct < 100 && preview.getRowCount() < 2; ct++ )
			Thread.sleep( 100 );
		SwingUtilities.invokeAndWait( () -> {
			assertEquals( 2, preview.getRowCount() );
			assertEquals( "region", preview.getColumnModel().getColumn( 0 ).getHeaderValue() );
			// Row 1 is the second row of the answer, East with amount 2; the amount is read as a
			// Number, so the preview holds it as a number and not as text.
			assertEquals( "East", String.valueOf( preview.getValueAt( 1, 0 ) ) );
			assertEquals( 2, ( (Number) preview.getValueAt( 1, 1 ) ).intValue() );
		} );
		click( Messages.getString( "Wizard4" ) );
	}

	/**
	 * J30: a parameter typed by the WSDL's inline schema shows that type.
	 */
	@Test
	public void parameterShowsItsInlineSchemaType() throws Exception
	{
		openOperations( base + "/codes.wsdl" );
		final JTree operations = find( c -> c instanceof JTree && SwingUtilities.getAncestorOfClass( SW2_MethodSelection.class, c ) != null );
		click( operations, "getCode", 1 );
		click( Messages.getString( "Wizard2" ) );
		final JTable parameters = find( c -> c instanceof JTable && SwingUtilities.getAncestorOfClass( SW3_Parameters.class, c ) != null );
		// A one-element array carries the value out of the lambda, which cannot assign a local
		// variable.
		final Object[] type = new Object[1];
		SwingUtilities.invokeAndWait( () -> type[0] = parameters.getValueAt( 0, 3 ) );
		// Pressed before the assertion, so the wizard is left even when the type is wrong.
		click( Messages.getString( "Wizard4" ) );
		assertEquals( "Code", type[0] );
	}

	/**
	 * J30: a date parameter set in its date editor opens that editor again on the same date.
	 */
	@Test
	public void dateParameterEditsAgain() throws Exception
	{
		openOperations( base + "/dates.wsdl" );
		final JTree operations = find( c -> c instanceof JTree && SwingUtilities.getAncestorOfClass( SW2_MethodSelection.class, c ) != null );
		click( operations, "getSales", 1 );
		click( Messages.getString( "Wizard2" ) );
		final JTable parameters = find( c -> c instanceof JTable && SwingUtilities.getAncestorOfClass( SW3_Parameters.class, c ) != null );
		// sFormat both parses this date and formats the value read back, so the final check
		// compares text in one pattern.
		final Date date = SW3_Parameters.sFormat.parse( "2024-03-05" );
		final Object[] shown = new Object[1];
		// The finally block presses Wizard4 even when an assertion on the event thread fails.
		try
		{
			SwingUtilities.invokeAndWait( () -> {
				assertEquals( "date", parameters.getValueAt( 0, 3 ) );
				parameters.editCellAt( 0, 2 );
				( (DateTimeWidget) parameters.getEditorComponent() ).setDateValue( date );
				// stopCellEditing stores the editor's date in the table, so the second editCellAt
				// opens a new edit from the stored value.
				parameters.getCellEditor().stopCellEditing();
				parameters.editCellAt( 0, 2 );
				shown[0] = ( (DateTimeWidget) parameters.getEditorComponent() ).getDateValue();
				// Cancelling leaves the stored value as it is after the date has been read.
				parameters.getCellEditor().cancelCellEditing();
			} );
		}
		finally
		{
			click( Messages.getString( "Wizard4" ) );
		}
		assertEquals( "2024-03-05", SW3_Parameters.sFormat.format( shown[0] ) );
	}

	/**
	 * Opens the data source wizard on the web-service source, types the WSDL address key by key
	 * and goes on to the operations.
	 */
	private static void openOperations( final String address ) throws Exception
	{
		// The name under which the SOAP factory is registered; with several matches the last one
		// wins.
		String name = null;
		for( final Object factory : TwoDimensionalDataSourceRegistry.instance().getAllEntries() )
			if( factory instanceof SoapDataSourceFactory )
				name = ( (ITwoDimensionalDataSourceFactory<?>) factory ).getName();
		// invokeLater, not invokeAndWait, so this thread does not wait for run to return and can
		// go on to look for the wizard's components.
		SwingUtilities.invokeLater( () -> {
			final Wizard wizard = new Wizard( "Data Source" );
			wizard.setInitialWizlet( new DataSourceWizlet( wizard ) );
			wizard.run( null );
		} );
		// An effectively final copy that the lambda below can capture.
		final String webService = name;
		final SingleListWidget<String> sources = find( c -> "DataSourceList".equals( c.getName() ) );
		SwingUtilities.invokeAndWait( () -> sources.setSelectedValue( webService, true ) );
		click( Messages.getString( "Wizard2" ) );

		// each key is typed as the keyboard does; the field applies it before the next one
		final TextField<?> field = find( c -> c instanceof TextField && SwingUtilities.getAncestorOfClass( SW1_URL.class, c ) != null );
		for( final char key : address.toCharArray() )
			SwingUtilities.invokeAndWait( () -> field.dispatchEvent(
				new KeyEvent( field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key ) ) );
		// Checks that no key was lost, doubled or reordered on the way into the field.
		SwingUtilities.invokeAndWait( () -> assertEquals( address, field.getText() ) );
		click( Messages.getString( "Wizard2" ) );
	}

	/**
	 * Clicks the row of the tree that shows the text, count times at once, as the mouse does (the
	 * tree's rows are expanded first).
	 */
	private static void click( final JTree tree, final String text, final int count ) throws Exception
	{
		// The tree may fill later, so it is searched up to 100 times, 100 ms apart.
		for( int ct = 0; ct < 100; ct++ )
		{
			final boolean[] clicked = new boolean[1];
			SwingUtilities.invokeAndWait( () -> {
				// expandRow makes getRowCount grow, and the loop reads it again on each pass, so
				// rows shown by an expansion are expanded too.
				for( int row = 0; row < tree.getRowCount(); row++ )
					tree.expandRow( row );
				// The !clicked[0] test stops at the first row whose text matches.
				for( int row = 0; row < tree.getRowCount() && !clicked[0]; row++ )
					if( text.equals( tree.convertValueToText( tree.getPathForRow( row ).getLastPathComponent(), false, false, false, row, false ) ) )
					{
						// x + 2 and the vertical middle put the click just inside the row's
						// bounds.
						final Rectangle bounds = tree.getRowBounds( row );
						// The row is selected directly as well as clicked; the event carries count
						// as its click count.
						tree.setSelectionRow( row );
						tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							bounds.x + 2, bounds.y + bounds.height / 2, count, false, MouseEvent.BUTTON1 ) );
						clicked[0] = true;
					}
			} );
			if( clicked[0] )
				return;
			Thread.sleep( 100 );
		}
		// Reached only after all 100 searches found no such row.
		fail( "No row " + text );
	}

	/**
	 * Presses the showing, enabled button with this text once it is there.
	 */
	private static void click( final String text ) throws Exception
	{
		// find already requires the button to be showing; the enabled test also waits until it can
		// be pressed.
		final AbstractButton button = find( c -> c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) && c.isEnabled() );
		SwingUtilities.invokeAndWait( button::doClick );
	}

	/**
	 * Waits, 30 s at most, for a showing component that matches.
	 */
	@SuppressWarnings( "unchecked" )
	private static <T extends Component> T find( final Predicate<Component> test ) throws Exception
	{
		// 300 tries, 100 ms apart, give the 30 s limit.
		for( int ct = 0; ct < 300; ct++ )
		{
			final Component[] found = new Component[1];
			// The component tree is searched on the event thread while it is not changing.
			SwingUtilities.invokeAndWait( () -> {
				// Windows are searched in the order getWindows gives them; the first match found
				// is kept.
				for( final Window window : Window.getWindows() )
					if( window.isShowing() && found[0] == null )
						found[0] = search( window, test );
			} );
			if( found[0] != null )
				return (T) found[0];
			Thread.sleep( 100 );
		}
		fail( "Nothing showing matches" );
		// fail throws an AssertionError, so this line is never reached; the method still has to
		// end with a return.
		return null;
	}

	/**
	 * Depth-first, checking a parent before its children in component order. The children of a
	 * hidden component are visited too, but they cannot be showing, so they never match.
	 */
	private static Component search( final Component c, final Predicate<Component> test )
	{
		if( c.isShowing() && test.test( c ) )
			return c;
		if( c instanceof Container )
			for( final Component child : ( (Container) c ).getComponents() )
			{
				final Component found = search( child, test );
				if( found != null )
					return found;
			}
		return null;
	}

	/**
	 * An instance method because it reads base. It describes one document/literal operation,
	 * getSales, which takes a string region.
	 */
	private String wsdl()
	{
		return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + cNamespace + "\" targetNamespace=\"" + cNamespace + "\">"
			+ "<message name=\"getSalesRequest\"><part name=\"region\" type=\"xsd:string\"/></message>"
			+ "<message name=\"getSalesResponse\"><part name=\"rows\" type=\"xsd:anyType\"/></message>"
			+ "<portType name=\"SalesPortType\"><operation name=\"getSales\"><input message=\"tns:getSalesRequest\"/>"
			+ "<output message=\"tns:getSalesResponse\"/></operation></portType>"
			+ "<binding name=\"SalesSoapBinding\" type=\"tns:SalesPortType\">"
			+ "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"getSales\"><soap:operation soapAction=\"urn:getSales\"/>"
			+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"SalesService\">"
			+ "<port name=\"SalesSoap\" binding=\"tns:SalesSoapBinding\"><soap:address location=\"" + base + "/soap\"/></port>"
			+ "</service></definitions>";
	}

	/** The sales WSDL with an inline schema type, Code, and a second operation, getCode, that takes one. */
	private String codesWsdl()
	{
		// Three replacements, each on a text that occurs once in wsdl(): they add the Code type
		// and getCodeRequest before getSalesRequest, then add getCode to the portType and to the
		// binding. getCode reuses getSalesResponse as its output.
		return wsdl().replace( "<message name=\"getSalesRequest\">", "<types><xsd:schema targetNamespace=\"" + cNamespace
			+ "\"><xsd:simpleType name=\"Code\"><xsd:restriction base=\"xsd:string\"/></xsd:simpleType></xsd:schema></types>"
			+ "<message name=\"getCodeRequest\"><part name=\"code\" type=\"tns:Code\"/></message><message name=\"getSalesRequest\">" )
			.replace( "</operation></portType>", "</operation><operation name=\"getCode\"><input message=\"tns:getCodeRequest\"/>"
				+ "<output message=\"tns:getSalesResponse\"/></operation></portType>" )
			.replace( "</operation></binding>", "</operation><operation name=\"getCode\"><soap:operation soapAction=\"urn:getCode\"/>"
				+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>" );
	}

	private static void reply( final HttpExchange exchange, final String body ) throws IOException
	{
		final byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().add( "Content-Type", "text/xml" );
		// The length is known before sending, so it is passed here and the body is sent with that
		// exact length.
		exchange.sendResponseHeaders( 200, bytes.length );
		exchange.getResponseBody().write( bytes );
		// Closing ends the exchange; without it the client would keep waiting for the answer.
		exchange.close();
	}
}
