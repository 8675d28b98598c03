/*
 * Chooses the reader class for a long column file by peeking at its header: the first int is
 * skipped, the next byte is turned into a CompressionType, and a switch maps that type to one of
 * nine implementations, each given the same file. createWriter builds a LongColumnWriter for the
 * file.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LongColumnFactory implements XLongColumn.Factory
{

    @Override
    public XLongColumn create(File file) throws IOException
    {
        // This stream only peeks at the header; the chosen implementation is handed the File
        // itself.
        DataInputStream dis = new DataInputStream(new FileInputStream(file));

        CompressionType type;

        try
        {
            // The first int is skipped; the compression flag is the byte that follows it.
            dis.readInt();
            type = CompressionType.fromFlag((byte) dis.read());
            // Each case pairs a run-length width (none, short, byte) with a map index width (none,
            // short, byte), giving nine layouts.
            switch(type)
            {
                case UncompressedUnmapped:
                {
                    return new LongColumnUncompressedUnmappedImpl(file);
                }

                case ShortCompressedUnmapped:
                {
                    return new LongColumnShortCompressedUnmappedImpl(file);
                }

                case ByteCompressedUnmapped:
                {
                    return new LongColumnByteCompressedUnmappedImpl(file);
                }

                case UncompressedShortMapped:
                {
                    return new LongColumnUncompressedShortMappedImpl(file);
                }

                case ShortCompressedShortMapped:
                {
                	return new LongColumnShortCompressedShortMappedImpl(file);
                }

                case ByteCompressedShortMapped:
                {
                	return new LongColumnByteCompressedShortMappedImpl(file);
                }
                
                case UncompressedByteMapped:
                {
                    return new LongColumnUncompressedByteMappedImpl(file);
                }

                case ShortCompressedByteMapped:
                {
                	return new LongColumnShortCompressedByteMappedImpl(file);
                }

                case ByteCompressedByteMapped:
                {
                	return new LongColumnByteCompressedByteMappedImpl(file);
                }
            }
        }
        finally
        {
            // Closes the peek stream on every path, after the selected constructor returns or
            // throws.
            dis.close();
        }

        // Reached only when the type matches no case above.
        throw new IOException("Invalid file type");
    }

	/* (non-Javadoc)
	 * @see com.dornelix.columnstore.api.column.XLongColumn.Factory#createWriter(java.io.File)
	 */
	@Override
	public XLongColumn.Writer createWriter(File file) throws IOException {
		// Every writer from this factory is created with the second argument true.
		return new LongColumnWriter(file, true);
	}

}
