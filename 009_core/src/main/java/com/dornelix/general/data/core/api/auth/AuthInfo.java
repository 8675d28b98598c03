/*
 * Holds a user name, a password and a keep-between-sessions flag, and exposes them as three XML
 * tags added after those of its base class. Writing asks getXMLTagValue for each tag and reading
 * calls setXMLTagValue for each tag. Any other tag goes to the base class.
 */
package com.dornelix.general.data.core.api.auth;

import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/**
 * A user name and password, and whether the user asked to keep them between sessions. Written to
 * XML when the credentials are saved.
 */
public class AuthInfo extends AbstractXMLable
{
	private static final XMLTag cUsernameTag = new XMLStringTag( "username" );
	private static final XMLTag cPasswordTag = new XMLStringTag( "password" );
	/**
	 * Each tag is one static instance, so the lookups below can match by identity.
	 */
	private static final XMLTag cSaveTag = new XMLBooleanTag( "save" );

	/**
	 * Null, null and false until set by the constructor or by reading XML.
	 */
	private String username;
	private String password;
	private boolean save;

	/**
	 * For reading from XML.
	 */
	public AuthInfo()
	{
	}

	public AuthInfo( final String username, final String password, final boolean save )
	{
		this.username = username;
		this.password = password;
		this.save = save;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Whether the credentials are to be stored beyond this session.
	 */
	public boolean getSave()
	{
		return save;
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = super.getXMLTags();
		tags.add( cUsernameTag );
		tags.add( cPasswordTag );
		tags.add( cSaveTag );
		return tags;
	}

	@Override
	public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
	{
		if( tag == cUsernameTag )
			return username;
		if( tag == cPasswordTag )
			return password;
		if( tag == cSaveTag )
			return Boolean.valueOf( save );
		return super.getXMLTagValue( tag );
	}

	@Override
	public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
	{
		// A value of another type makes the casts throw ClassCastException; for the flag, anything
		// but Boolean.TRUE, null included, reads as false.
		if( tag == cUsernameTag )
			username = (String) value;
		else if( tag == cPasswordTag )
			password = (String) value;
		else if( tag == cSaveTag )
			save = Boolean.TRUE.equals( value );
		else
			super.setXMLTagValue( tag, value );
	}
}
