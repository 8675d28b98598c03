/*
 * Stores a boolean column as 31-bit words with run-length compression. A word of all ones or all
 * zeros is folded into a compressed word: its top bit marks it as compressed, the next bit gives
 * the fill value and the low 30 bits count the words in the run. Any other word is written
 * literally with its top bit clear. The writers buffer a pending run and flush it when the fill
 * changes or a mixed word arrives; on commit they patch the value and word counts into the header
 * at offsets 5 and 9. The reader decodes one bit per next call, and split cuts the column into
 * pieces that each resume from a saved decoder state.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XBooleanColumn;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BooleanColumn extends AbstractColumn implements XBooleanColumn
{
	private static final int cCompressedBitMask = 0x80000000;
	private static final int cCompressedValueMask = 0x40000000;

	public static class Factory implements XBooleanColumn.Factory
	{
		public XBooleanColumn create(File file) throws IOException
		{
			return new BooleanColumn(file);
		}

		public XBooleanColumn.Writer createWriter(File file) throws IOException
		{
			return new FileWriter(file);
		}

		public MemoryWriter createMemoryWriter()
		{
			return new MemoryWriter();
		}
	}

	public static class MemoryWriter extends AbstractWriter implements XBooleanColumn.MemoryWriter
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteBuffer buffer;

		public MemoryWriter()
		{
			try
			{
				setOutput(bos);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public void write(boolean value)
		{
			try { super.write(value); } catch (IOException e) { throw new RuntimeException(e); }
		}

		@Override
		public void close(boolean commit)
		{
			try
			{
				super.close(commit);
				// bos is dropped only after super.close, because writeLengths still reads it
				// there.
				bos = null;
			}
			catch (IOException e) { throw new RuntimeException(e); }
		}

		@Override
		protected void writeLengths() throws IOException
		{
			byte[] bytes = bos.toByteArray();
			buffer = ByteBuffer.wrap(bytes);
			// Absolute puts patch the header without moving the position, so the buffer is still
			// at 0 when getColumn hands it to setRawData.
			buffer.putInt(5, count);
			buffer.putInt(9, wordCount);
		}

		@Override
		public XBooleanColumn getColumn()
		{
			// Asking for the column before closing commits the writer first.
			if (buffer == null)
				close(true);
			return new BooleanColumn(buffer);
		}
	}

	public static class FileWriter extends AbstractWriter
	{
		File file;

		public FileWriter(File file) throws IOException
		{
			setOutput(new FileOutputStream(file));
			this.file = file;
		}

		@Override
		protected void writeLengths() throws IOException
		{
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Offset 5 skips the int file type and the compression byte; the two ints written
			// there are the value count and the word count.
			raf.seek(5);
			raf.writeInt(count);
			raf.writeInt(wordCount);
			raf.close();
		}
	}

	public static abstract class AbstractWriter implements XBooleanColumn.Writer
	{
		DataOutputStream output;
		int count;
		int wordCount;
		int currentCount;
		int currentWord;
		int previousCompressedWord;

		protected void setOutput(OutputStream stream) throws IOException
		{
			this.output = new DataOutputStream(stream);
			output.writeInt(1); // file type
			output.writeByte(0); // compression bits
			output.writeInt(0); // initial length
			output.writeInt(0); // initial word count
		}

		public void write(boolean value) throws IOException
		{
			// Bits fill the word from bit 0 upward, so the first value written is its lowest bit.
			if (value)
				currentWord = currentWord | (1<<currentCount);
			currentCount++;
			count++;

			if (currentCount == 31) // a complete word
			{
				// Integer.MAX_VALUE is 31 ones, the only full word that is all true.
				if (currentWord == Integer.MAX_VALUE) // saturated with 1s
				{
					if (previousCompressedWord != 0) // already have CW buffered
					{
						if ((previousCompressedWord & 0x40000000) == 0) // already buffering a 0s CW
						{
							output.writeInt(previousCompressedWord); // write the CW
							wordCount++;
							// By the reader's masks, this constant has the compressed and ones
							// bits set and a run length of 1.
							previousCompressedWord = -1073741823; // buffer the new CW
						}
						else
							previousCompressedWord++; // increment run length
					}
					else
						previousCompressedWord = -1073741823;
				}
				else if (currentWord == 0) // all 0s
				{
					if (previousCompressedWord != 0) // already have CW buffered
					{
						if ((previousCompressedWord & 0x40000000) != 0) // already buffering a 1s CW
						{
							output.writeInt(previousCompressedWord); // write the CW
							wordCount++;
							// By the reader's masks, this constant has the compressed bit set, the
							// fill bit clear and a run length of 1.
							previousCompressedWord = -2147483647; // buffer the new CW
						}
						else
							previousCompressedWord++; // increment run length
					}
					else
						previousCompressedWord = -2147483647;
				}
				else // mixed 1s and 0s
				{
					if (previousCompressedWord != 0)
					{
						output.writeInt(previousCompressedWord); // flush the CW to output
						wordCount++;
						previousCompressedWord = 0;
					}
					// A mixed word has bit 31 clear, which the reader treats as literal.
					output.writeInt(currentWord);
					wordCount++;
				}
				currentWord = 0;
				currentCount = 0;
			}
		}

		public void close(boolean commit) throws IOException
		{
			if (previousCompressedWord != 0)
			{
				output.writeInt(previousCompressedWord);
				wordCount++;
			}
			// The last, partial word is always written, even when it holds no bits; the reader
			// stops at the value count, so the unused bits are never read.
			output.writeInt(currentWord);
			wordCount++;
			output.close();
			output = null;
			if (commit)
				writeLengths();
		}

		protected abstract void writeLengths() throws IOException;

		public String getCompressionDescription()
		{
			return "Run length hybrid bitfield compression";
		}

		public void writeNull() throws IOException
		{
			throw new IOException("Cannot write null bits!!");
		}
	}

	int remainingCompressedWords = 0;
	/**
	 * 0x2 is the decoder's used-up state: the first next call loads a word from the buffer, and
	 * getBoolean reads false before that call.
	 */
	int currentWord = 0x00000002;
	int initialRemainingCompressedWords = 0;
	int initialCurrentWord = 0x00000002;
	/**
	 * Values consumed since the last rewind; next returns false once this reaches length.
	 */
	int currentOffset;

	BooleanColumn[] cachedSplits;

	public BooleanColumn(File file) throws IOException
	{
			super(file);
	}

	protected BooleanColumn(ByteBuffer data, int length, int initialRemainingCompressedWords, int initialCurrentWord)
	{
		super(data, length);
		this.initialRemainingCompressedWords = initialRemainingCompressedWords;
		this.remainingCompressedWords = initialRemainingCompressedWords;
		this.initialCurrentWord = initialCurrentWord;
		this.currentWord = initialCurrentWord;
	}

	protected BooleanColumn(ByteBuffer data)
	{
		setRawData(data);
	}

	public Object get()
	{
		return getBoolean();
	}

	public boolean getBoolean()
	{
		if ((currentWord & (1L)) != 0)
			return true;
		return false;
	}

	public CompressionType getCompression()
	{
		return CompressionType.ShortCompressedUnmapped;
	}

	public boolean isNull()
	{
		return false;
	}

	@Override
	protected void init()
	{
		super.init();
		data.getInt(); // word count
	}

	@Override
	public void rewind()
	{
		super.rewind();
		currentOffset = 0;
		remainingCompressedWords = initialRemainingCompressedWords;
		currentWord = initialCurrentWord;
	}

	public boolean next()
	{
		if (currentOffset < length)
		{
			// A loaded word carries a sentinel bit at position 31 above its 31 values and shifts
			// right once per value. When only the sentinel at bit 1 and the current value at bit 0
			// remain, the word is used up; a literal loads as word | 0x80000000 and reaches that
			// state after 30 shifts.
			if ((currentWord & 0xfffffffe) == 0x00000002)
			{
				if (remainingCompressedWords == 0)
				{
					int word = data.getInt();
					if ((word & 0x80000000) != 0) // compressed word
					{
						// A run of n words leaves n-1 to repeat; ones load as 0xffffffff and zeros
						// as 0x80000000, both with the sentinel at bit 31.
						remainingCompressedWords = (word & 0x3fffffff) - 1;
						if ((word & 0x40000000) != 0)
							currentWord = 0xffffffff;
						else
							currentWord = 0x80000000;
					}
					else
						currentWord = word | 0x80000000;
				}
				else
				{
					remainingCompressedWords--;
					// Inside a run, the previous word's last bit is the fill value, so it picks
					// which full word to reload.
					if ((currentWord & 1) == 0)
						currentWord = 0x80000000;
					else
						currentWord = 0xffffffff;
				}
			}
			else
				currentWord = currentWord >>> 1;

			currentOffset++;
			return true;
		}
		return false;
	}

	public BooleanColumn[] split(int pieces)
	{
		if (pieces <= 1)
			return new BooleanColumn[] { duplicate() };
		// Repeat calls with the same count return fresh copies of the same pieces.
		if (cachedSplits != null && cachedSplits.length == pieces)
			return copy(cachedSplits);
		rewind();
		// Pieces never outnumber values, and a length of 0 still gives one piece.
		int actual = Math.max(1, Math.min(pieces, length));
		BooleanColumn[] split = new BooleanColumn[actual];
		// Example: length 11 in 3 pieces: 11/3 = 3. That gives pieces of 3, 3 and 5, since the last
		// piece takes what remains.
		int splitLength = length/actual;
		for (int ct = 0; ct < actual; ct++)
		{
			// Each piece gets its own buffer marked at the current read position, plus the decoder
			// state at that point, so its rewind returns to its own first value; this column then
			// steps over that piece's values.
			ByteBuffer splitBuffer = data.duplicate();
			splitBuffer.mark();
			if (ct < actual-1)
			{
				split[ct] = new BooleanColumn(splitBuffer, splitLength, remainingCompressedWords, currentWord);
				for (int i = 0; i < splitLength; i++)
					next();
			}
			else
				split[ct] = new BooleanColumn(splitBuffer, length-splitLength*(actual-1), remainingCompressedWords, currentWord);
		}
		// Leaves this column at its first value after the walk.
		rewind();
		cachedSplits = split;
		return split;
	}

	public BooleanColumn duplicate()
	{
		// The copy reads on from the current position and keeps the initial state, so its rewind
		// goes back to the same start as this column's.
		BooleanColumn value = new BooleanColumn(data.duplicate(), length, initialRemainingCompressedWords, initialCurrentWord);
		value.remainingCompressedWords = remainingCompressedWords;
		value.currentWord = currentWord;
		value.currentOffset = currentOffset;
		return value;
	}

	/**
	 * Fixed bounds, returned without reading the data.
	 */
	public Object getMax()
	{
		return Boolean.TRUE;
	}

	public Object getMin()
	{
		return Boolean.FALSE;
	}
}
