/*
 * Mutable match position that finders update between searches; fields left unset stay null and the
 * offset stays at -1.
 */
package com.dornelix.general.core.api.find;

/**
 * A find location that finders fill in as they search; it starts before the first match.
 */
public class FindLocation implements IFindLocation
{
	private Object contextObject;
	private String contextString;
	private int offset = -1;
	private String locationName;

	public Object getContextObject()
	{
		return contextObject;
	}

	public void setContextObject( final Object contextObject )
	{
		this.contextObject = contextObject;
	}

	public String getContextString()
	{
		return contextString;
	}

	public void setContextString( final String contextString )
	{
		this.contextString = contextString;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset( final int offset )
	{
		this.offset = offset;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public void setLocationName( final String locationName )
	{
		this.locationName = locationName;
	}

	@Override
	public String toString()
	{
		// Unset fields print as null, e.g. "null: null @-1" for a fresh location; a filled one
		// reads like "Names: total @4".
		return locationName + ": " + contextString + " @" + offset;
	}
}
