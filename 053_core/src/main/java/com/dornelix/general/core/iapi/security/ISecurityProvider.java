package com.dornelix.general.core.iapi.security;

import java.security.GeneralSecurityException;

/**
 * Encrypts strings to bytes and back.
 */
public interface ISecurityProvider
{
	public byte[] encodeString( String text, ISecurityContext type ) throws GeneralSecurityException;

	/**
	 * The text of bytes made by encodeString with the same context and key; throws when they were
	 * not, or were changed.
	 */
	public String decode( byte[] bytes, ISecurityContext type ) throws GeneralSecurityException;
}
