package com.sytalin.datapush.ui.internal.wizard;

import java.util.Objects;

/**
 * The result of validating one thing in the push wizard: its severity and the message shown as tooltip.
 * Equal results compare equal, so a widget redraws only when the result changes.
 */
public class Validation
{
	public enum Type
	{
		Warning, Error
	}

	private final Type fType;
	private final String fMessage;

	public Validation( final Type type, final String message )
	{
		fType = type;
		fMessage = message;
	}

	public Type getType()
	{
		return fType;
	}

	public String getMessage()
	{
		return fMessage;
	}

	@Override
	public boolean equals( final Object o )
	{
		return o instanceof Validation && ( (Validation)o ).fType == fType && Objects.equals( ( (Validation)o ).fMessage, fMessage );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( fType, fMessage );
	}
}
