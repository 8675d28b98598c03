/*
 * Serves a small sales web service from an in-process HTTP server on a free local port, then
 * checks that the same WSDL operation can be read into matrices through both of its ports. The
 * WSDL declares one operation, getSales, with a SOAP document/literal binding and an HTTP GET
 * binding, and both endpoints answer with canned rows filtered by region. For each port the test
 * picks an invocation factory from the port and operation, sets up a SoapDataSource, and links
 * that source to a matrix data sink. It then processes the link and sums the numeric cells. setUp
 * must run first, because base holds the chosen port and is written into the WSDL's addresses.
 */
package com.sytalin.soap.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.soap.core.iapi.SoapDataSource;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.ws.api.IInvocationFactory;
import com.dornelix.ws.iapi.InvocationRegistry;
import com.dornelix.ws.internal.HTTPInvocationFactory;
import com.dornelix.ws.internal.SOAPInvocationFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J30: a web service described by a WSDL document, served on this machine, read through its SOAP
 * port and through its HTTP GET port into matrices.
 */
public class WebServiceJobTest extends AbstractSytalinCoreTestCase
{
	private static final String cNamespace = "urn:example:sales";
	/**
	 * Finds the region in either request form: "<region>East</region>" in a SOAP body matches on
	 * "region>" and captures East, and "region=West" in a GET query captures West.
	 */
	private static final Pattern cRegion = Pattern.compile( "region(?:>|=)(\\w+)" );

	private HttpServer server;
	private String base;

	@Override
	@Before
	public void setUp() throws Exception
	{
		super.setUp();
		// Port 0 lets the system pick a free port, so parallel or repeated runs do not collide,
		// and a backlog of 0 means the system default.
		server = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
		// Read after create, so base carries the port actually bound, which the WSDL addresses and
		// the test's URLs depend on.
		base = "http://localhost:" + server.getAddress().getPort();
		// The WSDL is built for each request, after base is set, so its soap:address and
		// http:address point at this server.
		server.createContext( "/sales.wsdl", exchange -> reply( exchange, "text/xml", wsdl() ) );
		server.createContext( "/soap", exchange -> {
			// The whole envelope is read as text so the region regex can find the region element
			// wherever it sits in the body.
			final String request = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			reply( exchange, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ rows( request ) + "</soap:Body></soap:Envelope>" );
		} );
		// The HTTP location "/getSales" is appended to the port address base + "/http", which
		// gives this context; region comes from the query string.
		server.createContext( "/http/getSales", exchange -> reply( exchange, "text/xml", rows( exchange.getRequestURI().getQuery() ) ) );
		server.start();
	}

	@Override
	@After
	public void tearDown() throws Exception
	{
		// Stopping with no delay frees the port at once, and the next setUp creates a fresh
		// server.
		server.stop( 0 );
		super.tearDown();
	}

	@Test
	public void readsSoapAndHttpServices() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		// A null context URI makes the reader fetch the WSDL from the absolute URL served above.
		final Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL( null, base + "/sales.wsdl" );
		// The first service is taken; the WSDL declares only SalesService.
		final Service service = (Service) definition.getServices().values().iterator().next();

		final QMatrix soap = read( doc, service, "SalesSoap", "East" );
		assertTrue( InvocationRegistry.instance().findFactory( "soap" ) instanceof SOAPInvocationFactory );
		// East has two canned rows, 10 and 2, so the SOAP matrix totals 12; a delta of 0 demands
		// an exact sum.
		assertEquals( 12, total( soap ), 0 );

		final QMatrix http = read( doc, service, "SalesHttpGet", "West" );
		assertTrue( InvocationRegistry.instance().findFactory( "http" ) instanceof HTTPInvocationFactory );
		// West has the single canned row 7.
		assertEquals( 7, total( http ), 0 );
	}

	/**
	 * Configures a web service source as the wizard does, for the port's operation, and links it
	 * into a new matrix.
	 */
	private QMatrix read( final QModelDocument doc, final Service service, final String portName, final String region ) throws Exception
	{
		final Port port = service.getPort( portName );
		// Index 0 is safe because each binding declares only getSales.
		final BindingOperation operation = (BindingOperation) port.getBinding().getBindingOperations().get( 0 );
		// The factory is chosen from the binding kind of the port; a null here means no registered
		// factory accepts that port.
		final IInvocationFactory factory = InvocationRegistry.instance().findFactory( port, operation );
		assertNotNull( portName, factory );

		final SoapDataSource source = (SoapDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "soap-data-source" ).create();
		source.setWsdlUrl( new URL( base + "/sales.wsdl" ) );
		source.setServiceNamespace( service.getQName().getNamespaceURI() );
		source.setServiceName( service.getQName().getLocalPart() );
		source.setPortName( port.getName() );
		source.setOperationName( operation.getName() );
		source.setInvocation( factory.createInvocation( port, operation ) );
		// "region" is the name of the WSDL message part, so it becomes a body element for SOAP and
		// a query parameter for GET, which is what rows() matches.
		source.setParameter( "region", region );
		source.addDisplayNodes( source.getMetaData() );
		// Each served row has two child elements, region and amount, and two columns are expected.
		assertEquals( 2, source.getColumnCount() );
		// Typing column 1 as Double lets the values land as numbers; total() counts only number
		// cells, so the region text adds nothing.
		source.setDataType( 1, DataType.Double );

		final QDataLink link = QDataLinkManager.cInstance.createDataLink( doc, source,
			TwoDimensionalDataSinkRegistry.instance().findFactory( "matrix-data-sink" ).createDataSink( doc.getModel() ) );
		// Processing the link moves the rows from the source into the matrix that the sink created
		// in doc's model.
		link.process( null, doc );
		return link.getSink().getTarget();
	}

	/**
	 * Sums every number cell in the matrix's full range; cells that are not numbers are skipped,
	 * so an empty matrix gives 0.
	 */
	private static double total( final QMatrix matrix )
	{
		// The cast assumes the matrix built by the sink implements QInternalMatrix.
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

	/**
	 * The sales rows of the region named in the request.
	 */
	private static String rows( final String request )
	{
		// A GET without a query gives a null request, which is treated as empty: no region matches
		// and the response element holds no rows.
		final Matcher matcher = cRegion.matcher( request == null ? "" : request );
		// Only the first match counts; an unmatched request yields "", which equals no sale.
		final String region = matcher.find() ? matcher.group( 1 ) : "";
		final StringBuilder rows = new StringBuilder( "<getSalesResponse xmlns=\"" + cNamespace + "\">" );
		// Fixed data: East 10 and 2, West 7.
		final String[][] sales = { { "East", "10" }, { "East", "2" }, { "West", "7" } };
		for( final String[] sale : sales )
			if( sale[0].equals( region ) )
				rows.append( "<row><region>" ).append( sale[0] ).append( "</region><amount>" ).append( sale[1] ).append( "</amount></row>" );
		return rows.append( "</getSalesResponse>" ).toString();
	}

	/**
	 * Both bindings share SalesPortType; the HTTP binding takes URL-encoded input and returns the
	 * "rows" part as XML, and the addresses use base, so this is only valid after setUp.
	 */
	private String wsdl()
	{
		return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
			+ " xmlns:http=\"http://schemas.xmlsoap.org/wsdl/http/\" xmlns:mime=\"http://schemas.xmlsoap.org/wsdl/mime/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + cNamespace + "\" targetNamespace=\"" + cNamespace + "\">"
			+ "<message name=\"getSalesRequest\"><part name=\"region\" type=\"xsd:string\"/></message>"
			+ "<message name=\"getSalesResponse\"><part name=\"rows\" type=\"xsd:anyType\"/></message>"
			+ "<portType name=\"SalesPortType\"><operation name=\"getSales\"><input message=\"tns:getSalesRequest\"/>"
			+ "<output message=\"tns:getSalesResponse\"/></operation></portType>"
			+ "<binding name=\"SalesSoapBinding\" type=\"tns:SalesPortType\">"
			+ "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"getSales\"><soap:operation soapAction=\"urn:getSales\"/>"
			+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<binding name=\"SalesHttpGetBinding\" type=\"tns:SalesPortType\"><http:binding verb=\"GET\"/>"
			+ "<operation name=\"getSales\"><http:operation location=\"/getSales\"/>"
			+ "<input><http:urlEncoded/></input><output><mime:mimeXml part=\"rows\"/></output></operation></binding>"
			+ "<service name=\"SalesService\">"
			+ "<port name=\"SalesSoap\" binding=\"tns:SalesSoapBinding\"><soap:address location=\"" + base + "/soap\"/></port>"
			+ "<port name=\"SalesHttpGet\" binding=\"tns:SalesHttpGetBinding\"><http:address location=\"" + base + "/http\"/></port>"
			+ "</service></definitions>";
	}

	/**
	 * Sends a 200 reply with the body as UTF-8; closing the exchange ends the response so the
	 * client's read completes.
	 */
	private static void reply( final HttpExchange exchange, final String type, final String body ) throws IOException
	{
		final byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().add( "Content-Type", type );
		// The length must be the byte count, not the char count, or multibyte text would be cut
		// off or leave the client waiting.
		exchange.sendResponseHeaders( 200, bytes.length );
		exchange.getResponseBody().write( bytes );
		exchange.close();
	}
}
