/*
 * Keeps the background image and layout type of one object, and can change, save, load and copy
 * them. Each setter first compares the old and new value. If they differ, it hands
 * ValueChange.post the old value, the new value and a lambda that writes the field, then tells
 * every IPropertyObject.Mutable.Listener. Saving and loading go through the two tags from
 * getXMLTags.
 */
package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The background image of an object and how it is laid out (upper left by default). Changes are
 * posted (so they can be undone) and told to the listeners with this source as the object.
 */
public class BackgroundImageSource extends AbstractNotifier implements IHasBackgroundImage.Single, IXMLable, SubxPublicCloneable
{
	/**
	 * The tag methods below match tags by identity, so they only recognise these exact instances.
	 */
	private static final XMLTag cImageTag = XMLObjectTag.createObjectTag( "image", SubxImage.class );
	private static final XMLTag cTypeTag = new XMLEnumTag( "type", ImageType.class );

	private SubxImage image;
	private ImageType type;
	/**
	 * Not part of the serialized form. Left out of equals and hashCode, and cleared by clone.
	 */
	private transient Object owner;

	public BackgroundImageSource()
	{
		this( null, ImageType.UpperLeft );
	}

	public BackgroundImageSource( final SubxImage image, final ImageType type )
	{
		this.image = image;
		this.type = type;
	}

	/**
	 * The object whose background this is.
	 */
	public void setOwner( final Object owner )
	{
		this.owner = owner;
	}

	public Object getOwner()
	{
		return owner;
	}

	public SubxImage getBackgroundImage()
	{
		return image;
	}

	public ImageType getImageType()
	{
		return type;
	}

	public boolean canSetBackgroundImage()
	{
		return true;
	}

	public boolean canSetImageType()
	{
		return true;
	}

	public void setBackgroundImage( final SubxImage newImage )
	{
		final SubxImage oldImage = image;
		if( !Objects.equals( oldImage, newImage ) )
		{
			// The field is written only inside the lambda, so the new image depends on
			// ValueChange.post running it. Listeners are told afterwards, with the old and new
			// values.
			ValueChange.post( oldImage, newImage, value -> image = value );
			notifyChanged( backgroundImage, oldImage, newImage );
		}
	}

	public void setImageType( final ImageType newType )
	{
		final ImageType oldType = type;
		// Enum values are compared by identity. Setting the same type posts nothing and tells no
		// listener.
		if( oldType != newType )
		{
			ValueChange.post( oldType, newType, value -> type = value );
			notifyChanged( imageType, oldType, newType );
		}
	}

	private <V> void notifyChanged( final XProperty<IHasBackgroundImage, V> property, final V oldValue, final V newValue )
	{
		for( final IPropertyObject.Mutable.Listener listener : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
			listener.propertyDidChange( this, property, oldValue, newValue );
	}

	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( cImageTag );
		tags.add( cTypeTag );
		return tags;
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag == cImageTag )
			return image;
		if( tag == cTypeTag )
			return type;
		throw new InvalidTagException( this, tag );
	}

	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		// Writes the fields directly, so nothing is posted and no listener is told. A null type
		// becomes UpperLeft, as in the no-argument constructor.
		if( tag == cImageTag )
			image = (SubxImage) value;
		else if( tag == cTypeTag )
			type = value == null ? ImageType.UpperLeft : (ImageType) value;
		else
			throw new InvalidTagException( this, tag );
	}

	/**
	 * A copy with no listeners and no owner.
	 */
	@Override
	public BackgroundImageSource clone()
	{
		final BackgroundImageSource clone = (BackgroundImageSource) super.clone();
		// The copy belongs to no object until setOwner is called on it.
		clone.owner = null;
		return clone;
	}

	@Override
	public boolean equals( final Object other )
	{
		// Compares only image and type, as hashCode does, so sources with different owners can be
		// equal.
		return other instanceof BackgroundImageSource && Objects.equals( image, ( (BackgroundImageSource) other ).image ) && type == ( (BackgroundImageSource) other ).type;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( image, type );
	}
}
