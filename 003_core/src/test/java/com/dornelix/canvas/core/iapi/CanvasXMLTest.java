/*
 * Checks that the canvas XML form round-trips. A canvas with an oval, a text box, a decorated line
 * and a two-shape group is written through the "canvas" object tag, read back and written again.
 * The two XML strings must match, and the copy's settings, object classes, names, bounds and
 * specific properties are compared. A second test reads an object whose element is named after its
 * implementation class, through an opaque tag.
 */
package com.dornelix.canvas.core.iapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.canvas.core.internal.line.CoordinatePoint;
import com.dornelix.framework.Framework;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J24: a canvas saved to XML and read back equal; an object written under its old element name
 * (the class mapping) is read too.
 */
public class CanvasXMLTest
{
	/**
	 * One tag maps the "canvas" element to Canvas, and it is used both to write and to read, so
	 * the two directions agree on the element name.
	 */
	private static final XMLTag cCanvasTag = XMLObjectTag.createObjectTag( "canvas", Canvas.class );

	@BeforeClass
	public static void start()
	{
		// Starting only when not started lets several test classes share one framework in the same
		// JVM.
		if( !Framework.instance().isStarted() )
			Framework.instance().start();
	}

	private static XShape shape( final String type, final double x, final double y )
	{
		final XShape shape = (XShape) CanvasObjectFactoryRegistry.instance().getFactory( "shape" ).create();
		shape.setShapeType( XShapeTypeRegistry.cInstance.getShapeType( type ) );
		// Every shape gets the same 80 by 40 size, so the bounds compared after reading are fully
		// determined.
		shape.setObjectSize( new SubxDimension( 80, 40 ) );
		shape.setLocation( new SubxPoint( x, y ) );
		return shape;
	}

	private static String write( final XInternalCanvas canvas )
	{
		final StringWriter out = new StringWriter();
		XMLFileWriter.writeFile( canvas, out, cCanvasTag );
		return out.toString();
	}

	@Test
	public void canvasWrittenAndReadBackEqual()
	{
		final XInternalCanvas canvas = XInternalCanvas.cFactory.create();
		canvas.activate();
		canvas.setGridSize( 20 );
		canvas.setZoom( 1.5 );
		canvas.setGapSnapOn( true );
		final XShape oval = shape( "Oval", 100, 80 );
		canvas.addCanvasObject( oval );
		oval.setText( "an oval" );
		final XShape text = (XShape) CanvasObjectFactoryRegistry.instance().getFactory( "textBox" ).create();
		canvas.addCanvasObject( text );
		text.setLocation( new SubxPoint( 300, 60 ) );
		text.setText( "a text box" );
		final XInternalLine line = (XInternalLine) XLine.cFactory.create( XLine.Type.STANDARD, new CoordinatePoint( new SubxPoint( 20, 200 ) ), new CoordinatePoint( new SubxPoint( 220, 260 ) ) );
		canvas.addCanvasObject( line );
		line.setLastPointDecoration( LinePointDecorationRegistry.instance().getFactory( "filledArrow" ).create() );
		// The Star and Diamond are added and then grouped; the group takes their place at the top
		// level, which is why the canvas holds 4 objects: oval, text box, line and group.
		final XShape a = shape( "Star", 400, 300 ), b = shape( "Diamond", 500, 300 );
		canvas.addCanvasObjects( Arrays.asList( a, b ) );
		canvas.createGroup( Arrays.asList( a, b ) );

		final String xml = write( canvas );
		final XInternalCanvas copy = (XInternalCanvas) XMLFileReader.readFile( cCanvasTag, new StringReader( xml ) );
		// Writing the copy and comparing strings catches any property lost or changed on reading,
		// since both come from the same writer.
		assertEquals( xml, write( copy ) );

		assertEquals( 4, copy.getCanvasObjects().size() );
		assertEquals( 20, copy.getGridSize() );
		assertEquals( 1.5, copy.getZoom(), 0 );
		assertTrue( copy.isGapSnapOn() );
		// The round trip keeps object order, so originals and copies are paired by index.
		for( int i = 0; i < 4; i++ )
		{
			final XCanvasObject original = canvas.getCanvasObjects().get( i ), read = copy.getCanvasObjects().get( i );
			assertEquals( original.getClass(), read.getClass() );
			assertEquals( original.getName(), read.getName() );
			assertEquals( original.getCanvasBounds(), read.getCanvasBounds() );
		}
		// The oval is found by its index in the original canvas, and the same index is used in the
		// copy.
		final XShape ovalCopy = (XShape) copy.getCanvasObjects().get( canvas.getCanvasObjects().indexOf( oval ) );
		assertEquals( "Oval", ovalCopy.getShapeType().getID() );
		// trim tolerates whitespace around the text that is read back.
		assertEquals( "an oval", ovalCopy.getText().trim() );
		final XInternalLine lineCopy = (XInternalLine) copy.getCanvasObjects().get( canvas.getCanvasObjects().indexOf( line ) );
		assertEquals( 2, lineCopy.getLinePoints().size() );
		// The decoration read back must resolve to the factory it was made from.
		assertEquals( "filledArrow", LinePointDecorationRegistry.instance().getFactory( lineCopy.getLastPointDecoration() ).getId() );
		for( final XCanvasObject object : copy.getCanvasObjects() )
			if( object instanceof XGroup )
				assertEquals( 2, ( (XGroup) object ).getCanvasObjects().size() );
	}

	@Test
	public void oldElementNamesAreRead()
	{
		// The opaque "object" tag accepts whatever object element it contains, so the element name
		// alone decides the class.
		final XMLTag opaque = XMLObjectTag.createOpaqueObjectTag( "object" );
		// The inner element is the fully qualified class name, which the class mapping resolves to
		// Shape; its name child is read as the object's name.
		final Object shape = XMLFileReader.readFile( opaque, new StringReader( "<object><com.dornelix.canvas.core.internal.Shape><name>old</name></com.dornelix.canvas.core.internal.Shape></object>" ) );
		assertTrue( shape instanceof Shape );
		assertEquals( "old", ( (Shape) shape ).getName() );
	}
}
