package com.dornelix.general.core.api.value;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLByteArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * An image and where it came from (its source, such as "file:///path/picture.png"). A stored
 * image is saved with its pixels (as PNG); otherwise only its source is saved and it is read from
 * there again.
 */
public class SubxImage implements IXMLable, SubxPublicCloneable
{
	private static final String cFilePrefix = "file://";

	private static final XMLTag cSourceTag = new XMLStringTag( "source" );
	private static final XMLTag cStoredTag = new XMLBooleanTag( "stored", false );
	private static final XMLTag cDataTag = new XMLByteArrayTag( "data" );

	private String source;
	private String type = "png";
	private boolean stored;
	private transient BufferedImage image;

	/**
	 * An empty image, to be read from XML.
	 */
	public SubxImage()
	{
	}

	public SubxImage( final String source, final BufferedImage image, final String type )
	{
		this.source = source;
		this.image = image;
		this.type = type;
	}

	/**
	 * The image of file, with a "file://" source.
	 *
	 * @throws IOException when the file is not a readable image
	 */
	public static SubxImage fromFile( final File file ) throws IOException
	{
		final BufferedImage image = ImageIO.read( file );
		if( image == null )
			throw new IOException( "Not an image: " + file );
		return new SubxImage( cFilePrefix + file.getAbsolutePath(), image, typeOf( file.getName() ) );
	}

	/**
	 * The image read from source (a "file://" path or a URL), or a broken image with that source.
	 */
	public static SubxImage fromSource( final String source )
	{
		try
		{
			final BufferedImage image = source.startsWith( cFilePrefix ) ? ImageIO.read( new File( source.substring( cFilePrefix.length() ) ) ) : ImageIO.read( new URL( source ) );
			if( image != null )
				return new SubxImage( source, image, typeOf( source ) );
		}
		catch( final IOException e )
		{
			// Unreadable sources show the broken image.
		}
		return getBrokenImage( source );
	}

	/**
	 * A copy of an AWT image (such as one pasted), with a new unique source, stored in the
	 * document.
	 */
	public static SubxImage createImage( final Image awtImage )
	{
		final BufferedImage copy = new BufferedImage( Math.max( 1, awtImage.getWidth( null ) ), Math.max( 1, awtImage.getHeight( null ) ), BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g = copy.createGraphics();
		g.drawImage( awtImage, 0, 0, null );
		g.dispose();
		final SubxImage image = new SubxImage( "qtx://InternalImage:" + UUID.randomUUID(), copy, "png" );
		image.stored = true;
		return image;
	}

	/**
	 * Whether an image reader knows the file's extension.
	 */
	public static boolean canRead( final File file )
	{
		return file != null && file.isFile() && Arrays.asList( ImageIO.getReaderFileSuffixes() ).contains( typeOf( file.getName() ) );
	}

	/**
	 * A 32 by 32 picture of a crossed box, standing for an image that cannot be read.
	 */
	public static SubxImage getBrokenImage( final String source )
	{
		final BufferedImage broken = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g = broken.createGraphics();
		g.setColor( Color.RED );
		g.setStroke( new BasicStroke( 2 ) );
		g.drawRect( 1, 1, 29, 29 );
		g.drawLine( 1, 1, 30, 30 );
		g.drawLine( 30, 1, 1, 30 );
		g.dispose();
		return new SubxImage( source, broken, "png" );
	}

	private static String typeOf( final String name )
	{
		final int dot = name.lastIndexOf( '.' );
		return dot < 0 ? "png" : name.substring( dot + 1 ).toLowerCase();
	}

	public String getSource()
	{
		return source;
	}

	public void setSource( final String source )
	{
		this.source = source;
	}

	/**
	 * The file name of the source, without its folder.
	 */
	public String getName()
	{
		if( source == null )
			return null;
		final int slash = Math.max( source.lastIndexOf( '/' ), source.lastIndexOf( File.separatorChar ) );
		return source.substring( slash + 1 );
	}

	/**
	 * The image format name, such as "png" or "jpg".
	 */
	public String getType()
	{
		return type;
	}

	public boolean getStored()
	{
		return stored;
	}

	public void setStored( final boolean stored )
	{
		this.stored = stored;
	}

	/**
	 * The pixels, read from the source the first time when not stored.
	 */
	public BufferedImage getImage()
	{
		if( image == null )
			image = source == null ? getBrokenImage( null ).image : fromSource( source ).image;
		return image;
	}

	public int getWidth()
	{
		return getImage().getWidth();
	}

	public int getHeight()
	{
		return getImage().getHeight();
	}

	public Dimension getSize()
	{
		return new Dimension( getWidth(), getHeight() );
	}

	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( cSourceTag );
		tags.add( cStoredTag );
		tags.add( cDataTag );
		return tags;
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag == cSourceTag )
			return source;
		if( tag == cStoredTag )
			return stored;
		if( tag == cDataTag )
		{
			if( !stored )
				return null;
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				ImageIO.write( getImage(), "png", bytes );
			}
			catch( final IOException e )
			{
				throw new IllegalStateException( e );
			}
			return bytes.toByteArray();
		}
		throw new InvalidTagException( this, tag );
	}

	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag == cSourceTag )
			source = (String) value;
		else if( tag == cStoredTag )
			stored = Boolean.TRUE.equals( value );
		else if( tag == cDataTag )
		{
			try( InputStream in = new ByteArrayInputStream( (byte[]) value ) )
			{
				image = ImageIO.read( in );
				type = "png";
			}
			catch( final IOException e )
			{
				image = null;
			}
		}
		else
			throw new InvalidTagException( this, tag );
	}

	@Override
	public SubxImage clone()
	{
		try
		{
			return (SubxImage) super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Images are equal when they have the same source.
	 */
	@Override
	public boolean equals( final Object other )
	{
		return this == other || other instanceof SubxImage && source != null && source.equals( ( (SubxImage) other ).source );
	}

	@Override
	public int hashCode()
	{
		return source == null ? 0 : source.hashCode();
	}

	@Override
	public String toString()
	{
		return source;
	}
}
