/*
 * Writes objects to XML with XMLFileWriter and reads them back with XMLFileReader, checking that
 * values, children, shared references and maps survive. Node declares its tags and maps each one
 * to a field by identity. Reading calls setXMLTagValue per tag, then didReadXML. Further tests
 * cover unknown elements, a deprecated tag, class names mapped by a loader, property stores with
 * unregistered types, styled text and a class saved through reflection.
 */
package com.dornelix.general.core.iapi.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.property.IHasBackgroundImage.ImageType;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;
import com.dornelix.general.core.iapi.xml.text.XMLDocumentTag;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class XMLRoundTripTest
{
	public enum Kind
	{
		Plain, Special
	}

	/** An XMLable with a value of each common kind, children, a shared reference and an old tag. */
	public static class Node extends AbstractXMLable implements IXMLReadNotify, IHasDeprecatedTags
	{
		/**
		 * Both accessors compare tags by identity, so each tag must be this one shared static
		 * instance.
		 */
		static final XMLTag cName = new XMLStringTag( "name" );
		static final XMLTag cCount = new XMLIntegerTag( "count" );
		static final XMLTag cVisible = new XMLBooleanTag( "visible", true );
		static final XMLTag cKind = new XMLEnumTag( "kind", Kind.class );
		/**
		 * The test expects a friend that is also held in children to read back as that same
		 * instance, not a copy.
		 */
		static final XMLTag cChildren = XMLObjectArrayTag.createObjectArrayTag( "children", Node.class, "child", true );
		static final XMLTag cFriend = XMLObjectTag.createGlobalObjectTag( "friend", Node.class );
		static final XMLTag cNotes = XMLTagFactory.createMapTag( "notes", XMLTagFactory.createStringTag( "key" ), null, HashMap.class );
		/**
		 * The title tag is not listed in getXMLTags, so reading reaches it only through
		 * findDeprecatedTag.
		 */
		static final XMLTag cOldName = new XMLStringTag( "title" ).deprecate();

		String name;
		int count;
		boolean visible = true;
		Kind kind = Kind.Plain;
		List<Node> children = new ArrayList<Node>();
		Node friend;
		Map<String,Object> notes = new HashMap<String,Object>();
		boolean read;

		/**
		 * Adds to the list from the superclass, so its tags come first, then Node's in this order.
		 */
		public List<XMLTag> getXMLTags()
		{
			final List<XMLTag> tags = super.getXMLTags();
			tags.add( cName );
			tags.add( cCount );
			tags.add( cVisible );
			tags.add( cKind );
			tags.add( cChildren );
			tags.add( cFriend );
			tags.add( cNotes );
			return tags;
		}

		public Object getXMLTagValue( final XMLTag tag )
		{
			if( tag == cName )
				return name;
			if( tag == cCount )
				return count;
			if( tag == cVisible )
				return visible;
			if( tag == cKind )
				return kind;
			if( tag == cChildren )
				return children;
			if( tag == cFriend )
				return friend;
			if( tag == cNotes )
				return notes;
			// Any other tag goes to the superclass, which handles the tags it added.
			return super.getXMLTagValue( tag );
		}

		@SuppressWarnings( "unchecked" )
		public void setXMLTagValue( final XMLTag tag, final Object value )
		{
			// The casts expect each tag to deliver its own type: Integer for count, Boolean for
			// visible, Kind for kind.
			if( tag == cName )
				name = (String) value;
			else if( tag == cCount )
				count = (Integer) value;
			else if( tag == cVisible )
				visible = (Boolean) value;
			else if( tag == cKind )
				kind = (Kind) value;
			else if( tag == cChildren )
				children = (List<Node>) value;
			else if( tag == cFriend )
				friend = (Node) value;
			else if( tag == cNotes )
				notes = (Map<String,Object>) value;
			else
				super.setXMLTagValue( tag, value );
		}

		/**
		 * The test checks this flag on the root and on a child, so it must be called for each
		 * object read.
		 */
		public void didReadXML()
		{
			read = true;
		}

		public XMLTag findDeprecatedTag( final String tagName )
		{
			return cOldName.getName().equals( tagName ) ? cOldName : null;
		}

		/**
		 * Whatever the deprecated tag, its value is stored under name, so a title element sets
		 * name.
		 */
		public String resolveNameForTag( final XMLTag deprecatedTag, final Object value )
		{
			return cName.getName();
		}
	}

	private static final XMLTag cRoot = XMLObjectTag.createObjectTag( "node", Node.class );

	private static Node read( final String xml )
	{
		// Reads the whole string with cRoot as the root tag and casts the result.
		return (Node) XMLFileReader.readFile( cRoot, new StringReader( xml ) );
	}

	@Test
	public void objectWrittenAndReadBackEqual()
	{
		final Node root = new Node();
		// The name holds markup characters, quotes and a CR LF pair, all expected back unchanged.
		root.name = "a <b> & \"c\"\r\n";
		root.count = 7;
		root.visible = false;
		root.kind = Kind.Special;
		final Node child1 = new Node();
		child1.name = "one";
		final Node child2 = new Node();
		child2.name = "two";
		child2.friend = child1;
		root.children.add( child1 );
		root.children.add( child2 );
		root.notes.put( "n", 3 );
		root.notes.put( "s", "text" );

		final StringWriter out = new StringWriter();
		XMLFileWriter.writeFile( root, out, cRoot );
		final Node copy = read( out.toString() );

		assertEquals( root.name, copy.name );
		assertEquals( 7, copy.count );
		assertFalse( copy.visible );
		assertEquals( Kind.Special, copy.kind );
		assertEquals( 2, copy.children.size() );
		assertEquals( "two", copy.children.get( 1 ).name );
		assertSame( copy.children.get( 0 ), copy.children.get( 1 ).friend );
		// notes holds an Integer and a String, so equal maps mean each value kept its type.
		assertEquals( root.notes, copy.notes );
		assertTrue( copy.read && copy.children.get( 0 ).read );
	}

	@Test
	public void unknownElementsAreSkippedAndOldTagsResolved()
	{
		// The name inside bogus is skipped along with its parent element, so name comes only from
		// the old title tag.
		final Node node = read( "<node><bogus><name>x</name></bogus><title>old</title><count>2</count></node>" );
		assertEquals( "old", node.name );
		assertEquals( 2, node.count );
	}

	@Test
	public void legacyClassMappedTagReadsThroughItsMapping()
	{
		// The loader reads a properties resource and registers, for each key, a factory that makes
		// a Node, so an element named by a key reads as a Node.
		new AbstractOpaqueObjectLoader()
		{
			public void load()
			{
				loadXMLClassMapping( "com/dornelix/general/core/iapi/xml/classmapping.properties" );
			}

			protected void addMappings( final Properties properties )
			{
				for( final String tag : properties.stringPropertyNames() )
					registerFactory( tag, new GenericFactory<Node>( Node.class, tag ) );
			}
		}.load();
		final XMLTag opaque = XMLObjectTag.createOpaqueObjectTag( "thing" );
		final Object value = XMLFileReader.readFile( opaque, new StringReader( "<thing><com.example.OldNode><name>n</name></com.example.OldNode></thing>" ) );
		assertEquals( "n", ( (Node) value ).name );
		// An element whose name is not registered reads as null instead of failing.
		assertNull( XMLFileReader.readFile( opaque, new StringReader( "<thing><com.example.Unmapped/></thing>" ) ) );
	}

	/**
	 * Values of a property store (a model's perspectives, a default background image) whose types
	 * nothing registers are written as objects of their classes and read back as such.
	 */
	@Test
	public void unregisteredXMLablesInAPropertyStoreReadBackAsTheirClasses()
	{
		final Node node = new Node();
		node.name = "kept";
		// Nothing here registers a tag for List or BackgroundImageSource, yet the store must still
		// write and restore both values.
		final XAnonymousProperty<List> nodes = XAnonymousProperty.cFactory.get( "round-trip-nodes", List.class );
		final XAnonymousProperty<BackgroundImageSource> image = XAnonymousProperty.cFactory.get( "round-trip-image", BackgroundImageSource.class );
		final XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();
		// The same node twice must come back as one shared instance.
		store.set( nodes, List.of( node, node ) );
		store.set( image, new BackgroundImageSource( null, ImageType.Tiled ) );

		final XMLTag tag = XAnonymousPropertyStore.cFactory.createTag( "store" );
		final StringWriter out = new StringWriter();
		XMLFileWriter.writeFile( store, out, tag );
		final XAnonymousPropertyStore copy = (XAnonymousPropertyStore) XMLFileReader.readFile( tag, new StringReader( out.toString() ) );

		final List<?> list = copy.get( nodes );
		assertEquals( "kept", ( (Node) list.get( 0 ) ).name );
		assertSame( list.get( 0 ), list.get( 1 ) );
		assertEquals( ImageType.Tiled, copy.get( image ).getImageType() );
	}

	/** A styled text (a text shape's, a comment) opening with empty lines reads back with them. */
	@Test
	public void styledDocumentKeepsLeadingEmptyLines() throws Exception
	{
		final SubxStyledDocument document = new SubxStyledDocument();
		// Inserts with no attributes; the text opens with two empty lines.
		document.insertString( 0, "\n\nthird", null );
		final XMLTag tag = new XMLDocumentTag( "content" );
		final StringWriter out = new StringWriter();
		XMLFileWriter.writeFile( document, out, tag );
		final SubxStyledDocument copy = (SubxStyledDocument) XMLFileReader.readFile( tag, new StringReader( out.toString() ) );
		assertEquals( "\n\nthird", copy.getText( 0, copy.getLength() ) );
	}

	/** Fields saved by reflection; the set refers to objects the list holds. */
	public static class Library extends AbstractReflectionXMLable
	{
		private String title;
		private int version;
		private List<Library> items = new ArrayList<Library>();
		private java.util.Set<Library> marked = new java.util.HashSet<Library>();
		/**
		 * Transient fields are not saved, so after reading, cache keeps its initializer "kept out"
		 * rather than "changed".
		 */
		private transient String cache = "kept out";
	}

	@Test
	public void reflectionXMLableKeepsSharedReferences()
	{
		final Library library = new Library();
		library.title = "lib";
		library.version = 3;
		final Library item = new Library();
		item.title = "item";
		library.items.add( item );
		library.marked.add( item );
		library.cache = "changed";

		final StringWriter out = new StringWriter();
		// The string names the root element, and readFile is given the class to create.
		XMLFileWriter.writeFile( library, out, "library" );
		final Library copy = XMLFileReader.readFile( Library.class, new StringReader( out.toString() ) );

		assertEquals( "lib", copy.title );
		assertEquals( 3, copy.version );
		assertEquals( "item", copy.items.get( 0 ).title );
		assertSame( copy.items.get( 0 ), copy.marked.iterator().next() );
		assertEquals( "kept out", copy.cache );
	}
}
