package com.dornelix.general.core.iapi.security;

import javax.crypto.spec.SecretKeySpec;

/**
 * Supplies the secret that keys and initial vectors are derived from.
 */
public interface ISecretKeyFactory
{
	public SecretKeySpec getSecretKey( ISecurityContext type, SecurityAlgorithm algorithm );

	public byte[] getInitializationVector( ISecurityContext type, int ivSize );
}
