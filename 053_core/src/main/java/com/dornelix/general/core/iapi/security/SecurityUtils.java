package com.dornelix.general.core.iapi.security;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the program's secret data: column files, model files and the licence record.
 * <p>
 * Encrypted data names its algorithm, so it is read back without being told. A stream starts with
 * the marker "SXE1" and a message without it; then comes the algorithm's number and, for AES_GCM,
 * a random 12-byte nonce, then the cipher text. AES_GCM also authenticates the context's initial
 * vector, so data cannot be read with another context's vector. Keys are 128-bit AES keys that
 * each context derives from the key material of an ISecretKeyFactory; the methods without one use
 * the program's built-in key material.
 */
public final class SecurityUtils
{
	private static final byte[] cStreamMarker = { 'S', 'X', 'E', '1' };
	private static final int cKeyLength = 16;
	private static final int cTagBits = 128;
	private static final SecureRandom cRandom = new SecureRandom();

	/** Derives from a fixed 64-byte secret built into the program. */
	private static final ISecretKeyFactory cDefaultKeys = new ISecretKeyFactory()
	{
		private final byte[] secret = digest( "com.dornelix.general.core.iapi.security.SecurityUtils/1" );

		@Override
		public SecretKeySpec getSecretKey( final ISecurityContext type, final SecurityAlgorithm algorithm )
		{
			return new SecretKeySpec( type.generateKey( secret, cKeyLength ), algorithm.getName() );
		}

		@Override
		public byte[] getInitializationVector( final ISecurityContext type, final int ivSize )
		{
			return type.generateInitialVector( secret, ivSize );
		}
	};

	private SecurityUtils()
	{
	}

	private static byte[] digest( final String text )
	{
		try
		{
			return MessageDigest.getInstance( "SHA-512" ).digest( text.getBytes( StandardCharsets.UTF_8 ) );
		}
		catch( final GeneralSecurityException e )
		{
			throw new IllegalStateException( e );
		}
	}

	// ---- messages

	public static byte[] encodeString( final String text, final ISecurityContext type, final SecurityAlgorithm algorithm ) throws GeneralSecurityException
	{
		return encode( text.getBytes( StandardCharsets.UTF_8 ), type, algorithm, cDefaultKeys );
	}

	public static String decode( final byte[] bytes, final ISecurityContext type ) throws GeneralSecurityException
	{
		return new String( decode( bytes, type, cDefaultKeys ), StandardCharsets.UTF_8 );
	}

	/**
	 * The algorithm's number, the nonce if any, then the cipher text of data.
	 */
	public static byte[] encode( final byte[] data, final ISecurityContext type, final SecurityAlgorithm algorithm, final ISecretKeyFactory keys ) throws GeneralSecurityException
	{
		final byte[] nonce = newNonce( algorithm );
		final byte[] cipherText = cipher( Cipher.ENCRYPT_MODE, type, algorithm, keys, nonce ).doFinal( data );
		final byte[] result = new byte[1 + nonce.length + cipherText.length];
		result[0] = (byte) algorithm.ordinal();
		System.arraycopy( nonce, 0, result, 1, nonce.length );
		System.arraycopy( cipherText, 0, result, 1 + nonce.length, cipherText.length );
		return result;
	}

	/** The data that encode made into bytes, with the same context and keys. */
	public static byte[] decode( final byte[] bytes, final ISecurityContext type, final ISecretKeyFactory keys ) throws GeneralSecurityException
	{
		if( bytes == null || bytes.length == 0 )
			throw new GeneralSecurityException( "No encrypted data" );
		final SecurityAlgorithm algorithm = algorithmOf( bytes[0] );
		final int start = 1 + algorithm.getNonceLength();
		if( bytes.length < start )
			throw new GeneralSecurityException( "Encrypted data cut short" );
		final byte[] nonce = Arrays.copyOfRange( bytes, 1, start );
		return cipher( Cipher.DECRYPT_MODE, type, algorithm, keys, nonce ).doFinal( bytes, start, bytes.length - start );
	}

	// ---- streams

	/**
	 * A stream that encrypts what is written to it into out; closing it finishes the data and
	 * closes out.
	 */
	public static OutputStream encryptStream( final OutputStream out, final ISecurityContext type, final SecurityAlgorithm algorithm ) throws GeneralSecurityException, IOException
	{
		final byte[] nonce = newNonce( algorithm );
		final Cipher cipher = cipher( Cipher.ENCRYPT_MODE, type, algorithm, cDefaultKeys, nonce );
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write( cStreamMarker );
		header.write( algorithm.ordinal() );
		header.write( nonce );
		out.write( header.toByteArray() );
		return new CipherOutputStream( out, cipher );
	}

	/**
	 * A stream of the data that encryptStream wrote into in. Data without the marker is not
	 * encrypted: with allowPlain it is read as it is, otherwise this throws. Tampered data makes
	 * the stream's reads throw IOException.
	 */
	public static InputStream decryptStream( final InputStream in, final ISecurityContext type, final boolean allowPlain ) throws GeneralSecurityException, IOException
	{
		final PushbackInputStream pushback = new PushbackInputStream( in, cStreamMarker.length );
		final byte[] marker = new byte[cStreamMarker.length];
		int n = 0;
		for( int r; n < marker.length && ( r = pushback.read( marker, n, marker.length - n ) ) > 0; )
			n += r;
		if( n < marker.length || !Arrays.equals( marker, cStreamMarker ) )
		{
			if( n > 0 )
				pushback.unread( marker, 0, n );
			if( allowPlain )
				return pushback;
			throw new GeneralSecurityException( "The data is not encrypted" );
		}
		final DataInputStream data = new DataInputStream( pushback );
		try
		{
			final SecurityAlgorithm algorithm = algorithmOf( data.readByte() );
			final byte[] nonce = new byte[algorithm.getNonceLength()];
			data.readFully( nonce );
			return new CipherInputStream( pushback, cipher( Cipher.DECRYPT_MODE, type, algorithm, cDefaultKeys, nonce ) );
		}
		catch( final EOFException e )
		{
			throw new GeneralSecurityException( "Encrypted data cut short", e );
		}
	}

	// ---- shared

	private static byte[] newNonce( final SecurityAlgorithm algorithm )
	{
		final byte[] nonce = new byte[algorithm.getNonceLength()];
		cRandom.nextBytes( nonce );
		return nonce;
	}

	private static SecurityAlgorithm algorithmOf( final byte b ) throws GeneralSecurityException
	{
		final SecurityAlgorithm[] all = SecurityAlgorithm.values();
		if( b < 0 || b >= all.length )
			throw new GeneralSecurityException( "Unknown encryption algorithm " + b );
		return all[b];
	}

	private static Cipher cipher( final int mode, final ISecurityContext type, final SecurityAlgorithm algorithm, final ISecretKeyFactory keys, final byte[] nonce ) throws GeneralSecurityException
	{
		final Cipher cipher = Cipher.getInstance( algorithm.getTransformation() );
		final SecretKeySpec key = keys.getSecretKey( type, algorithm );
		if( algorithm == SecurityAlgorithm.AES_GCM )
		{
			cipher.init( mode, key, new GCMParameterSpec( cTagBits, nonce ) );
			cipher.updateAAD( keys.getInitializationVector( type, nonce.length ) );
		}
		else
			cipher.init( mode, key );
		return cipher;
	}
}
