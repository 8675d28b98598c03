/*
 * Defines the WSDL HTTP and MIME binding namespaces, the element QNames that the factory and
 * invocation look up, and the lowercase verb and URL-type strings they compare against.
 */
package com.dornelix.ws.internal;

import javax.xml.namespace.QName;

/**
 * Constants for the HTTP binding.
 */
public interface HTTPConstants
{
    String cHttpBindingNamespace = "http://schemas.xmlsoap.org/wsdl/http/";
    String cMimeBindingNamespace = "http://schemas.xmlsoap.org/wsdl/mime/";
    /**
     * The verb and URL-type values are string literals, so they are interned, which lets
     * HTTPInvocation compare its interned lowercase fields against them with ==.
     */
    String cHttpUrlTypeEncoded = "urlencoded";
    String cHttpUrlTypeReplacement = "urlreplacement";
    String cHttpVerbGet = "get";
    String cHttpVerbPost = "post";
    String cHttpMimeFormEncoded = "application/x-www-form-urlencoded";

    QName cHttpBindingElement = new QName(cHttpBindingNamespace, "binding");
    QName cHttpOperationElement = new QName(cHttpBindingNamespace, "operation");
    QName cHttpAddressElement = new QName(cHttpBindingNamespace, "address");
    QName cHttpUrlReplacementElement = new QName(cHttpBindingNamespace, "urlReplacement");
    QName cHttpUrlEncodedElement = new QName(cHttpBindingNamespace, "urlEncoded");
    QName cHttpMimeContentElement = new QName(cMimeBindingNamespace, "content");
}
