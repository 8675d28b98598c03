/*
 * Base for column writers that stage output in a temporary place: a file named after the target
 * with ".tmp" added, in the same directory, or an in-memory byte array when no file is given.
 * Subclasses write through getTempOutputStream and then read back through getTempInputStream. In
 * memory mode, the byte array exists only after an output stream has been requested. The header
 * holds the format version, a compression flag byte and an encryption byte.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class AbstractColumnWriter
{
	protected ByteArrayOutputStream bos;
	protected File file;
	
	/**
	 * 
	 * @param file File to write to; when null, data is kept in memory.
	 */
	protected AbstractColumnWriter(File file)
	{
		this.file = file;
	}
	
	protected HeaderInfo readHeader(DataInputStream in) throws IOException
	{
		return ColumnUtils.readHeader(in);
	}
	
	protected File getTempFile()
	{
		return new File(file.getParentFile(), file.getName() + ".tmp");
	}
	
	protected DataInputStream getTempInputStream() throws IOException
	{
		// The temp file is always opened as plain bytes, whatever the encryption setting.
		if (file != null) return ColumnUtils.getInputStream(getTempFile(), false);
		// In memory mode, reading before any getTempOutputStream call fails here.
		if (bos == null) throw new IOException("No byte array supplied");
		
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		
		return new DataInputStream(bis);
	}
	
	protected DataOutputStream getTempOutputStream() throws IOException
	{
		if (file != null) return ColumnUtils.getOutputStream(getTempFile(), false);
		
		// Each call starts a new buffer and discards the bytes of any earlier one.
		bos = new ByteArrayOutputStream();
		
		return new DataOutputStream(bos);
	}
	
	protected DataOutputStream writeHeader(DataOutputStream dos, CompressionType compressionType) throws IOException
	{
		dos.writeInt(Constants.VERSION);
		dos.write(compressionType.getFlag());
		dos.write(Constants.useEncryption() ? 1 : 0);
		
		return dos;
	}
}
