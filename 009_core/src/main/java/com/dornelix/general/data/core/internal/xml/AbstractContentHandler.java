package com.dornelix.general.data.core.internal.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An abstract content handler base class which removes those methods from 
 * implementation that clients aren't likely to implement
 */
public abstract class AbstractContentHandler implements ContentHandler {
	protected static final String cSoapEnvelopeNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
	protected static final String cSoapEncodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
	
    protected static final String sSchemaNamespace1999 = "http://www.w3.org/1999/XMLSchema";     
    protected static final String sSchemaNamespace2000 = "http://www.w3.org/2000/10/XMLSchema";     
    protected static final String sSchemaNamespace2001 = "http://www.w3.org/2001/XMLSchema";     
	
	//When characters come in, put them here and wait until we get an endElement
	//call to try to see what we can do
	protected StringBuffer characterBuffer;
	
	public AbstractContentHandler() {
	    super();
	    characterBuffer = new StringBuffer();
	}
	
	public void setDocumentLocator(Locator locator) {
	}
	public void startDocument() throws SAXException {
	}
	public void endDocument() throws SAXException {
	}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
	public void endPrefixMapping(String prefix) throws SAXException {
	}
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}
	public void processingInstruction(String target, String data) throws SAXException {
	}
	public void skippedEntity(String name) throws SAXException {
	}
	/**
	 * SAX may split one text node across several calls, so chunks are appended rather than
	 * replaced. Subclasses decide when to clear the buffer.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
        characterBuffer.append(ch, start, length);
	}
	protected boolean isSchemaUri(String uri) {
	    //Considered to be using an uri:w3 schema if:
	    // (a) it starts with http://www.w3.org
	    //		and
	    //(b1) it ends in /XMLSchema
	    //	or
	    //(b2) it ends in /XMLSchema-instance
	    
	    if ( uri.startsWith("http://www.w3.org/")) {
	        if (uri.endsWith("/XMLSchema") 
	                || uri.endsWith("/XMLSchema-instance")
	        ) {
	            return true;
	        }
	    }
	    
	    return false;
	}
	/**
	 * Only the namespace uri decides; localName is not consulted.
	 */
	protected boolean shouldIncludeAttribute(String uri, String localName) {
	    //Exclude attributes in schema, soapenv and soapenc namespaces
	    if ( isSchemaUri( uri )) {
	        return false;
	    } 
	    else if (cSoapEnvelopeNamespace.equals(uri)
	            || cSoapEncodingNamespace.equals(uri)
	    ) {
	        return false;
	    }
	    return true;
	}
	/**
	 * Final so subclasses see only local names; qName and prefixes are dropped. Other envelope
	 * elements such as Envelope or Header produce no call, but their children still do. The Body
	 * match ignores case.
	 */
	final public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
	    //Elements in schema namespaces are skipped. Of the SOAP envelope
	    //elements only the body is passed on, as "soap-response".
	    
	    if (!this.isSchemaUri( uri )) {
	        if (cSoapEnvelopeNamespace.equals(uri)) {
	            if(localName.toLowerCase().equals("body")) {
	                startElement("soap-response", atts );
	            }	            
	        }
	        else {
	            startElement(localName, atts);
	        }
	    }
	}
	/**
	 * Must filter exactly as startElement does, or subclass start and end calls stop pairing up.
	 */
	final public void endElement(String uri, String localName, String qName) throws SAXException {
	    if (!this.isSchemaUri( uri )) {
	        if (cSoapEnvelopeNamespace.equals(uri)) {
	            if(localName.toLowerCase().equals("body")) {
	                endElement("soap-response");
	            }	            
	        }
	        else {
	            endElement(localName);
	        }	        
	    }
	}
	protected abstract void startElement(String localName, Attributes atts) throws SAXException;
	protected abstract void endElement(String localName) throws SAXException;
}
