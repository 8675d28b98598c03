/*
 * Opens column files as data streams, optionally through the security library's encryption layer,
 * and parses the short header at the start of a column. Encrypted streams all use one fixed key
 * context. readHeader(File) first reads the file the way the current setting calls for. If that
 * throws an IOException while encryption is on, it retries the file as plain bytes. getInputStream
 * closes the file stream when wrapping it fails.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.general.core.iapi.security.AbstractSecurityContext;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class ColumnUtils
{
	private ColumnUtils() {}
	
	/**
	 * Key and vector are both derived through the inherited copyOf with fixed arguments; changing
	 * them changes the key material, so existing encrypted columns could no longer be decrypted.
	 */
	private static AbstractSecurityContext COLUMN_KEY_TYPE =
		new AbstractSecurityContext("Column Store")
		{
			@Override
			public byte[] generateKey(byte[] input, int length)
			{
				return copyOf(input, 15, length);
			}
			
			@Override
			public byte[] generateInitialVector(byte[] input, int length)
			{
				return copyOf(input, 29, 29);
			}
		};	
	
	public static HeaderInfo readHeader(File file) throws IOException
	{
		boolean useEncryption = Constants.useEncryption();
		
		try(DataInputStream is = getInputStream(file, Constants.useEncryption()))
		{
			return readHeader(is);
		}
		catch (IOException e)
		{
			// handles reading of older files
			if (useEncryption)
			{
				// Retry as plain bytes; if this also throws, the new exception propagates in place
				// of e.
				try (DataInputStream plain = getInputStream(file, false))
				{
					return readHeader(plain);
				}
			}
			
			throw e;
		}
	}

	public static HeaderInfo readHeader(DataInputStream is) throws IOException
	{
		boolean encrypt = false;
		
		int ver = is.readInt();
		// Both known versions are accepted, so files written before the encryption byte existed
		// still load.
		if (ver != Constants.PRE_V2019_VERSION && ver != Constants.V2019_VERSION) throw new IOException("Bad reading of the version.");
		
		// A missing byte reads as -1 and is cast before the lookup; a null type is treated as
		// unreadable.
		CompressionType type = CompressionType.fromFlag((byte) is.read());
		if (type == null) throw new IOException("Compression type missing or unreadable.");
		
		// Only version 2 headers contain the encryption byte, so older files are always reported
		// as not encrypted.
		if (ver == Constants.V2019_VERSION)
		{
			byte b = is.readByte();
			// Any value other than 1 means not encrypted.
			encrypt = b == (byte) 1;
		}
		
		return new HeaderInfo(encrypt, ver, type);				
	}
	
	public static DataInputStream getInputStream(File file, boolean encrypted) throws IOException
	{
		InputStream stream = new BufferedInputStream(new FileInputStream(file));
		
		if (encrypted)
		{
			try
			{
				return new DataInputStream(SecurityUtils.decryptStream(stream, COLUMN_KEY_TYPE, false));
			}
			catch (GeneralSecurityException e)
			{
				// The file handle is closed here because the caller never receives a stream it
				// could close.
				stream.close();
				throw new IOException("There was an error decrypting the data. You will need to edit the data source to rebuild the data source.");
			}
			catch (IOException | RuntimeException e)
			{
				stream.close();
				throw e;
			}
		}
		
		return new DataInputStream(stream);
	}
	
	public static DataOutputStream getOutputStream(File file, boolean encrypted) throws IOException
	{
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
		
		if (encrypted)
		{
			try
			{
				// Writes use AES-GCM with the same key context that reads use to decrypt.
				return new DataOutputStream(SecurityUtils.encryptStream(stream, COLUMN_KEY_TYPE, SecurityAlgorithm.AES_GCM));
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException("There was an error encrypting data. You will need to edit the data source to rebuild ");
			}
		}
		
		return new DataOutputStream(stream);
	}

}
