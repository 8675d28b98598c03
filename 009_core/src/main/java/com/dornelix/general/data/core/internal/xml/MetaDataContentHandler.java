/*
 * Builds or extends a tree of MetaDataElement nodes that mirrors the element structure of a parsed
 * XML document. The base class drops schema-namespace elements and SOAP envelope elements, passing
 * the SOAP body on as "soap-response", before these callbacks run. startElement pushes the current
 * node and descends to the same-named child, creating one if absent, while endElement stores text,
 * pops back and attaches the child to its parent.
 */
package com.dornelix.general.data.core.internal.xml;

import com.dornelix.general.data.core.iapi.xml.MetaDataElement;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Constructs a MetaData tree representing an XML document
 */
public class MetaDataContentHandler extends AbstractContentHandler {
    
    MetaDataElement rootElement;
    MetaDataElement currentMetaData;
    Stack<MetaDataElement> metaDataElements;
    int currentLevel;
    
    
    public MetaDataContentHandler( MetaDataElement root ) {
        super();
        this.rootElement = root;
        this.metaDataElements = new Stack<MetaDataElement>();
    }
    
    public MetaDataElement getRootElement() {
        return this.rootElement;
    }
 
    //--------------------------------
    //SAX2 interface
    //--------------------------------
    
    public void startDocument() throws SAXException {
        // Starting at -1 puts the outermost element at level 0 after the first increment.
        currentLevel = -1;
    }
    
    public void endDocument() throws SAXException {
        this.rootElement = currentMetaData;        
    }
   
    public void startElement(String localName, Attributes atts) throws SAXException {

        currentLevel++;        
        
        if (currentMetaData!=null) {
            metaDataElements.push(currentMetaData);
            currentMetaData = currentMetaData.getChildNode( localName );
        }
        else {
            // The first element reuses the given root rather than building a new node, so a tree
            // passed in is extended.
            currentMetaData = this.rootElement;
        }
        
        if (currentMetaData==null) {
            currentMetaData = new MetaDataElement( localName );        
        }
        
        // The visited flag is still set only if a sibling with the same name was already seen
        // under the current parent pass, so a repeated element marks the node as repeating.
        if ( currentMetaData.visited ) {
            currentMetaData.setRepeatsNodes(true);
        }
        
        currentMetaData.visited = true;                
        
        int end = atts.getLength();
        for (int ct = 0; ct < end; ct++) {
            if (this.shouldIncludeAttribute( atts.getURI(ct), atts.getLocalName(ct))) {
                currentMetaData.putAttribute( atts.getLocalName(ct), atts.getValue(ct), atts.getType(ct) );
            }
        }
    }
    
    public void endElement(String localName) throws SAXException {
         currentLevel--;
        
         //If the content of the node is an empty String, don't set it
         String value = characterBuffer.toString().trim();
         // Whitespace-only content leaves any earlier node value untouched.
         if (value.length()>0) {
             currentMetaData.setNodeValue(value);
         }
         characterBuffer.setLength(0);
         
         //Make sure we clear out the visited nodes. That way, the next time we
         //come back to this node level, we won't trip over ourselves
         currentMetaData.clearVisitedChildren();
         
         // The outermost element has no parent on the stack; it stays current and endDocument
         // makes it the root.
         if (!metaDataElements.isEmpty()) {
             MetaDataElement parent = metaDataElements.pop();
             parent.addChildNode( currentMetaData );
             currentMetaData = parent;
         }
    }
}
