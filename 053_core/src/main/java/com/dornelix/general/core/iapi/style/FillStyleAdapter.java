package com.dornelix.general.core.iapi.style;

import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLColorTag;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * Reads the fill style of old files, which was a colour, and gives the colour.
 */
public class FillStyleAdapter implements IXMLableAdapter<Color>
{
	private static final XMLTag cColorTag = new XMLColorTag( "color" ); //$NON-NLS-1$

	/** an old fill style without a colour filled nothing */
	private Color color = new Color( 0, 0, 0, 0 );

	@Override
	public Color resolveObject()
	{
		return color;
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Collections.singletonList( cColorTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		if( inTag == cColorTag ) return color;
		throw new InvalidTagException( this, inTag );
	}

	@Override
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		if( inTag == cColorTag ) color = (Color) inValue;
		else throw new InvalidTagException( this, inTag );
	}
}
