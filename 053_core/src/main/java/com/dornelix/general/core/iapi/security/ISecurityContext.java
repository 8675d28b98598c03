package com.dornelix.general.core.iapi.security;

/**
 * What a kind of secret data derives its key and initial vector from: each context takes its own
 * slices of the secret input, so the kinds of data never share a key.
 */
public interface ISecurityContext
{
	public String getName();

	/** The key bytes, length long, taken from the secret input. */
	public byte[] generateKey( byte[] input, int length );

	/**
	 * The initial vector bytes taken from the secret input; usually length long, though a context
	 * may use another length.
	 */
	public byte[] generateInitialVector( byte[] input, int length );
}
