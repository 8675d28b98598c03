/*
 * Wraps a DOM element read from an XML stream and gives read-only access to its tag, attributes,
 * text and element children. parse builds the tree once and wraps its root. getChildren and
 * navigate wrap child elements on demand, so each call returns new wrapper objects over the same
 * DOM nodes.
 */
package com.dornelix.framework;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XML {
  private final Element element;
  
  /**
   * Comments are dropped and CDATA is merged into the text around it, so text reads as one run. A
   * parser setup failure becomes a RuntimeException and a parse error becomes an IOException.
   */
  public static XML parse( InputStream stream ) throws IOException{
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    dbFactory.setValidating( false );
    dbFactory.setIgnoringComments( true );
    dbFactory.setIgnoringElementContentWhitespace( true );
    dbFactory.setNamespaceAware( true );
    dbFactory.setCoalescing( true );
    
    DocumentBuilder dBuilder = null;
    try {
      dBuilder = dbFactory.newDocumentBuilder();
    }
    catch( ParserConfigurationException e ) {
      throw new RuntimeException( e );
    }
    // Every external entity or DTD reference resolves to an empty input, so no referenced file or
    // URL is read while parsing.
    dBuilder.setEntityResolver( new EntityResolver() {
      public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException {
        return new InputSource( new StringReader( "" ) );
      }
    } );
    try{
      return new XML( dBuilder.parse( stream ).getDocumentElement() );
    }catch(SAXException e){
      throw new IOException(e);
    }
  }
  
  private XML( Element node ) {
    element = node;
  }
  
  public String getTag(){
    return element.getNodeName();
  }
  
  /**
   * Under the DOM contract, a missing attribute yields an empty string rather than null.
   */
  public String getAttribute(String key)
  {
    return element.getAttribute( key );
  }
  
  public List<String> getAttributes(){
    NamedNodeMap map = element.getAttributes();
    List<String> attributes = Lists.newArrayList();
    for( int ct = 0; ct < map.getLength(); ct++ ) {
      attributes.add( map.item( ct ).getNodeName() );
    }
    return attributes;
  }
  
  public String getValue(){
    return element.getTextContent();
  }
  
  public String getTextContent(){
    return element.getTextContent();
  }
  
  /**
   * Only element nodes are kept; text, whitespace and other node types between them are skipped.
   */
  public List<XML> getChildren(){
    NodeList nodes = element.getChildNodes();
    List<XML> children = Lists.newArrayList();
    for( int ct = 0; ct < nodes.getLength(); ct++ ) {
      Node node = nodes.item( ct );
      if( node instanceof Element ) {
        children.add( new XML( (Element)node ) );
      }
    }
    return children;
  }
  
  public List<XML> getChildren(String tagName){
    return navigate(getTag(), tagName);
  }
  
  /**
   * The path begins with this element's own tag. For <a><b/><c><b/></c></a>, navigate("a","b")
   * returns only the direct b, and navigate("a","c","b") returns the nested one. A differing first
   * tag gives an empty list.
   */
  public List<XML> navigate(String... nodePath){
    return navigate( nodePath, 0, new ArrayList<XML>() );
  }
  
  private List<XML> navigate(String[] nodePath, int index, List<XML> collector){
    if(getTag().equals( nodePath[ index ] )){
      if(index == nodePath.length - 1){
        collector.add( this );
      }else{
        for(XML child : getChildren()){
          child.navigate( nodePath, index+1, collector );
        }
      }
    }
    return collector;
  }
}
