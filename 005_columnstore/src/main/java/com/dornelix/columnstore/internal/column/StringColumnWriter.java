/*
 * Writes a string column in two passes. `write()` appends each value in the uncompressed layout to
 * a ".tmp" file beside the target. When `compress` is on, it also counts runs of equal values and
 * the longest run, and collects distinct values in a `StringMapping`. The mapping is dropped once
 * it reaches `Short.MAX_VALUE` entries. `close(true)` uses those counts to pick a final layout: 1-
 * or 2-byte dictionary codes, optionally run-length encoded, or run-length encoded raw strings. It
 * writes that layout into ".tmp.cmp" and renames it over the target; otherwise it patches the
 * entry count into the temp file and renames that. Calls are expected in order: constructor,
 * writes, then one close.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XStringColumn;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/*
 * Maybe compressed/unmapped
 * Maybe compressed/mapped
 * unmapped/uncompressed
 * mapped/uncompressed
 */


public class StringColumnWriter implements XStringColumn.Writer {
	DataOutputStream output;
	int entries;
	int runs;
	/**
	 * Start value for the run trackers; the `currentRun > 0` checks keep it from ever being
	 * counted or written as a run.
	 */
	final static private String cMarker = "____BOGUS_VALUE____";
	String currentValue = cMarker;
	int currentRun = 0;
	int maxRun = 0;
	File file;
	/**
	 * Created only when `compress` is true, so every mapped layout requires compression to be
	 * requested.
	 */
	StringMapping mapping;
	boolean compress;

	/**
	 * The temp header is an int 1, a flag byte and an int count written as 0; the count is filled
	 * in or the file rewritten in `close`.
	 */
	public StringColumnWriter(File file,boolean compress) throws IOException {
		this.file =file;
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				public Void run() throws Exception {
					StringColumnWriter.this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getTempFile())));
					output.writeInt(1);
					output.writeByte(CompressionType.UncompressedUnmapped.getFlag());
					output.writeInt(0);
					return null;
				}
			});
		}
		catch (PrivilegedActionException e) {
			Exception e1 = e.getException();
			if (e1 instanceof IOException)
				throw (IOException)e1;
			throw new RuntimeException(e1);
		}
		if (compress)
			mapping = new StringMapping();
		entries = 0;
		runs = 0;
		this.compress = compress;
	}
	private File getTempFile() {
		return new File(file.getParentFile(),file.getName()+".tmp");
	}

	/**
	 * Run counts fit a signed byte only while every run is under 127; otherwise they take 2 bytes.
	 * `write` caps runs at 32767, so a short always holds them.
	 */
	private int compressionRunBytes() {
		return (maxRun<127?1:2);
	}

	/**
	 * A raw string is costed at a flat 16 bytes. A dictionary code costs 1 byte for fewer than 127
	 * distinct values, else 2.
	 */
	private int valueBytes() {
		if (mapping==null)
			return 16;
		else
			return (mapping.size()<127?1:2);
	}
	public String getCompressionDescription() {
		int runBytes = compressionRunBytes();
		int valueBytes = valueBytes();
		// Compression wins only when the run-encoded estimate is under 90% of the plain one. With
		// 1000 entries, 50 runs, a 10-value mapping and maxRun 200, the cost is 50*(2+1)=150 <
		// 1000*1*0.9=900. The result is "CompressedMapped: 150 bytes (from 16000 bytes original)".
		boolean compressed = (compress && ((runs * (runBytes+valueBytes))<(entries * valueBytes * cCompressionCostFactor)));

		if (!compressed) {
			if (mapping==null)
				return "UncompressedUnmapped: " + (entries * valueBytes)+" bytes";
			else
				return "UncompressedMapped: "+(entries * valueBytes)+ " bytes (from " + (entries * 16)+ " bytes original)";
		}
		else {
			if (mapping==null)
				return "CompressedUnmapped: " + (runs * (runBytes+valueBytes))+ " bytes (from " + (entries * 16)+ " bytes original)";
			else
				return "CompressedMapped: " + (runs * (runBytes+valueBytes))+ " bytes (from " + (entries * 16)+ " bytes original)";
		}

	}
	private static final int cUniqueThreshold = (Short.MAX_VALUE );
	private static final int cMaxCompressionRun = (Short.MAX_VALUE );
	/**
	 * Margin a compressed layout must beat, as a fraction of the uncompressed size.
	 */
	private static final double cCompressionCostFactor = 0.9;

	private void writeString(DataOutputStream os, String value) throws IOException {
		if (value!=null) {
			// Strings longer than 32767 chars keep only their first 32767; -1 is reserved to mark
			// null.
			short length = (short)Math.min(value.length(), Short.MAX_VALUE);
			os.writeShort(length);
			for (int ct=0;ct<length;ct++) {
				os.writeChar(value.charAt(ct));
			}
		}
		else
			os.writeShort(-1);
	}
	/**
	 * Reverses `writeString`; `close` uses it to read the temp file back entry by entry.
	 */
	private String readString(DataInputStream dis) throws IOException {
		int length = dis.readShort();
		if (length==-1)
			return null;
		StringBuilder buf = new StringBuilder(length);
		for (int ct=0;ct<length;ct++)
			buf.append(dis.readChar());
		return buf.toString();
	}
	public void close(final boolean commit) throws IOException {
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {

				public Void run() throws Exception {
					// Without commit, only the stream is closed and no layout is produced.
					output.close();
					if (commit) {
						File tmp = new File(file.getParentFile(),file.getName()+".tmp.cmp");
						// Fewer than 127 distinct values means every code fits one byte.
						if (mapping!=null && (mapping.size() <127)) {
							try (DataOutputStream compressedOutput =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
							compressedOutput.writeInt(1);
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
							// Skips the temp file's 9-byte header: int, flag byte and int.
							input.readInt();
							input.readByte();
							input.readInt();
							// With 1000 entries, 100 runs and maxRun 50, the cost is 100*(1+1)=200
							// < 900, so the run-length form is chosen.
							boolean compressed =(runs * (compressionRunBytes() + 1)) < (entries * 1 * cCompressionCostFactor); 

							// Index i holds the string with code i, so the reader can turn codes
							// back into strings.
							String[] inverseMap = mapping.getInverseMap();

							if (compressed) {
								if (compressionRunBytes()==1) {
									compressedOutput.writeByte(CompressionType.ByteCompressedByteMapped.getFlag());
									// The layout is flag, entry count, dictionary size, dictionary
									// strings, run count, then (run length, code) pairs.
									compressedOutput.writeInt(entries);
									compressedOutput.writeInt(inverseMap.length);
									for (int ct=0;ct<inverseMap.length;ct++) 
										writeString(compressedOutput, inverseMap[ct]);



									compressedOutput.writeInt(runs);
									// No code equals `Integer.MIN_VALUE`, and `currentRun` 0
									// suppresses output for the first entry.
									int currentValue = Integer.MIN_VALUE;
									int currentRun = 0;
									for (int ct=0;ct<entries;ct++) {
										int value =  mapping.map(readString(input));
										if (value != currentValue) {
											if (currentRun>0) {
												// Every run is under 127 here because `maxRun` is,
												// so the count fits one byte.
												compressedOutput.writeByte(currentRun);
												compressedOutput.writeByte(currentValue);
											}
											currentRun=1;
											currentValue=value;
										}
										else
											currentRun++;
									}
									// Emits the last run, which the loop only stores and does not
									// write.
									if (currentRun>0) {
										compressedOutput.writeByte(currentRun);
										compressedOutput.writeByte(currentValue);
									}
								}
								else { //compressionRunBytes()==2
									compressedOutput.writeByte(CompressionType.ShortCompressedByteMapped.getFlag());
									compressedOutput.writeInt(entries);
									compressedOutput.writeInt(inverseMap.length);
									for (int ct=0;ct<inverseMap.length;ct++) 
										writeString(compressedOutput, inverseMap[ct]);



									compressedOutput.writeInt(runs);

									int currentValue = Integer.MIN_VALUE;
									int currentRun = 0;
									for (int ct=0;ct<entries;ct++) {
										int value =  mapping.map(readString(input));
										// Splitting at 32767 matches the split in `write`, so the
										// number of pairs written equals the `runs` header.
										if ((value != currentValue) || (currentRun >=cMaxCompressionRun)) {
											if (currentRun>0) {
												compressedOutput.writeShort(currentRun);
												compressedOutput.writeByte(currentValue);
											}
											currentRun=1;
											currentValue=value;
										}
										else
											currentRun++;
									}
									if (currentRun>0) {
										compressedOutput.writeShort(currentRun);
										compressedOutput.writeByte(currentValue);
									}
								}
							}
							else {
								// Without runs, a single code byte follows the dictionary for each
								// entry, and no run count is written.
								compressedOutput.writeByte(CompressionType.UncompressedByteMapped.getFlag());
								compressedOutput.writeInt(entries);
								compressedOutput.writeInt(inverseMap.length);
								for (int ct=0;ct<inverseMap.length;ct++) 
									writeString(compressedOutput, inverseMap[ct]);

								for (int ct=0;ct<entries;ct++) {
									compressedOutput.writeByte( mapping.map(readString(input)));
								}
							}
							}
							}
							file.delete();
							if (!tmp.renameTo(file)){ 
								throw new IOException("Couldn't rename file to "+file);
							}
						}
						else if (mapping!=null &&(mapping.size <cMaxCompressionRun)) {
							try (DataOutputStream compressedOutput =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
							compressedOutput.writeInt(1);
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
							input.readInt();
							input.readByte();
							input.readInt();
							// Same test as the byte branch, with 2-byte codes.
							boolean compressed =(runs * (compressionRunBytes() + 2)) < (entries * 2 * cCompressionCostFactor); 

							String[] inverseMap = mapping.getInverseMap();

							if (compressed) {
								if (compressionRunBytes()==1) {
									compressedOutput.writeByte(CompressionType.ByteCompressedShortMapped.getFlag());
									compressedOutput.writeInt(entries);
									compressedOutput.writeInt(inverseMap.length);
									for (int ct=0;ct<inverseMap.length;ct++) 
										writeString(compressedOutput, inverseMap[ct]);

									compressedOutput.writeInt(runs);
									int currentValue = Integer.MIN_VALUE;
									int currentRun = 0;
									for (int ct=0;ct<entries;ct++) {
										int value =  mapping.map(readString(input));
										if (value != currentValue) {
											if (currentRun>0) {
												compressedOutput.writeByte(currentRun);
												compressedOutput.writeShort(currentValue);
											}
											currentRun=1;
											currentValue=value;
										}
										else
											currentRun++;
									}
									if (currentRun>0) {
										compressedOutput.writeByte(currentRun);
										compressedOutput.writeShort(currentValue);
									}
								}
								else { //compressionRunBytes()==2
									compressedOutput.writeByte(CompressionType.ShortCompressedShortMapped.getFlag());
									compressedOutput.writeInt(entries);
									compressedOutput.writeInt(inverseMap.length);
									for (int ct=0;ct<inverseMap.length;ct++) 
										writeString(compressedOutput, inverseMap[ct]);



									compressedOutput.writeInt(runs);

									int currentValue = Integer.MIN_VALUE;
									int currentRun = 0;
									for (int ct=0;ct<entries;ct++) {
										int value =  mapping.map(readString(input));
										// The cap keeps each short run count within
										// `Short.MAX_VALUE` and in step with the run count from
										// `write`.
										if ((value != currentValue) || (currentRun >=cMaxCompressionRun)) {
											if (currentRun>0) {
												compressedOutput.writeShort(currentRun);
												compressedOutput.writeShort(currentValue);
											}
											currentRun=1;
											currentValue=value;
										}
										else
											currentRun++;
									}
									if (currentRun>0) {
										compressedOutput.writeShort(currentRun);
										compressedOutput.writeShort(currentValue);
									}
								}
							}
							else { // === uncompressed short mapped
								// One 2-byte code per entry after the dictionary.
								compressedOutput.writeByte(CompressionType.UncompressedShortMapped.getFlag());
								compressedOutput.writeInt(entries);
								compressedOutput.writeInt(inverseMap.length);
								for (int ct=0;ct<inverseMap.length;ct++) 
									writeString(compressedOutput, inverseMap[ct]);
								for (int ct=0;ct<entries;ct++) {
									compressedOutput.writeShort(mapping.map(readString(input)));
								}
							}

							}
							}
							file.delete();
							if (!tmp.renameTo(file)){ 
								throw new IOException("Couldn't rename file to "+file);
							}
						}
						else if (compress && ((runs * (compressionRunBytes() + 16)) < (entries * 16 * cCompressionCostFactor))) { // compressed unmapped
							try (DataOutputStream compressedOutput =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
							compressedOutput.writeInt(1);
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
							input.readInt();
							input.readByte();
							input.readInt();
							if (compressionRunBytes()== 1) {
								compressedOutput.writeByte(CompressionType.ByteCompressedUnmapped.getFlag());
								compressedOutput.writeInt(entries);
								// This layout has no dictionary: flag, entry count, run count,
								// then (run length, string) pairs.
								compressedOutput.writeInt(runs);

								String currentValue = cMarker;
								int currentRun = 0;
								for (int ct=0;ct<entries;ct++) {
									String value =  readString(input);
									// Compares strings, nulls included, since no codes exist in
									// this branch.
									if (!ObjectUtilities.equals(value,currentValue)) {
										if (currentRun>0) {
											compressedOutput.writeByte(currentRun);
											writeString(compressedOutput,currentValue);
										}
										currentRun=1;
										currentValue=value;
									}
									else
										currentRun++;
								}
								if (currentRun>0) {
									compressedOutput.writeByte(currentRun);
									writeString(compressedOutput,currentValue);
								}
							}
							else { // ============== short compressed unmapped
								compressedOutput.writeByte(CompressionType.ShortCompressedUnmapped.getFlag());
								compressedOutput.writeInt(entries);
								compressedOutput.writeInt(runs);

								String currentValue = cMarker;
								int currentRun = 0;
								for (int ct=0;ct<entries;ct++) {
									String value =  readString(input);
									// Splits runs at 32767 as `write` does, so the pair count
									// matches `runs`.
									if ((!ObjectUtilities.equals(value,currentValue)) || (currentRun >=cMaxCompressionRun)) {
										if (currentRun>0) {
											compressedOutput.writeShort(currentRun);
											writeString(compressedOutput,currentValue);
										}
										currentRun=1;
										currentValue=value;
									}
									else
										currentRun++;
								}
								if (currentRun>0) {
									compressedOutput.writeShort(currentRun);
									writeString(compressedOutput,currentValue);
								}
							}
							}
							}
							file.delete();
							if (!tmp.renameTo(file)){ 
								throw new IOException("Couldn't rename file to "+file);
							}

						}
						else {
							// The target is deleted first so the rename can take its place.
							file.delete();
							try (RandomAccessFile raf = new RandomAccessFile(getTempFile(),"rw")) {
							// Offset 5 skips the int version and flag byte to overwrite the count
							// placeholder written as 0.
							raf.seek(5);
							raf.writeInt(entries);
							}
							if (!getTempFile().renameTo(file)){ 
								throw new IOException("Couldn't rename file to "+file);
							}
						}
						// Removes whichever intermediate file was not renamed onto the target.
						tmp.delete();
						getTempFile().delete();
					}
					return null;
				}

			});
		}
		catch (PrivilegedActionException e) {
			// Unwraps the privileged-action failure so `IOException` keeps its type and other
			// checked exceptions surface as `RuntimeException`.
			Exception e1 = e.getException();
			if (e1 instanceof IOException)
				throw (IOException)e1;
			throw new RuntimeException(e1);
		}
	}
	public void writeNull() throws IOException {
		write((String)null);

	}
	/**
	 * Writing "a", "a", "b" gives `runs` 2 and `maxRun` 2. A run stops growing at 32767 and a new
	 * one starts, even for an equal value. Entries are counted and written whether or not
	 * `compress` is set.
	 */
	public void write(String value) throws IOException {
		if (compress) {
			if (currentRun > 0 && ObjectUtilities.equals(currentValue, value) && (currentRun <cMaxCompressionRun)) {
				currentRun++;
			}
			else  {
				runs++;
				currentRun = 1; 
				currentValue = value;
			}
			if (currentRun>maxRun)
				maxRun = currentRun;
			if (mapping!=null) {
				mapping.add(value);
				// Discarding the mapping at 32767 distinct values keeps codes within a short and
				// forces an unmapped layout in `close`.
				if (mapping.size() >= cMaxCompressionRun)
					mapping = null;
			}
		} 
		entries++;
		writeString(output, value);

	}

}
