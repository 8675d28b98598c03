/*
 * Encrypts and decrypts through SecurityUtils with two test contexts that derive key and initial
 * vector from the given bytes with different arguments. Streams must round-trip, fail when altered
 * or read with the other context, and pass plain data through only when allowed. Strings must
 * round-trip under ECB and GCM. A provider built on its own key factory must yield output the
 * built-in keys can't decode.
 */
package com.dornelix.general.core.iapi.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dornelix.general.core.internal.security.AESGCMSecurityProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SecurityUtilsTest
{
	/** Slices like the column store's: the initial vector ignores the length asked for. */
	private static final AbstractSecurityContext COLUMNS = new AbstractSecurityContext( "Column Store" )
	{
		@Override
		public byte[] generateKey( final byte[] input, final int length )
		{
			// copyOf gets different arguments here (15, and 29 for the vector) than in OTHER (0
			// and 32), so the two contexts derive different keys.
			return copyOf( input, 15, length );
		}

		@Override
		public byte[] generateInitialVector( final byte[] input, final int length )
		{
			return copyOf( input, 29, 29 );
		}
	};

	private static final AbstractSecurityContext OTHER = new AbstractSecurityContext( "Other" )
	{
		@Override
		public byte[] generateKey( final byte[] input, final int length )
		{
			return copyOf( input, 0, length );
		}

		@Override
		public byte[] generateInitialVector( final byte[] input, final int length )
		{
			return copyOf( input, 32, length );
		}
	};

	private static byte[] encrypt( final byte[] data ) throws Exception
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bytes are taken only after the try block closes the stream, so everything written on
		// close is included.
		try( OutputStream out = SecurityUtils.encryptStream( bytes, COLUMNS, SecurityAlgorithm.AES_GCM ) )
		{
			out.write( data );
		}
		return bytes.toByteArray();
	}

	private static byte[] decrypt( final byte[] data, final AbstractSecurityContext context ) throws Exception
	{
		// false means the input must be encrypted; plainStreams shows that true lets unencrypted
		// bytes through.
		try( InputStream in = SecurityUtils.decryptStream( new ByteArrayInputStream( data ), context, false ) )
		{
			return in.readAllBytes();
		}
	}

	@Test
	public void streamRoundTrip() throws Exception
	{
		final byte[] data = new byte[100000];
		for( int i = 0; i < data.length; i++ )
			data[i] = (byte) ( i * 31 );
		final byte[] encrypted = encrypt( data );
		// ISO-8859-1 maps each byte to one char, so contains works as a byte search: the first 64
		// plain bytes must not show up in the output.
		assertFalse( new String( encrypted, StandardCharsets.ISO_8859_1 ).contains( new String( data, 0, 64, StandardCharsets.ISO_8859_1 ) ) );
		assertArrayEquals( data, decrypt( encrypted, COLUMNS ) );
	}

	@Test
	public void tamperedOrForeignStreamsFail() throws Exception
	{
		final byte[] encrypted = encrypt( "column data".getBytes( StandardCharsets.UTF_8 ) );
		// Flipping the low bit of the third-last byte changes the data near its end; reading must
		// then fail with IOException rather than return altered bytes.
		encrypted[encrypted.length - 3] ^= 1;
		try
		{
			decrypt( encrypted, COLUMNS );
			fail();
		}
		catch( final IOException e )
		{
			// the tag does not match
		}
		try
		{
			// Data encrypted with COLUMNS must not decrypt under OTHER.
			decrypt( encrypt( new byte[] { 1, 2, 3 } ), OTHER );
			fail();
		}
		catch( final IOException e )
		{
			// another context's key
		}
	}

	@Test
	public void plainStreams() throws Exception
	{
		final byte[] plain = { 0, 0, 0, 3, 7 };
		try( InputStream in = SecurityUtils.decryptStream( new ByteArrayInputStream( plain ), COLUMNS, true ) )
		{
			assertArrayEquals( plain, in.readAllBytes() );
		}
		try
		{
			// Without permission for plain data, decryptStream fails at once with
			// GeneralSecurityException, before any read.
			SecurityUtils.decryptStream( new ByteArrayInputStream( plain ), COLUMNS, false );
			fail();
		}
		catch( final GeneralSecurityException e )
		{
			// not encrypted
		}
	}

	@Test
	public void stringsRoundTrip() throws Exception
	{
		final byte[] ecb = SecurityUtils.encodeString( "serial|id|123", OTHER, SecurityAlgorithm.AES_ECB );
		// ECB gives the same bytes for the same string each time, which this equality relies on.
		// decode is given no algorithm, yet must recover both the ECB and the GCM string.
		assertArrayEquals( ecb, SecurityUtils.encodeString( "serial|id|123", OTHER, SecurityAlgorithm.AES_ECB ) );
		assertEquals( "serial|id|123", SecurityUtils.decode( ecb, OTHER ) );
		assertEquals( "x", SecurityUtils.decode( SecurityUtils.encodeString( "x", OTHER, SecurityAlgorithm.AES_GCM ), OTHER ) );
	}

	@Test
	public void providerUsesItsFactorysKeys() throws Exception
	{
		final byte[] secret = new byte[64];
		for( int i = 0; i < secret.length; i++ )
			secret[i] = (byte) i;
		final ISecretKeyFactory keys = new ISecretKeyFactory()
		{
			@Override
			public SecretKeySpec getSecretKey( final ISecurityContext type, final SecurityAlgorithm algorithm )
			{
				// The key is 16 bytes of the secret as the context picks them, named after the
				// algorithm; the vector uses the size the provider asks for.
				return new SecretKeySpec( type.generateKey( secret, 16 ), algorithm.getName() );
			}

			@Override
			public byte[] getInitializationVector( final ISecurityContext type, final int ivSize )
			{
				return type.generateInitialVector( secret, ivSize );
			}
		};
		final AESGCMSecurityProvider provider = new AESGCMSecurityProvider( keys );
		final byte[] a = provider.encodeString( "user\npass", OTHER );
		// Two encodings of one string must differ, yet the provider decodes them.
		// SecurityUtils.decode, with its own keys, must refuse the same bytes.
		assertFalse( java.util.Arrays.equals( a, provider.encodeString( "user\npass", OTHER ) ) );
		assertEquals( "user\npass", provider.decode( a, OTHER ) );
		try
		{
			SecurityUtils.decode( a, OTHER );
			fail();
		}
		catch( final GeneralSecurityException e )
		{
			// the built-in keys differ from the factory's
		}
	}
}
