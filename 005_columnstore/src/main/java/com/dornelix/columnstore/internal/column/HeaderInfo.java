/*
 * Result of reading a column header: the file version, its compression type, and whether the data
 * is marked as encrypted.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;

public class HeaderInfo
{
	public final boolean encrypted;
	public final int version;
	public final CompressionType compressionType;
	
	public HeaderInfo(boolean encrypted, int version, CompressionType compressionType)
	{
		this.encrypted = encrypted;
		this.version = version;
		this.compressionType = compressionType;
	}
}
