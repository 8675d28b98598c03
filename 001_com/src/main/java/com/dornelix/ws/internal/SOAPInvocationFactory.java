package com.dornelix.ws.internal;

import com.dornelix.ws.api.IInvocation;
import com.dornelix.ws.api.IInvocationFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;

/**
 * Builds invocations for ports with an http(s) SOAP address, a SOAP HTTP binding and a soap:body
 * on the input.
 */
public class SOAPInvocationFactory
  implements IInvocationFactory, SOAPConstants
{
  String registeredName;

  /**
   * Checks to see that the invocationType of bindingOperation on port is
   * supported by createInvocation.
   * @param pPort Port
   * @param pBindingOperation BindingOperation
   * @return boolean
   */
  @Override
  public boolean canCreateInvocation(Port pPort,
                                     BindingOperation pBindingOperation)
  {
    //find address for port
    SOAPAddress addr = (SOAPAddress)WSDLUtils.findExtensibilityElement(pPort, cSoapAddressElement);
    // Only http and https locations that also parse as a URL are accepted.
    if (addr != null &&
        (addr.getLocationURI().startsWith("http:") ||
         addr.getLocationURI().startsWith("https:")))
    {
      //make sure address can be converted to a URL (no spaces allowed)
      try
      {
        new URL(addr.getLocationURI());
      }
      catch (MalformedURLException ex)
      {
        return false;
      }

      //check binding
      SOAPBinding soapBinding =
        (SOAPBinding)WSDLUtils.findExtensibilityElement(pPort.getBinding(), cSoapBindingElement);
      if (soapBinding != null && soapBinding.getTransportURI().equals(cSoapHttpTransport))
      {
        //check body
        SOAPBody soapBody =
          (SOAPBody)WSDLUtils.findExtensibilityElement(pBindingOperation.getBindingInput(), cSoapBodyElement);

        if (soapBody == null)
          return false;

        // The invocation always sends every input part, so a body naming only some of them is
        // rejected; a missing or empty list means all parts.
        if (soapBody.getParts() != null && soapBody.getParts().size() > 0 &&
            soapBody.getParts().size() < pBindingOperation.getOperation().getInput().getMessage().getParts().size())
        {
          //Body contains a subset of the parts.  I can't handle this so bail
          return false;
        }

        //check to make sure encoding style is supported (a missing use means literal)
        if (soapBody.getUse() != null && !soapBody.getUse().equals(cSoapBodyUseLiteral))
        {
          // Encoded use needs the SOAP encoding style and a namespace for the operation wrapper.
          if (soapBody.getEncodingStyles() == null ||
              !soapBody.getEncodingStyles().contains(cSoapEncodingStyle) ||
              soapBody.getNamespaceURI() == null)
          {
            return false;
          }
        }

        //check for soapoperation element
        SOAPOperation soapOperation =
          (SOAPOperation)WSDLUtils.findExtensibilityElement(pBindingOperation, cSoapOperationElement);
        if (soapOperation == null)
          return false;

        //binding operation must have a name
        if (pBindingOperation.getName() == null)
          return false;

        //everything looks good
        return true;
      }
    }
    return false;
  }

  /**
   * Checks and creates an invocation with canCreateInvocation.
   * @param pPort Port
   * @param pBindingOperation BindingOperation
   * @return IInvocation
   */
  @Override
  public IInvocation createInvocation(Port pPort, BindingOperation pBindingOperation)
  {
    // Returns null whenever canCreateInvocation rejects the port and operation, so callers must
    // handle null.
    if (canCreateInvocation(pPort, pBindingOperation))
    {
      //get address
      SOAPAddress soapAddress =
        (SOAPAddress)WSDLUtils.findExtensibilityElement(pPort, cSoapAddressElement);
      SOAPBinding soapBinding =
        (SOAPBinding)WSDLUtils.findExtensibilityElement(pPort.getBinding(), cSoapBindingElement);
      SOAPBody soapBody =
        (SOAPBody)WSDLUtils.findExtensibilityElement(pBindingOperation.getBindingInput(), cSoapBodyElement);
      SOAPOperation soapOperation =
        (SOAPOperation)WSDLUtils.findExtensibilityElement(pBindingOperation, cSoapOperationElement);

      URL url;
      try
      {
        url = new URL(soapAddress.getLocationURI());
      }
      catch (MalformedURLException ex)
      {
        return null;
      }
      // Style falls back from operation to binding to document, and is passed on unchanged; the
      // invocation compares it with the lowercase constants by reference.
      String soapStyle = soapOperation.getStyle();
      if (soapStyle == null)
        soapStyle = soapBinding.getStyle();
      if (soapStyle == null)
        soapStyle = cSoapDocumentStyle;
      String soapAction = soapOperation.getSoapActionURI();
      String bodyNamespace = soapBody.getNamespaceURI();
      String bodyUse = soapBody.getUse();
      // A missing use means literal, matching the check in canCreateInvocation.
      if (bodyUse == null)
      {
        bodyUse = cSoapBodyUseLiteral;
      }
      String operation = pBindingOperation.getName();
      return new SOAPInvocation(
          this,
          WSDLUtils.getPartNames(pBindingOperation.getOperation().getInput().getMessage()),
      		url, soapStyle, soapAction, bodyNamespace, bodyUse, operation);
    }
    return null;
  }

  public void setRegisteredName(String pName)
  {
    registeredName = pName;
  }

  @Override
  public String getRegisteredName()
  {
    return registeredName;
  }

  /**
   * Expects a map produced by SOAPInvocation.getStateMap.
   */
  @Override
  public IInvocation createInvocation(Map<String,Object> pState)
  {
    return new SOAPInvocation(this, pState);
  }
}
