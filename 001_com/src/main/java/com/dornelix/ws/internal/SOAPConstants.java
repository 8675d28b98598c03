/*
 * Shared constants for reading SOAP 1.1 WSDL bindings: the style and body-use values, the SOAP
 * encoding and HTTP transport URIs, and the qualified names of the binding's extension elements
 * (address, binding, operation, body, header, headerfault, fault).
 */
package com.dornelix.ws.internal;

import javax.xml.namespace.QName;

public interface SOAPConstants
{
  /**
   * SOAPInvocation compares its interned style and use strings to these constants with ==, which
   * works because compile-time string constants are interned.
   */
  public static final String cSoapRPCStyle = "rpc";
  public static final String cSoapDocumentStyle = "document";
  public static final String cSoapBodyUseLiteral = "literal";
  public static final String cSoapBodyUseEncoded = "encoded";
  public static final String cSoapEncodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
  public static final String cSoapHttpTransport = "http://schemas.xmlsoap.org/soap/http";
  public static final String cSoapBindingNamespace = "http://schemas.xmlsoap.org/wsdl/soap/";
  /**
   * All of these names share the WSDL SOAP binding namespace; they are the types that
   * WSDLUtils.findExtensibilityElement matches to pick an extension element.
   */
  public static final QName cSoapAddressElement = new QName(cSoapBindingNamespace, "address");
  public static final QName cSoapBindingElement = new QName(cSoapBindingNamespace, "binding");
  public static final QName cSoapOperationElement = new QName(cSoapBindingNamespace, "operation");
  public static final QName cSoapBodyElement = new QName(cSoapBindingNamespace, "body");
  public static final QName cSoapHeaderElement = new QName(cSoapBindingNamespace, "header");
  public static final QName cSoapHeaderFaultElement = new QName(cSoapBindingNamespace, "headerfault");
  public static final QName cSoapFaultElement = new QName(cSoapBindingNamespace, "fault");
}
