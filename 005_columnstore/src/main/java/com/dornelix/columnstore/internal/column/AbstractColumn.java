/*
 * Base for columns stored as a header followed by encoded values, held in a ByteBuffer. The buffer
 * is either memory-mapped from the file or read whole into the heap, depending on the
 * Column.useMemMap property, which is on by default. setRawData reads the header through the
 * overridable init and then marks the buffer, so rewind returns a column to its first value.
 * Subclasses supply next and duplicate, and skip and copy build on them.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;

public abstract class AbstractColumn implements XColumn
{
	private static final boolean cUseMappedBuffers = AccessController.doPrivileged(Priv.getBooleanSystemProperty("Column.useMemMap", true));
	private static final boolean cRemapToSplit = AccessController.doPrivileged(Priv.getBooleanSystemProperty("Column.remapToSplit"));

	protected File file;
	protected int length;
	protected ByteBuffer data;

	protected AbstractColumn(){}

	protected AbstractColumn(File file) throws IOException
	{
		this.file = file;
		ByteBuffer buffer;
		if (cUseMappedBuffers)
		{
			FileInputStream fis = new FileInputStream(file);
			FileChannel channel = fis.getChannel();
			// A mapping stays valid after its channel is closed, so the stream and channel are
			// released at once.
			buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
			channel.close();
			fis.close();
		}
		else
		{
			buffer = ByteBuffer.allocate((int)file.length());
			FileInputStream fis = new FileInputStream(file);
			fis.read(buffer.array());
			fis.close();
		}
		setRawData(buffer);
	}

	/**
	 * When Column.remapToSplit is set, a new buffer over the file is made and given this buffer's
	 * position and limit, with its mark at that position; otherwise a duplicate shares the
	 * contents but keeps its own position and mark.
	 */
	protected ByteBuffer getSplitBuffer()
	{
		if (cRemapToSplit)
		{
			ByteBuffer buffer;
			try
			{
				if (cUseMappedBuffers)
				{
					FileInputStream fis = new FileInputStream(file);
					FileChannel channel = fis.getChannel();
					buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
					channel.close();
					fis.close();
				}
				else
				{
					buffer = ByteBuffer.allocate((int)file.length());
					FileInputStream fis = new FileInputStream(file);
					fis.read(buffer.array());
					fis.close();
				}
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}

			buffer.position(data.position());
			buffer.limit(data.limit());
			buffer.mark();
			return buffer;
		}
		else
			return data.duplicate();
	}

	protected void setRawData(ByteBuffer data)
	{
		this.data = data;
		init();
		// The mark sits just past the header that init consumed, which is where rewind returns.
		data.mark();
	}

	/**
	 * Takes a buffer the caller has already positioned and marked; neither init nor mark runs
	 * here.
	 */
	protected AbstractColumn(ByteBuffer data, int length)
	{
		this.data = data;
		this.length = length;
	}

	protected void init()
	{
		data.getInt(); // type
		data.get(); // compression type
		length = data.getInt();
	}

	public void rewind()
	{
		data.reset();
	}

	public void skip(int n)
	{
		for (int ct = 0; ct < n; ct++)
			next();
	}

	public int getSize()
	{
		return length;
	}

	/**
	 * Fresh copies of the pieces an earlier split cut, each at its first row, so that no caller
	 * gets pieces another caller has read or is reading.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends XColumn> T[] copy(T[] pieces)
	{
		final T[] copies = pieces.clone();
		for (int ct = 0; ct < copies.length; ct++)
		{
			copies[ct] = (T)pieces[ct].duplicate();
			copies[ct].rewind();
		}
		return copies;
	}
}
