/*
 * Holds one string and offers it in two flavors: stringFlavor gives the string itself, and the
 * UTF-8 plain-text stream flavor gives a new stream of its bytes on each request.
 */
package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain text, as a string or as a UTF-8 stream.
 */
public class StringTransferable implements Transferable
{
	private static final DataFlavor[] cFlavors = { DataFlavor.stringFlavor, createStreamFlavor() };

	/**
	 * The class named in the MIME string is java.io.InputStream, which is always present, so the
	 * checked exception is wrapped as unchecked to let the static array be built in a field
	 * initializer.
	 */
	private static DataFlavor createStreamFlavor()
	{
		try
		{
			return new DataFlavor( "text/plain;charset=UTF-8;class=java.io.InputStream" );
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException( e );
		}
	}

	public static DataFlavor[] getSupportedFlavors()
	{
		// Cloned so that callers cannot change the shared array.
		return cFlavors.clone();
	}

	protected String value;

	public StringTransferable( final String value )
	{
		this.value = value;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return getSupportedFlavors();
	}

	/**
	 * Whether a string transferable gives this flavor.
	 */
	public static boolean supportsFlavor( final DataFlavor flavor )
	{
		for (DataFlavor f : cFlavors)
			if (f.equals( flavor ))
				return true;
		return false;
	}

	public boolean isDataFlavorSupported( final DataFlavor flavor )
	{
		return supportsFlavor( flavor );
	}

	public Object getTransferData( final DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		if (!isDataFlavorSupported( flavor ))
			throw new UnsupportedFlavorException( flavor );
		// Only the stream flavor has InputStream as its representation class; stringFlavor's is
		// String, so that flavor falls through to return the string.
		if (flavor.getRepresentationClass() == InputStream.class)
			return new ByteArrayInputStream( value.getBytes( StandardCharsets.UTF_8 ) );
		return value;
	}
}
