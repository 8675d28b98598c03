/*
 * Decides whether a WSDL port and binding operation describe an HTTP GET or POST call that
 * HTTPInvocation can make, and builds one from them. canCreateInvocation checks the binding,
 * address, operation and input elements in turn and returns false at the first unsupported one.
 * createInvocation repeats that check before reading the same elements, so it returns null for an
 * unsupported pair. The state-map overload rebuilds a saved invocation without any WSDL check.
 */
package com.dornelix.ws.internal;

import com.dornelix.ws.api.IInvocation;
import com.dornelix.ws.api.IInvocationFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.http.HTTPOperation;
import javax.wsdl.extensions.mime.MIMEContent;

/**
 * Produces invocation data from WSDL files for HTTP-based invocations.
 */
public class HTTPInvocationFactory implements IInvocationFactory, HTTPConstants
{
    /**
     * Constructor for HTTPInvocationFactory.
     */
    public HTTPInvocationFactory()
    {
        super();
    }

    public boolean canCreateInvocation(Port port, BindingOperation bindingOperation)
    {
        HTTPBinding httpBinding = (HTTPBinding)WSDLUtils.findExtensibilityElement(port.getBinding(), cHttpBindingElement);
        if (httpBinding == null)
        {
            return false;
        }

        // Interned for the == checks. Only GET and POST are accepted, in any case.
        // A binding without a verb defaults to POST, as in createInvocation.
        String verb = httpBinding.getVerb() == null ? cHttpVerbPost : httpBinding.getVerb().toLowerCase().intern();
        if (verb != cHttpVerbPost && verb != cHttpVerbGet)
        {
            return false;
        }

        // The port and the binding operation must each carry their own HTTP element;
        // createInvocation later reads the location URI from both without null checks, relying on
        // these tests.
        HTTPAddress httpAddress = (HTTPAddress)WSDLUtils.findExtensibilityElement(port, cHttpAddressElement);
        if (httpAddress == null)
        {
            return false;
        }
        if (WSDLUtils.findExtensibilityElement(bindingOperation, cHttpOperationElement) == null)
        {
            return false;
        }
        try
        {
            // A location that does not parse as a URL is refused, as is one whose protocol,
            // compared in any case, is anything but http or https, such as ftp.
            URL url = new URL(httpAddress.getLocationURI());
            String proto = url.getProtocol().toLowerCase();
            if (!proto.equals("http") && !proto.equals("https"))
            {
                return false;
            }
        }
        catch (MalformedURLException e)
        {
            return false;
        }

        // Determine URL type
        if (WSDLUtils.findExtensibilityElement(bindingOperation.getBindingInput(), cHttpUrlReplacementElement) != null)
        {
            if (verb != cHttpVerbGet)
            {
                // Replacement binding can only be used with GET
                return false;
            }
        }
        else if (WSDLUtils.findExtensibilityElement(bindingOperation.getBindingInput(), cHttpUrlEncodedElement) != null)
        {
            // URL-encoded input is supported.
        }
        else
        {
            // Without urlReplacement or urlEncoded, only a mime:content element of type
            // application/x-www-form-urlencoded is accepted; any other input type, or none,
            // refuses the pair.
            MIMEContent mimeContent = (MIMEContent)WSDLUtils.findExtensibilityElement(bindingOperation.getBindingInput(),
                                                                                      cHttpMimeContentElement);
            if (mimeContent == null || !cHttpMimeFormEncoded.equals(mimeContent.getType()))
            {
                // Unknown binding input
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an invocation that can be implemented for this port and binding
     * operation combination.
     */
    public IInvocation createInvocation(Port port, BindingOperation bindingOperation)
    {
        if (canCreateInvocation(port, bindingOperation))
        {
            // create the appropriate URL for the invocation.

            HTTPAddress httpAddress = (HTTPAddress)WSDLUtils.findExtensibilityElement(port, cHttpAddressElement);
            HTTPBinding httpBinding = (HTTPBinding)WSDLUtils.findExtensibilityElement(port.getBinding(), cHttpBindingElement);
            HTTPOperation httpOperation = (HTTPOperation)WSDLUtils.findExtensibilityElement(bindingOperation, cHttpOperationElement);

            String httpLocation = httpAddress.getLocationURI();
            // The verb is passed as written; the HTTPInvocation constructor lowercases and interns
            // it. A missing verb becomes post, as in canCreateInvocation.
            String httpVerb = httpBinding.getVerb();
            if (httpVerb == null)
            {
                httpVerb = cHttpVerbPost;
            }

            String httpOperationLocation = httpOperation.getLocationURI();

            String httpUrlType;
            // Tests run in the same order as in canCreateInvocation. The MIME form-encoded case
            // leaves the URL type null, which the invocation sends as body data for POST or
            // handles by substitution for GET.
            if (WSDLUtils.findExtensibilityElement(bindingOperation.getBindingInput(), cHttpUrlReplacementElement) != null)
            {
                httpUrlType = cHttpUrlTypeReplacement;
            }
            else if (WSDLUtils.findExtensibilityElement(bindingOperation.getBindingInput(), cHttpUrlEncodedElement) != null)
            {
                httpUrlType = cHttpUrlTypeEncoded;
            }
            else
            {
                httpUrlType = null;
            }

            // Part names come from the operation's input message, and they fix the order in which
            // url-encoded parts are written.
            return new HTTPInvocation(this,
                                      WSDLUtils.getPartNames(bindingOperation.getOperation().getInput().getMessage()),
                                      httpLocation,
                                      httpVerb,
                                      httpOperationLocation,
                                      httpUrlType);
        }
        else
        {
            return null;
        }
    }

    public void setRegisteredName(String name)
    {
        // Holds the name the registry assigns. SoapDataSource saves it so that readConfiguration
        // can look this factory up again through InvocationRegistry.findFactory.
        registeredName = name;
    }

    public String getRegisteredName()
    {
        return registeredName;
    }

    public IInvocation createInvocation(Map<String, Object> stateMap)
    {
        // Expects a map written by HTTPInvocation.getStateMap; no WSDL is consulted, so nothing is
        // checked here.
        return new HTTPInvocation(this, stateMap);
    }

    String registeredName;
}
