/*
 * Column file format versions and two switches read from system properties once, at class load.
 * When encryption is on, mapped buffers are forced off, whatever their own property says.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.general.core.iapi.SystemPropertyUtilities;

public class Constants
{
	public static final int PRE_V2019_VERSION = 1;
	public static final int V2019_VERSION = 2;
	/**
	 * New headers are always written with this version.
	 */
	public static final int VERSION = V2019_VERSION;

	public static boolean ENCRYPT = SystemPropertyUtilities.getBooleanProperty("subx.columnstore.encryptData", false);
	
	protected static boolean USE_MAPPED_BUFFERS = !ENCRYPT && SystemPropertyUtilities.getBooleanProperty("subx.columnstore.useMappedBuffers", true);
	
	public static boolean useEncryption()
	{
		return ENCRYPT;
	}
	
	private Constants(){};
}
