/*
 * Opens a string column by reading the encoding flag from the file's header and building the
 * reader class for that encoding. Writers are always StringColumnWriter instances.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StringColumnFactory implements XStringColumn.Factory {
    public XStringColumn create(File file) throws IOException {
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        try {
            // skip the leading int; the compression flag follows it
            dis.readInt();
            // Each of the nine listed encodings gets a reader built from the same File; this
            // stream is used only to read the flag.
            CompressionType type = CompressionType.fromFlag((byte)dis.read());
            switch (type) {
                case UncompressedUnmapped:
                    return new StringColumnUncompressedUnmappedImpl(file);
                case ShortCompressedUnmapped:
                    return new StringColumnShortCompressedUnmappedImpl(file);
                case ByteCompressedUnmapped:
                    return new StringColumnByteCompressedUnmappedImpl(file);
                case UncompressedShortMapped:
                    return new StringColumnUncompressedShortMappedImpl(file);
                case ShortCompressedShortMapped:
                    return new StringColumnShortCompressedShortMappedImpl(file);
                case ByteCompressedShortMapped:
                    return new StringColumnByteCompressedShortMappedImpl(file);
                case UncompressedByteMapped:
                    return new StringColumnUncompressedByteMappedImpl(file);
                case ShortCompressedByteMapped:
                    return new StringColumnShortCompressedByteMappedImpl(file);
                case ByteCompressedByteMapped:
                    return new StringColumnByteCompressedByteMappedImpl(file);
                // Any other encoding is rejected with an IOException.
                default:
                    throw new IOException("Invalid file type");
            }
        } finally {
            // Runs on every path, so the stream is closed whether a reader is returned or an
            // exception is thrown.
            dis.close();
        }
    }

    public XStringColumn.Writer createWriter(File file) throws IOException {
        return new StringColumnWriter(file, true);
    }
}
