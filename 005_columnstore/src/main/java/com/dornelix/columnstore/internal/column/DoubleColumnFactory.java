/*
 * Opens a double column file, reads its compression flag from the header and constructs the
 * matching reader. Each of the nine CompressionType cases maps to one implementation class, which
 * is given the file rather than this stream.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DoubleColumnFactory implements XDoubleColumn.Factory {
	public XDoubleColumn create(File file) throws IOException {
		
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
	
			// Skip the leading four-byte int of the header
			dis.readInt();
			byte flag = (byte)dis.read();
			
			CompressionType type = CompressionType.fromFlag(flag);
			
			// A type that no case handles leaves the switch. The stream is then closed, and the
			// method throws the IOException below.
			switch (type)
			{
				case UncompressedUnmapped :
					return new DoubleColumnUncompressedUnmappedImpl(file);
				case ShortCompressedUnmapped :
					return new DoubleColumnShortCompressedUnmappedImpl(file);
				case ByteCompressedUnmapped :
					return new DoubleColumnByteCompressedUnmappedImpl(file);
				case UncompressedShortMapped :
					return new DoubleColumnUncompressedShortMappedImpl(file);
				case ShortCompressedShortMapped :
					return new DoubleColumnShortCompressedShortMappedImpl(file);
				case ByteCompressedShortMapped :
					return new DoubleColumnByteCompressedShortMappedImpl(file);
				case UncompressedByteMapped :
					return new DoubleColumnUncompressedByteMappedImpl(file);
				case ShortCompressedByteMapped :
					return new DoubleColumnShortCompressedByteMappedImpl(file);
				case ByteCompressedByteMapped :
					return new DoubleColumnByteCompressedByteMappedImpl(file);
			}
		} finally {
			// This runs after the chosen column has been constructed, and also when reading or
			// construction throws.
			dis.close();
		}
		
		throw new IOException("Invalid file type");
	}

	public XDoubleColumn.Writer createWriter(File file) throws IOException {
		return new DoubleColumnWriter(file, true);
	}
}
