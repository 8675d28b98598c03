/*
 * Chooses the int column class for a file from a compression flag near its start. create() opens
 * the file only long enough to read that flag, then hands the file to the matching class, which
 * reads it again on its own.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IntColumnFactory implements XIntColumn.Factory {

    @Override public XIntColumn create(File file) throws IOException {
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        try {
            // The leading int is skipped; the compression flag is the byte right after it.
            dis.readInt();
            CompressionType type = CompressionType.fromFlag((byte) dis.read());
            switch (type) {
            case UncompressedUnmapped:
                return new IntColumnUncompressedUnmappedImpl(file);
            case UncompressedShortMapped:
                return new IntColumnUncompressedShortMappedImpl(file);
            case UncompressedByteMapped:
                return new IntColumnUncompressedByteMappedImpl(file);
            case ShortCompressedUnmapped:
                return new IntColumnShortCompressedUnmappedImpl(file);
            case ShortCompressedShortMapped:
                return new IntColumnShortCompressedShortMappedImpl(file);
            case ShortCompressedByteMapped:
                return new IntColumnShortCompressedByteMappedImpl(file);
            case ByteCompressedUnmapped:
                return new IntColumnByteCompressedUnmappedImpl(file);
            case ByteCompressedShortMapped:
                return new IntColumnByteCompressedShortMappedImpl(file);
            case ByteCompressedByteMapped:
                return new IntColumnByteCompressedByteMappedImpl(file);
            // Any type the switch does not handle ends in an IOException.
            default:
                throw new IOException("Invalid file type");
            }
        } finally {
            // The stream is closed on every path, including returns and exceptions from the
            // constructors.
            dis.close();
        }
    }
    
    /**
     * Writers are always IntColumnWriter, whatever compression a file ends up using.
     */
    @Override public XIntColumn.Writer createWriter(File file) throws IOException {
        return new IntColumnWriter(file, true);
    }
}
