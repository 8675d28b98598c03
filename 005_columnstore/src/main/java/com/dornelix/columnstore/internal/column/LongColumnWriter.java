/*
 * Writes a column of long values in two passes. Each write() appends the raw 8-byte value to a
 * ".tmp" file after a placeholder header and updates the entry count, minimum and maximum. When
 * compression is on, it also counts runs, tracks the longest run and maps distinct values to
 * indices. close(true) then picks the smallest layout (byte or short index mapping, run-length
 * encoding of raw longs, or the raw values), rewrites the temporary data into a ".tmp.cmp" file
 * when needed, and renames the result over the target. getCompressionDescription estimates the
 * same choice from the running counters, and all writes must come before a single close.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XLongColumn;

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

public class LongColumnWriter implements XLongColumn.Writer {

	/**
	 * A layout counts as compressed only if its estimated size is below 90% of the uncompressed
	 * size; for example, 1000 one-byte entries must shrink to fewer than 900 bytes of runs.
	 */
	private final static double cCompressionCostFactor = 0.9;
	/**
	 * Once the mapping reaches this many distinct values it is discarded, so a mapping that is
	 * still present holds fewer than 32767 keys and every index fits a signed short.
	 */
	private final static int cUniqueThreshold = 32767;
	/**
	 * write() and the short-length encoders in close split a run at this length, so every stored
	 * run length fits a signed short.
	 */
	private final static int cMaxCompressionRun = 32767;

	File file;
	/**
	 * Targets the temporary file, not the final one; the header at its start is a placeholder that
	 * close replaces or patches.
	 */
	DataOutputStream output;
	/**
	 * Every written value is counted, nulls included.
	 */
	int entries;
	/**
	 * close writes this as the run count, so its encoders must split runs exactly as write() does.
	 */
	int runs;
	/**
	 * Covers non-null values only; if nothing but nulls is written, max stays Long.MIN_VALUE and
	 * min stays Long.MAX_VALUE.
	 */
	long max = Long.MIN_VALUE;
	long min = Long.MAX_VALUE;

	/**
	 * The run in progress; a currentRun of zero means no run has started, so the first write
	 * always opens one.
	 */
	long currentValue = Long.MIN_VALUE;
	int currentRun = 0;
	/**
	 * Decides whether close stores run lengths in one byte or two.
	 */
	int maxRun = 0;

	/**
	 * Null when compression is off or after too many distinct values; otherwise it gives each
	 * distinct value its first-seen index.
	 */
	LongMapping mapping;

	boolean compress;

	/**
	 * Opens the temporary file in a privileged action and writes a 21-byte header: the version
	 * int, the flag byte, then a zero entry count, minimum and maximum for close to fill in.
	 */
	public LongColumnWriter(File file, boolean compress) throws IOException {
		this.file = file;

		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				@Override
				public Void run() throws Exception {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getTempFile())));
					
					// Header
					output.writeInt(1);
			
					// Description
					output.writeByte(CompressionType.UncompressedUnmapped.getFlag());
			
					// Number of entries
					output.writeInt(0);
			
					// Minimum value
					output.writeLong(0);
			
					// Maximum value
					output.writeLong(0);

					return null;
				}
			});
		} catch(PrivilegedActionException e) {
			// Unwraps the privileged action's checked exception so callers see the IOException
			// itself; any other checked exception becomes a RuntimeException.
			Exception e1 = e.getException();
			if (e1 instanceof IOException) {
				throw (IOException) e1;
			} else {
				throw new RuntimeException(e1);
			}
		}

		if (compress) {
			mapping = new LongMapping();
		}

		entries = 0;
		runs = 0;

		this.compress = compress;
	}

	/**
	 * The raw data lives beside the target as "<name>.tmp", so every final rename stays within one
	 * directory.
	 */
	private File getTempFile() {
		return new File(file.getParentFile(), file.getName() + ".tmp");
	}

	/**
	 * Run lengths use one byte only while every run so far is shorter than 127, which keeps them
	 * positive in a signed byte.
	 */
	private int compressionRunBytes() {
		return maxRun < 127 ? 1 : 2;
	}

	/**
	 * Gives the bytes per stored value: 8 for raw longs, or 1 or 2 for a mapped index, using the
	 * same thresholds as close.
	 */
	private int valueBytes() {
		if (mapping == null) {
			return 8;
		} else if (mapping.size() < 127) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Estimates the layout close would pick, leaving out headers and the mapping table. For
	 * example, 1000 entries of 3 distinct values in 10 runs of 100 give valueBytes 1 and runBytes
	 * 1. Since 10*2=20 is below 900, the result is "CompressedMapped: 20 bytes (from 8000 bytes
	 * original)".
	 */
	@Override
	public String getCompressionDescription() {
		int runBytes = compressionRunBytes();
		int valueBytes = valueBytes();

		boolean compressed = compress && runs * (runBytes + valueBytes) <
				(entries * valueBytes * cCompressionCostFactor);

		if (! compressed) {
			if (mapping == null) {
				return "UncompressedUnmapped: " + (entries * valueBytes) + " bytes";
			} else {
				return "UncompressedMapped: " + (entries * valueBytes) + " bytes (from " + (entries * 8) + " bytes original)";
			}
		} else {
			if (mapping == null) {
				return "CompressedUnmapped: " + (runs * (runBytes + valueBytes)) + " bytes (from " + (entries * 8) + " bytes original)";
			} else {
				return "CompressedMapped: " + (runs * (runBytes + valueBytes)) + " bytes (from " + (entries * 8) + " bytes original)";
			}
		}
	}

	/**
	 * With commit false, this only closes the stream and leaves the ".tmp" file in place. With
	 * commit true, exactly one of four branches produces the target file, chosen by mapping size
	 * first and then by the compression estimate.
	 */
	@Override
	public void close(final boolean commit) throws IOException {
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				@Override
				public Void run() throws Exception {
	
					// Flushes the buffered values so the reread below sees all of them; after
					// this, the writer cannot take more values.
					output.close();
					
					if (commit) {
						// Receives the rewritten layout and is renamed to the target; any leftover
						// copy is deleted at the end.
						File tmp = new File(file.getParentFile(), file.getName() + ".tmp.cmp");

						// With fewer than 127 distinct values, every index from 0 to 126 fits one
						// signed byte.
						if (mapping != null && mapping.size() < 127) {
							// Byte mapping required

							try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
			
							// Header
							compressedOutput.writeInt(1);
	
							// Rereads the raw values; the five reads below skip the 21-byte
							// placeholder header.
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
			
							// Compressed header
							input.readInt(); // version
							input.readByte(); // description - will ignore and calculate as we have more information
							input.readInt(); // number of entries
							input.readLong(); // minimum value
							input.readLong(); // maximum value
			
							// Work out whether it would save more space to compress or store uncompressed
							// Since we're mapping to bytes, sizeof value is 1
							boolean compressed = (runs * (compressionRunBytes() + 1) < (entries * 1 * cCompressionCostFactor)); // Uncompressed bytes
			
							// Lists the distinct values in index order so a reader can turn a
							// stored index back into its long; every mapped layout writes it after
							// entries, min and max.
							long[] inverseMap = mapping.getInverseMap();
			
							// Compare 10 runs over 1000 entries: 10*(1+1)=20 is below 900, so runs
							// are stored as (length, index) pairs after the run count.
							if (compressed) {
								if (compressionRunBytes() == 1) {
									// Write description
									compressedOutput.writeByte(CompressionType.ByteCompressedByteMapped.getFlag());
			
									// Write count of entries
									compressedOutput.writeInt(entries);
			
									// Write minimum and maximum
									compressedOutput.writeLong(min);
									compressedOutput.writeLong(max);
			
									// Write inverse mapping
									compressedOutput.writeInt(inverseMap.length);
									for(int ct = 0; ct < inverseMap.length; ct++) {
										compressedOutput.writeLong(inverseMap[ct]);
									}
			
									// Write run count
									compressedOutput.writeInt(runs);
			
									// Integer.MIN_VALUE is never a mapped index, since indices
									// start at 0, so the first value always opens a run. No length
									// cap is needed because maxRun below 127 means no run reached
									// 127, so the pairs written equal runs.
									int currentValue = Integer.MIN_VALUE, currentRun = 0;
									for(int ct = 0; ct < entries; ct++) {
										int value = mapping.map(input.readLong());
										if (value != currentValue) {
											if (currentRun > 0) {
												compressedOutput.writeByte(currentRun);
												compressedOutput.writeByte(currentValue);
											}
			
											currentRun = 1;
											currentValue = value;
										} else {
											currentRun++;
										}
									}
			
									if (currentRun > 0) {
										compressedOutput.writeByte(currentRun);
										compressedOutput.writeByte(currentValue);
									}
								} else {
									// Write description
									compressedOutput.writeByte(CompressionType.ShortCompressedByteMapped.getFlag());
			
									// Write count of entries
									compressedOutput.writeInt(entries);
			
									// Write minimum and maximum
									compressedOutput.writeLong(min);
									compressedOutput.writeLong(max);
			
									// Write inverse mapping
									compressedOutput.writeInt(inverseMap.length);
									for(int ct = 0; ct < inverseMap.length; ct++) {
										compressedOutput.writeLong(inverseMap[ct]);
									}
			
									// Write run count
									compressedOutput.writeInt(runs);
			
									int currentValue = Integer.MIN_VALUE, currentRun = 0;
									for(int ct = 0; ct < entries; ct++) {
										int value = mapping.map(input.readLong());
										// The cap mirrors write(): 40000 equal values become pairs
										// of 32767 and 7233, so the number of pairs still matches
										// the stored run count.
										if (value == currentValue && currentRun < cMaxCompressionRun) {
											currentRun++;
										} else {
											if (currentRun > 0) {
												compressedOutput.writeShort(currentRun);
												compressedOutput.writeByte(currentValue);
											}
			
											currentRun = 1;
											currentValue = value;
										}
									}
			
									if (currentRun > 0) {
										compressedOutput.writeShort(currentRun);
										compressedOutput.writeByte(currentValue);
									}
								}
							} else {
								// Write description
								compressedOutput.writeByte(CompressionType.UncompressedByteMapped.getFlag());
	
								// Write count of entries
								compressedOutput.writeInt(entries);
	
								// Write minimum and maximum
								compressedOutput.writeLong(min);
								compressedOutput.writeLong(max);
	
								// Write inverse mapping
								compressedOutput.writeInt(inverseMap.length);
								for(int ct = 0; ct < inverseMap.length; ct++) {
									compressedOutput.writeLong(inverseMap[ct]);
								}
	
								// Write out data
								for(int ct = 0; ct < entries; ct++) {
									// Uncompressed mapped layout: one index per entry in write
									// order, with no run count.
									compressedOutput.writeByte(mapping.map(input.readLong()));
								}
							}
	
							}
							}
			
							// Removes any existing target first, then checks the rename, because
							// renameTo signals failure only by returning false.
							file.delete();
			
							if (! tmp.renameTo(file)) {
								throw new IOException("Couldn't rename file to " + file);
							}
						} else if (mapping != null && mapping.size() < 32767) {
							// Short mapping required

							try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
			
							// Header
							compressedOutput.writeInt(1);
	
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
			
							// Compressed header
							input.readInt(); // version
							input.readByte(); // description - will ignore and calculate as we have more information
							input.readInt(); // number of entries
							input.readLong(); // minimum value
							input.readLong(); // maximum value
			
							// Work out whether it would save more space to compress or store uncompressed
							boolean compressed = (runs * (compressionRunBytes() + 2) < (entries * 2 * cCompressionCostFactor)); // Uncompressed bytes
			
							// Same layout as the byte-mapped case, but indices take two bytes; for
							// example, 10 runs over 1000 entries cost 10*(1+2)=30 against a limit
							// of 1800.
							long[] inverseMap = mapping.getInverseMap();
			
							if (compressed) {
								if (compressionRunBytes() == 1) {
									// Write description
									compressedOutput.writeByte(CompressionType.ByteCompressedShortMapped.getFlag());
			
									// Write count of entries
									compressedOutput.writeInt(entries);
			
									// Write minimum and maximum
									compressedOutput.writeLong(min);
									compressedOutput.writeLong(max);
			
									// Write inverse mapping
									compressedOutput.writeInt(inverseMap.length);
									for(int ct = 0; ct < inverseMap.length; ct++) {
										compressedOutput.writeLong(inverseMap[ct]);
									}
			
									// Write run count
									compressedOutput.writeInt(runs);
			
									int currentValue = Integer.MIN_VALUE, currentRun = 0;
									for(int ct = 0; ct < entries; ct++) {
										int value = mapping.map(input.readLong());
										if (value != currentValue) {
											if (currentRun > 0) {
												compressedOutput.writeByte(currentRun);
												compressedOutput.writeShort(currentValue);
											}
			
											currentRun = 1;
											currentValue = value;
										} else {
											currentRun++;
										}
									}
			
									if (currentRun > 0) {
										compressedOutput.writeByte(currentRun);
										compressedOutput.writeShort(currentValue);
									}
								} else {
									// Write description
									compressedOutput.writeByte(CompressionType.ShortCompressedShortMapped.getFlag());
			
									// Write count of entries
									compressedOutput.writeInt(entries);
			
									// Write minimum and maximum
									compressedOutput.writeLong(min);
									compressedOutput.writeLong(max);
									
									// Write inverse mapping
									compressedOutput.writeInt(inverseMap.length);
									for(int ct = 0; ct < inverseMap.length; ct++) {
										compressedOutput.writeLong(inverseMap[ct]);
									}
			
									// Write run count
									compressedOutput.writeInt(runs);
			
									int currentValue = Integer.MIN_VALUE, currentRun = 0;
									for(int ct = 0; ct < entries; ct++) {
										int value = mapping.map(input.readLong());
										if (value == currentValue && currentRun < cMaxCompressionRun) {
											currentRun++;
										} else {
											if (currentRun > 0) {
												compressedOutput.writeShort(currentRun);
												compressedOutput.writeShort(currentValue);
											}
			
											currentRun = 1;
											currentValue = value;
										}
									}
			
									if (currentRun > 0) {
										compressedOutput.writeShort(currentRun);
										compressedOutput.writeShort(currentValue);
									}
								}
							} else {
								// Write description
								compressedOutput.writeByte(CompressionType.UncompressedShortMapped.getFlag());
			
								// Write count of entries
								compressedOutput.writeInt(entries);
			
								// Write minimum and maximum
								compressedOutput.writeLong(min);
								compressedOutput.writeLong(max);
			
								// Write inverse mapping
								compressedOutput.writeInt(inverseMap.length);
								for(int ct = 0; ct < inverseMap.length; ct++) {
									compressedOutput.writeLong(inverseMap[ct]);
								}
			
								// Write out data
								for(int ct = 0; ct < entries; ct++) {
									compressedOutput.writeShort(mapping.map(input.readLong()));
								}
							}
							}
							}
			
							file.delete();
			
							if (! tmp.renameTo(file)) {
								throw new IOException("Couldn't rename file to " + file);
							}
						} else if (compress && runs * (compressionRunBytes() + 8) < (entries * 8 * cCompressionCostFactor)) {
							// Unmapped compressed mode
							
							try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
			
							// Header
							compressedOutput.writeInt(1);
	
							// Reached only when no mapping is left; each pair stores the long
							// itself and no mapping table is written. For example, 10 runs over
							// 1000 entries cost 10*(1+8)=90 against a limit of 7200.
							try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
			
							// Compressed header
							input.readInt(); // version
							input.readByte(); // description - will ignore and calculate as we have more information
							input.readInt(); // number of entries
							input.readLong(); // minimum value
							input.readLong(); // maximum value
	
							if (compressionRunBytes() == 1) {
								// Write description
								compressedOutput.writeByte(CompressionType.ByteCompressedUnmapped.getFlag());

								// Write count of entries
								compressedOutput.writeInt(entries);

								// Write minimum and maximum
								compressedOutput.writeLong(min);
								compressedOutput.writeLong(max);

								// Write run count
								compressedOutput.writeInt(runs);

								// If the first value equals Long.MIN_VALUE, currentRun is still 0,
								// so it becomes a run of 1 and no zero-length pair is ever
								// written.
								long currentValue = Long.MIN_VALUE;
								int currentRun = 0;
								for(int ct = 0; ct < entries; ct++) {
									long value = input.readLong();
									if (value != currentValue) {
										if (currentRun > 0) {
											compressedOutput.writeByte(currentRun);
											compressedOutput.writeLong(currentValue);
										}

										currentRun = 1;
										currentValue = value;
									} else {
										currentRun++;
									}
								}

								if (currentRun > 0) {
									compressedOutput.writeByte(currentRun);
									compressedOutput.writeLong(currentValue);
								}
							} else {
								// Write description
								compressedOutput.writeByte(CompressionType.ShortCompressedUnmapped.getFlag());

								// Write count of entries
								compressedOutput.writeInt(entries);

								// Write minimum and maximum
								compressedOutput.writeLong(min);
								compressedOutput.writeLong(max);

								// Write run count
								compressedOutput.writeInt(runs);

								long currentValue = Long.MIN_VALUE;
								int currentRun = 0;
								for(int ct = 0; ct < entries; ct++) {
									long value = input.readLong();
									// Splits runs at cMaxCompressionRun exactly as write() did, so
									// the pairs match the run count written above.
									if (value == currentValue && currentRun < cMaxCompressionRun) {
										currentRun++;
									} else {
										if (currentRun > 0) {
											compressedOutput.writeShort(currentRun);
											compressedOutput.writeLong(currentValue);
										}

										currentRun = 1;
										currentValue = value;
									}
								}

								if (currentRun > 0) {
									compressedOutput.writeShort(currentRun);
									compressedOutput.writeLong(currentValue);
								}
							}
							}
							}
			
							file.delete();
			
							if (! tmp.renameTo(file)) {
								throw new IOException("Couldn't rename file to " + file);
							}
						} else {
							// Non compressed mode
							file.delete();
							// The raw values stay where they are: only the header is patched in
							// place, and the description byte keeps the UncompressedUnmapped flag
							// from the constructor.
							try (RandomAccessFile raf = new RandomAccessFile(getTempFile(), "rw")) {
							// Offset 5 skips the 4-byte version and the 1-byte flag, landing on
							// the entry count.
							raf.seek(5); // Skip version + description
							raf.writeInt(entries);
							raf.writeLong(min);
							raf.writeLong(max);
							}

							// The temporary file itself becomes the target on this path, so no
							// ".tmp.cmp" file was created.
							if (! getTempFile().renameTo(file)) {
								throw new IOException("Couldn't rename file to " + file);
							}
						}
							
						// One of these files was renamed to the target, so its delete finds
						// nothing; the delete removes whichever file remains.
						tmp.delete();
						getTempFile().delete();
					}

					return null;
				}
			});
		} catch(PrivilegedActionException e) {
			Exception e1 = e.getException();
			if (e1 instanceof IOException) {
				throw (IOException) e1;
			} else {
				throw new RuntimeException(e1);
			}
		}
	}

	@Override
	public void writeNull() throws IOException {
		// Nulls are stored as Long.MAX_VALUE and kept out of min and max, so a real Long.MAX_VALUE
		// reads the same as null.
		write(Long.MAX_VALUE);
	}

	@Override
	public void write(long value) throws IOException {
		if (compress) {
			// Extends the run only below the cap, so 32767 equal values followed by one more start
			// a second run; runs therefore equals the pairs close writes.
			if (currentRun > 0 && currentValue == value && currentRun < cMaxCompressionRun) {
				currentRun++;
			} else {
				runs++;

				// Start new run
				currentRun = 1;
				currentValue = value;
			}

			if (currentRun > maxRun) {
				maxRun = currentRun;
			}

			if (mapping != null) {
				mapping.add(value);

				// Once 32767 distinct values are seen, the mapping is dropped for good and later
				// values are only run-counted.
				if (mapping.size() >= cUniqueThreshold) {
					mapping = null;
				}
			}
		}

		// Keeps the null marker out of the range.
		if (value != Long.MAX_VALUE) {
			max = value > max ? value : max;
			min = value < min ? value : min;
		}

		// The raw value always goes to the temporary file, whatever layout close picks later.
		entries++;
		output.writeLong(value);
	}
}
