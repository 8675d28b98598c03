/*
 * Holds one printed header or footer: a name, left, center and right styled documents, and a
 * background paint. These are reachable through getters and setters, and through five XML tags
 * used to save and load it. Cloning copies the three documents but shares the name and background.
 * Equality and hashing look at the documents' plain text, not their styling.
 */
package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.text.XMLDocumentTag;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A header or footer: a name, three styled documents and a background, white unless set.
 */
public class SubxHeaderFooter implements XPrintHeaderFooter, Cloneable
{
	/**
	 * The tags are single shared instances, and getXMLTagValue and setXMLTagValue match them with
	 * ==, so a tag with the same name made elsewhere is rejected with InvalidTagException.
	 */
	private static final XMLTag cNameTag = new XMLStringTag( "name" ); //$NON-NLS-1$

	private static final XMLTag cLeftTag = new XMLDocumentTag( "left" ); //$NON-NLS-1$

	private static final XMLTag cCenterTag = new XMLDocumentTag( "center" ); //$NON-NLS-1$

	private static final XMLTag cRightTag = new XMLDocumentTag( "right" ); //$NON-NLS-1$

	private static final XMLTag cBackgroundTag = new XMLPaintTag( "background" ); //$NON-NLS-1$

	private String name;

	/**
	 * Each section starts as its own empty document, so a new instance reports true from isEmpty.
	 */
	private SubxStyledDocument left = new SubxStyledDocument(), center = new SubxStyledDocument(), right = new SubxStyledDocument();

	private SubxPaint background = SubxColor.WHITE;

	public SubxHeaderFooter()
	{
	}

	public SubxHeaderFooter( final String inName )
	{
		name = inName;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName( final String inName )
	{
		name = inName;
	}

	@Override
	public SubxStyledDocument getLeftDocument()
	{
		return left;
	}

	@Override
	public void setLeftDocument( final SubxStyledDocument inDocument )
	{
		left = inDocument;
	}

	@Override
	public SubxStyledDocument getCenterDocument()
	{
		return center;
	}

	@Override
	public void setCenterDocument( final SubxStyledDocument inDocument )
	{
		center = inDocument;
	}

	@Override
	public SubxStyledDocument getRightDocument()
	{
		return right;
	}

	@Override
	public void setRightDocument( final SubxStyledDocument inDocument )
	{
		right = inDocument;
	}

	@Override
	public SubxPaint getBackgroundColor()
	{
		return background;
	}

	@Override
	public void setBackgroundColor( final SubxPaint inPaint )
	{
		background = inPaint;
	}

	/**
	 * @return 10 point sans serif
	 */
	@Override
	public AttributeSet getDefaultAttributes()
	{
		// A new set is built on each call, so callers may change it without affecting later calls.
		SimpleAttributeSet ret = new SimpleAttributeSet();
		StyleConstants.setFontFamily( ret, "SansSerif" ); //$NON-NLS-1$
		StyleConstants.setFontSize( ret, 10 );
		return ret;
	}

	@Override
	public boolean isEmpty()
	{
		// Only the document lengths count: a section with a name or a non-white background but no
		// text is still empty.
		return left.getLength() == 0 && center.getLength() == 0 && right.getLength() == 0;
	}

	@Override
	public SubxHeaderFooter clone()
	{
		try
		{
			// super.clone copies the fields shallowly, so the documents are replaced with their
			// own clones to keep edits to the copy from reaching this one; name and background
			// stay shared.
			SubxHeaderFooter ret = (SubxHeaderFooter) super.clone();
			ret.left = left.clone();
			ret.center = center.clone();
			ret.right = right.clone();
			return ret;
		}
		catch( CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Arrays.asList( cNameTag, cLeftTag, cCenterTag, cRightTag, cBackgroundTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		if( inTag == cNameTag ) return name;
		if( inTag == cLeftTag ) return left;
		if( inTag == cCenterTag ) return center;
		if( inTag == cRightTag ) return right;
		if( inTag == cBackgroundTag ) return background;
		throw new InvalidTagException( this, inTag );
	}

	@Override
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		// The value is cast to the field's type, so a value of the wrong type fails with
		// ClassCastException before anything is stored.
		if( inTag == cNameTag ) name = (String) inValue;
		else if( inTag == cLeftTag ) left = (SubxStyledDocument) inValue;
		else if( inTag == cCenterTag ) center = (SubxStyledDocument) inValue;
		else if( inTag == cRightTag ) right = (SubxStyledDocument) inValue;
		else if( inTag == cBackgroundTag ) background = (SubxPaint) inValue;
		else throw new InvalidTagException( this, inTag );
	}

	private static String text( final SubxStyledDocument inDocument )
	{
		try
		{
			return inDocument.getText( 0, inDocument.getLength() );
		}
		catch( javax.swing.text.BadLocationException e )
		{
			// An out-of-range request gives empty text, so equals and hashCode never throw here.
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Equal when the name, the texts and the background are.
	 */
	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof SubxHeaderFooter ) ) return false;
		SubxHeaderFooter o = (SubxHeaderFooter) inOther;
		// Documents are compared by text only: two footers named "Page" whose centers both read
		// "1" in different fonts are equal.
		return Objects.equals( name, o.name ) && text( left ).equals( text( o.left ) ) && text( center ).equals( text( o.center ) ) && text( right ).equals( text( o.right ) )
				&& Objects.equals( background, o.background );
	}

	@Override
	public int hashCode()
	{
		// Leaves out the background, which equals also checks; equal objects still hash alike,
		// since equality requires every value hashed here to match.
		return Objects.hash( name, text( left ), text( center ), text( right ) );
	}

	@Override
	public String toString()
	{
		return name;
	}
}
