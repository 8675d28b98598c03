/*
 * Helpers over the WSDL4J model: one finds an extension element by its qualified type, the other
 * lists a message's part names. SOAPInvocationFactory uses both to check and build SOAP
 * invocations.
 */
package com.dornelix.ws.internal;

import java.util.Iterator;
import java.util.List;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.ElementExtensible;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

public class WSDLUtils
{
  /**
   * This is a linear scan that returns the first element whose type equals pType, or null when
   * none matches.
   */
  public static ExtensibilityElement findExtensibilityElement(
                              ElementExtensible pElement, QName pType)
  {
    for (Iterator i = pElement.getExtensibilityElements().iterator();i.hasNext();)
    {
      ExtensibilityElement e = (ExtensibilityElement)i.next();
      if (e.getElementType().equals(pType))
        return e;
    }
    return null;
  }

  public static String[] getPartNames(Message pMessage)
  {
    // With null, all parts are returned in message order. That order fixes the order of the part
    // elements in the SOAP body.
    List parts = pMessage.getOrderedParts(null);
    String[] ret = new String[parts.size()];
    for (int i=0;i<ret.length;i++)
    {
      Part part = (Part)parts.get(i);
      ret[i] = part.getName();
    }
    return ret;
  }
}
