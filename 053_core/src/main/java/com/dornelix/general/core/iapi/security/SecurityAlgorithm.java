package com.dornelix.general.core.iapi.security;

/**
 * The ciphers secret data is written with. AES_GCM also authenticates the data, so tampering is
 * detected; AES_ECB gives the same bytes for the same text.
 */
public enum SecurityAlgorithm
{
	AES_GCM( "AES/GCM/NoPadding", 12 ),
	AES_ECB( "AES/ECB/PKCS5Padding", 0 );

	private final String transformation;
	private final int nonceLength;

	SecurityAlgorithm( final String transformation, final int nonceLength )
	{
		this.transformation = transformation;
		this.nonceLength = nonceLength;
	}

	/** The key algorithm, for SecretKeySpec. */
	public String getName()
	{
		return "AES";
	}

	/** The transformation, for Cipher.getInstance. */
	public String getTransformation()
	{
		return transformation;
	}

	/** The bytes of random nonce each message starts with; 0 for none. */
	public int getNonceLength()
	{
		return nonceLength;
	}
}
