/*
 * Turns strings into encrypted messages and back, fixing the algorithm to AES-GCM and the text
 * encoding to UTF-8, while SecurityUtils builds and parses the message with keys from the given
 * factory.
 */
package com.dornelix.general.core.internal.security;

import com.dornelix.general.core.iapi.security.ISecretKeyFactory;
import com.dornelix.general.core.iapi.security.ISecurityContext;
import com.dornelix.general.core.iapi.security.ISecurityProvider;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Encrypts with AES-GCM under the keys of a given factory, in the message format of SecurityUtils.
 */
public class AESGCMSecurityProvider implements ISecurityProvider
{
	private final ISecretKeyFactory keys;

	public AESGCMSecurityProvider( final ISecretKeyFactory keys )
	{
		this.keys = keys;
	}

	@Override
	public byte[] encodeString( final String text, final ISecurityContext type ) throws GeneralSecurityException
	{
		return SecurityUtils.encode( text.getBytes( StandardCharsets.UTF_8 ), type, SecurityAlgorithm.AES_GCM, keys );
	}

	@Override
	public String decode( final byte[] bytes, final ISecurityContext type ) throws GeneralSecurityException
	{
		// Only the bytes, context and key factory are passed, so the algorithm is not chosen here;
		// the result is read as UTF-8 to match encodeString.
		return new String( SecurityUtils.decode( bytes, type, keys ), StandardCharsets.UTF_8 );
	}
}
