package com.dornelix.document.core.internal.license;

/**
 * STAND-IN. The maker's activation key algorithm is not available, so this class cannot compute
 * the key that belongs to a serial number and installation id. It computes none: generate gives
 * null, which no entered key equals, so LicenseManager never accepts an activation key and
 * canRun stays false for every key entered.
 */
public final class ActivationKey
{
	private ActivationKey()
	{
	}

	/**
	 * @return null for every input: there is no key to match
	 */
	public static String generate( final String serialNumber, final String installationId )
	{
		return null;
	}
}
