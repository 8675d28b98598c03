/*
 * Builds and sends a SOAP envelope over HTTP for one operation, using the address, style, action,
 * body namespace, use and operation name from the WSDL binding. It overrides
 * AbstractHTTPInvocation hooks that supply the target URL, the request body and the connection
 * headers. The settings can be saved to a map and restored from one, so an invocation can be
 * rebuilt without the WSDL. Style and use are kept interned so the body writer can compare them by
 * identity.
 */
package com.dornelix.ws.internal;

import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SOAPInvocation extends AbstractHTTPInvocation
{
  URL soapAddress;
  String soapStyle;
  String soapAction;
  String soapBodyNamespace;
  String soapBodyUse;
  String soapOperation;
  private static final String sAddressKey = "address";
  private static final String sStyleKey = "style";
  private static final String sActionKey = "action";
  private static final String sBodyNamespaceKey = "namespace";
  private static final String sBodyUseKey = "use";
  private static final String sOperationKey = "operation";

  /**
   * Rebuilds from saved state: every SOAP field starts null and is then filled in by setStateMap.
   */
  SOAPInvocation(SOAPInvocationFactory pFactory, Map<String,Object> pState)
  {
    this(pFactory, null, null, null, null, null, null, null);
    setStateMap(pState);
  }

  SOAPInvocation(SOAPInvocationFactory pFactory,
                 String[] pPartNames, URL pAddress, String pStyle,
                 String pAction, String pBodyNamespace,
                 String pBodyUse, String pOperation)
  {
    super(pFactory, pPartNames);
    soapAddress = pAddress;
    // Interning is needed because getInvocationContents tests style and use with ==; an equal but
    // non-interned "rpc" would be written as document style.
    if (pStyle != null) soapStyle = pStyle.intern();
    soapAction = pAction;
    soapBodyNamespace = pBodyNamespace;
    if (pBodyUse != null) soapBodyUse = pBodyUse.intern();
    soapOperation = pOperation;
  }

  @Override
  protected URL getInvocationUrl(Map<String,Object> pParameters)
  {
    return soapAddress;
  }

  /**
   * Lists are written recursively, so [1, [2, 3]] gives item 1 followed by an item that holds two
   * nested items, 2 and 3. Dates, Calendars and other scalars become text through
   * getSimpleContents.
   */
  public void writeItemContents(XMLWriter pWriter, Object pParam)
  {
    if (pParam instanceof Date)
      pWriter.tagContent(getSimpleContents(pParam));
    else if (pParam instanceof Calendar)
      pWriter.tagContent(getSimpleContents(pParam));
    else if (pParam instanceof List)
    {
      for (Iterator<?> i = ((List<?>) pParam).iterator();i.hasNext();)
      {
        pWriter.startTag("item");
        writeItemContents(pWriter, i.next());
        pWriter.endTag("item");
      }
    }
    else if (pParam instanceof Map)
    {
      throw new RuntimeException("Map not supported yet");
    }
    else
      pWriter.tagContent(getSimpleContents(pParam));
  }

  @Override
  protected String getInvocationContents(Map<String,Object> pParameters)
  {
    //construct xml
    StringWriter sw = new StringWriter();
    XMLWriter writer = new XMLWriter(new PrintWriter(sw));

    //write the envelope
    writer.startTag("SOAP-ENV:Envelope", "xmlns:SOAP-ENV",
                    "http://schemas.xmlsoap.org/soap/envelope/");

    //write an empty header
    writer.startTag("SOAP-ENV:Header", true);

    //write the body
    writer.startTag("SOAP-ENV:Body");
    // In rpc style the parts are wrapped in an element named after the operation, in the body
    // namespace under the prefix subx. In document style they sit directly under Body.
    if (soapStyle == SOAPConstants.cSoapRPCStyle)
    {
      String encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
      // Literal use swaps the encodingStyle attribute for the literal-XML URI; every other use
      // keeps the SOAP encoding URI.
      if (soapBodyUse == SOAPConstants.cSoapBodyUseLiteral)
        encodingStyle = "http://xml.apache.org/xml-soap/literalxml";
      writer.startTag("subx:" + soapOperation, "xmlns:subx", soapBodyNamespace,
                      "SOAP-ENV:encodingStyle", encodingStyle);
    }
    // One element is written per part, in partNames order. A missing or null parameter still
    // yields an empty element.
    for (int i=0;i<partNames.length;i++)
    {
      Object param = pParameters.get(partNames[i]);
      writer.startTag(partNames[i]);
      if (param != null)
        writeItemContents(writer, param);
      writer.endTag(partNames[i]);
    }
    if (soapStyle == SOAPConstants.cSoapRPCStyle)
      writer.endTag("subx:" + soapOperation);
    writer.endTag("SOAP-ENV:Body");
    writer.endTag("SOAP-ENV:Envelope");
    writer.close();
    return sw.toString();
  }

  @Override
  protected void setConnectionProperties(URLConnection pConnnection)
  {
    super.setConnectionProperties(pConnnection);
    // The SOAPAction header is sent only when the operation gives an action URI.
    if (soapAction != null)
    {
      pConnnection.setRequestProperty("SOAPAction", soapAction);
    }
    // Set after the superclass call, so this Content-Type replaces any value the superclass set.
    pConnnection.setRequestProperty("Content-Type", "text/xml");
  }

  @Override
  public Map<String,Object> getStateMap()
  {
    Map<String,Object> map = super.getStateMap();
    // The address is stored as a string and turned back into a URL by setStateMap.
    map.put(sAddressKey, soapAddress.toString());
    map.put(sStyleKey, soapStyle);
    map.put(sActionKey, soapAction);
    map.put(sBodyNamespaceKey, soapBodyNamespace);
    map.put(sBodyUseKey, soapBodyUse);
    map.put(sOperationKey, soapOperation);
    return map;
  }

  @Override
  public void setStateMap(Map<String,Object> pState)
  {
    super.setStateMap(pState);
    try
    {
      soapAddress = new URL((String) pState.get(sAddressKey));
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    // The values are lowercased and interned so that a saved "RPC" or "Literal" still matches the
    // constants by identity.
    soapStyle = ((String) pState.get(sStyleKey)).toLowerCase().intern();
    soapAction = (String) pState.get(sActionKey);
    soapBodyNamespace = (String) pState.get(sBodyNamespaceKey);
    soapBodyUse = ((String) pState.get(sBodyUseKey)).toLowerCase().intern();
    soapOperation = (String) pState.get(sOperationKey);
  }
}
