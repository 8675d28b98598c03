/*
 * Names the nine pairings of compression (none, short, byte) with mapping (none, short, byte) that
 * a column can use; each pairing has a byte flag and two booleans that say whether it is
 * compressed and whether it is mapped.
 */
package com.dornelix.columnstore.api.column;

public enum CompressionType {
	
	UncompressedUnmapped((byte) 0, false, false),
	ShortCompressedUnmapped((byte) 1, true, false),
	ByteCompressedUnmapped((byte) 2, true, false),
	UncompressedShortMapped((byte) 3, false, true),
	ShortCompressedShortMapped((byte) 4, true, true),
	ByteCompressedShortMapped((byte) 5, true, true),
	UncompressedByteMapped((byte) 6, false, true),
	ShortCompressedByteMapped((byte) 7, true, true),
	ByteCompressedByteMapped((byte) 8, true, true);
	
	byte flag;
	boolean compressed;
	boolean mapped;
	
	/**
	 * Searches the nine values in order and returns null for a flag that matches none, so a caller
	 * that reads a stored flag must handle null.
	 */
	public static CompressionType fromFlag (byte flag)
	{
		for (CompressionType type: CompressionType.values() )
			if (type.getFlag() == flag)
				return type;
		return null;
	}
	
	CompressionType(byte flag, boolean compressed, boolean mapped) {
		this.flag = flag;
		this.compressed = compressed;
		this.mapped = mapped;
	}
	
	public byte getFlag ()
	{
		return flag;
	}
	
	public boolean isCompressed ()
	{
		return compressed;
	}
	
	public boolean isMapped ()
	{
		return mapped;
	}
}
