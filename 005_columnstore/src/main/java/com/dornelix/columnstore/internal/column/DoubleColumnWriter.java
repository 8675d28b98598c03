/*
 * Streams a column of doubles into a working file as raw 8-byte values behind a placeholder
 * header, while write() tracks the entry count, min and max, run lengths and the set of distinct
 * values. On a committed close those statistics pick the final layout: dictionary codes of 1 or 2
 * bytes (from a DoubleMapping), run-length pairs, or the raw file with its header patched in
 * place. The result then replaces the target file by rename. getCompressionDescription applies the
 * same cost rule to report the expected layout. All writes must come before close, which closes
 * the stream and reads the working file back.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XDoubleColumn;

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

public class DoubleColumnWriter implements XDoubleColumn.Writer {

  /**
   * A run-length layout is chosen only when its estimated size is below 90% of the same values
   * stored one per entry, so marginal savings are skipped.
   */
  private static final double cCompressionCostFactor = 0.90;

  /**
   * Distinct-value limit (32767). write() drops the mapping once it reaches this size, so any
   * mapping left at close has fewer entries and every code fits in a signed short.
   */
  private static final int cUniqueThreshold = 0x7FFF;
  /**
   * Longest run counted as one. Both write() and the short-run rewrites in close() split here, so
   * 40000 equal values become runs of 32767 and 7233, and the runs count written to the header
   * matches the pairs that follow.
   */
  private static final int cMaxCompressionRun = 0x7FFF;

  /**
   * Target path. The working file sits beside it with ".tmp" appended, and compressed rewrites go
   * to ".tmp.cmp".
   */
  File file;
  DataOutputStream output;
  /**
   * Counts every value, nulls included. runs counts runs as grouped by write(), and only while
   * compress is on.
   */
  int entries;
  int runs;
  /**
   * Nulls are left out of min and max, so with no non-null value the infinities are written as
   * they are.
   */
  double max = Double.NEGATIVE_INFINITY;
  double min = Double.POSITIVE_INFINITY;
  /**
   * This start value is never compared, because the currentRun > 0 test makes the first write open
   * a new run.
   */
  double currentValue = Double.NEGATIVE_INFINITY;
  int currentRun = 0;
  /**
   * Decides whether run lengths are stored in one byte or two.
   */
  int maxRun = 0;
  /**
   * Null when compression is off, or once the distinct-value count has reached cUniqueThreshold.
   */
  DoubleMapping mapping;
  boolean compress;
  
  public DoubleColumnWriter(File file, boolean compress) throws IOException {
    this.file = file;
    try {
      // Running inside doPrivileged checks the file access against this code's permissions rather
      // than its callers' when a security manager is active.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
        @Override
        public Void run() throws Exception {
          // Writes a 25-byte header: a version int, a layout flag byte, then count, min and max.
          // These last three are zero placeholders that close() either patches at offset 5 or
          // replaces with a new file.
          output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getTempFile())));
          output.writeInt(1);
          output.writeByte(CompressionType.UncompressedUnmapped.getFlag());
          output.writeInt(0);
          output.writeDouble(0);
          output.writeDouble(0);
          return null;
        }
      });
    }
    catch (final PrivilegedActionException pae) {
      // Unwraps the action's failure: an IOException is rethrown as is, and any other exception is
      // wrapped in a RuntimeException.
      final Exception e = pae.getException();
      if ( e instanceof IOException )
        throw (IOException)e;
      else
        throw new RuntimeException(e);
    }
    if ( compress )
      this.mapping = new DoubleMapping();
    this.entries = 0;
    this.runs = 0;
    this.compress = compress;
  }
  
  private File getTempFile() {
    return new File(file.getParentFile(), file.getName() + ".tmp");
  }
  
  private int compressionRunBytes() {
    // Run lengths below 127 fit in a signed byte. Longer ones take two bytes, and the 32767 run
    // cap keeps them within a signed short.
    return (maxRun < Byte.MAX_VALUE) ? 1 : 2;
  }
  
  /**
   * Width of one stored value, using the same thresholds as close(): 8 raw bytes without a
   * mapping, 1 byte for fewer than 127 distinct values, otherwise 2.
   */
  private int valueBytes() {
    if ( mapping == null )
      return 8;
    else if ( mapping.size() < Byte.MAX_VALUE )
      return 1;
    else
      return 2;
  }
  
  @Override
  public String getCompressionDescription() {
    int runBytes = compressionRunBytes();
    int valueBytes = valueBytes();
    
    // Example: 1000 entries in 50 runs, a longest run of 40 and 10 distinct values give
    // 50*(1+1)=100 < 1000*1*0.9=900. The result is "CompressedMapped: 100 bytes (from 8000 bytes
    // original)".
    boolean compressed = 
        compress &&
        (runs * (runBytes + valueBytes)) < (entries * valueBytes*cCompressionCostFactor);
    if ( !compressed )
      if ( mapping == null )
        return "UncompressedUnmapped: " + (entries * valueBytes) + " bytes";
      else
        return "UncompressedMapped: " + (entries * valueBytes) + " bytes (from " + (entries * 8) + " bytes original)";
    else
      if ( mapping == null )
        return "CompressedUnmapped: " + (runs * (runBytes + valueBytes)) + " bytes (from " + (entries * 8) + " bytes original)";
      else
        return "CompressedMapped: " + (runs * (runBytes + valueBytes)) + " bytes (from " + (entries * 8) + " bytes original)";
  }
  
  @Override
  public void close(final boolean commit) throws IOException {
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
        @Override
        public Void run() throws Exception {
          // Closing first flushes the buffered doubles, so the working file is complete before it
          // is read back or renamed.
          output.close();
          // Without commit nothing is rewritten, renamed or deleted, and the working file stays on
          // disk.
          if ( commit ) {
            File tmp = new File(file.getParentFile(), file.getName() + ".tmp.cmp");
            
            // Fewer than 127 distinct values means codes 0..125, each of which fits in one signed
            // byte.
            if ( mapping != null && mapping.size() < Byte.MAX_VALUE ) {
              // We can map each value down into 1 byte.
              try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
              // Output layout: version, flag, count, min, max, dictionary length and its doubles
              // in code order. After that comes either the runs count with (length, code) pairs,
              // or one code per entry.
              o.writeInt(1);
              
              try (DataInputStream i = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
              // Skips the 25-byte placeholder header so reading starts at the first value.
              i.readInt();   // Version
              i.readByte();  // Type (uncompressed, unmapped)
              i.readInt();   // Original count
              i.readDouble();  // min
              i.readDouble();  // max
              
              // Run cost with 1-byte codes. For example, 500 entries in 200 runs gives 200*2=400 <
              // 450, so the data is compressed.
              boolean compressed = (runs * (compressionRunBytes() + 1)) < (entries * 1*cCompressionCostFactor);
              double[] inverseMap = mapping.getInverseMap();
              if ( compressed )
                if ( compressionRunBytes() == 1 ) {
                  o.writeByte(CompressionType.ByteCompressedByteMapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(inverseMap.length);
                  for ( int ix = 0; ix < inverseMap.length; ix++ )
                    o.writeDouble(inverseMap[ix]);
                  o.writeInt(runs);
                  
                  // The start value is never emitted, because flushing needs currentRun > 0. The
                  // final run is written after the loop.
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    int value = mapping.map(i.readDouble());
                    // No split at cMaxCompressionRun is needed here, because this branch runs only
                    // when every counted run is shorter than 127.
                    if ( currentRun > 0 && value != currentValue ) {
                      o.writeByte(currentRun);
                      o.writeByte(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeByte(currentRun);
                    o.writeByte(currentValue);
                  }
                }
                else {
                  o.writeByte(CompressionType.ShortCompressedByteMapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(inverseMap.length);
                  for ( int ix = 0; ix < inverseMap.length; ix++ )
                    o.writeDouble(inverseMap[ix]);
                  o.writeInt(runs);
                  
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    int value = mapping.map(i.readDouble());
                    // Splits at the cap exactly as write() did, so the number of pairs written
                    // equals runs.
                    if ( currentRun > 0 && (value != currentValue || currentRun >= cMaxCompressionRun) ) {
                      o.writeShort(currentRun);
                      o.writeByte(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeShort(currentRun);
                    o.writeByte(currentValue);
                  }
                }
              else {
                o.writeByte(CompressionType.UncompressedByteMapped.getFlag());
                o.writeInt(entries);
                o.writeDouble(min);
                o.writeDouble(max);
                o.writeInt(inverseMap.length);
                for ( int ix = 0; ix < inverseMap.length; ix++ )
                  o.writeDouble(inverseMap[ix]);
                for ( int ix = 0; ix < entries; ix++ )
                  o.writeByte(mapping.map(i.readDouble()));
              }
              
              }
              }
              // Removes the old target before renaming, since File.renameTo can fail when the
              // destination exists on some platforms.
              file.delete();
              if ( !tmp.renameTo(file) )
                throw new IOException("Couldn't rename file to " + file);
            }
            else if ( mapping != null && mapping.size() < cUniqueThreshold ) {
              // We can map each value down into 2 bytes.
              try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
              o.writeInt(1);
              
              try (DataInputStream i = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
              i.readInt();   // Version
              i.readByte();  // Type (uncompressed, unmapped)
              i.readInt();   // Original count
              i.readDouble();  // min
              i.readDouble();  // max
              
              // Same cost rule with 2-byte codes. For example, 1000 entries in 300 runs with short
              // run lengths give 300*4=1200 < 1800.
              boolean compressed = (runs * (compressionRunBytes() + 2)) < (entries * 2*cCompressionCostFactor);
              double[] inverseMap = mapping.getInverseMap();
              if ( compressed )
                if ( compressionRunBytes() == 1 ) {
                  o.writeByte(CompressionType.ByteCompressedShortMapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(inverseMap.length);
                  for ( int ix = 0; ix < inverseMap.length; ix++ )
                    o.writeDouble(inverseMap[ix]);
                  o.writeInt(runs);
                  
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    int value = mapping.map(i.readDouble());
                    if ( currentRun > 0 && value != currentValue ) {
                      o.writeByte(currentRun);
                      o.writeShort(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeByte(currentRun);
                    o.writeShort(currentValue);
                  }
                }
                else {
                  o.writeByte(CompressionType.ShortCompressedShortMapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(inverseMap.length);
                  for ( int ix = 0; ix < inverseMap.length; ix++ )
                    o.writeDouble(inverseMap[ix]);
                  o.writeInt(runs);
                  
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    int value = mapping.map(i.readDouble());
                    if ( currentRun > 0 && (value != currentValue || currentRun >= cMaxCompressionRun) ) {
                      o.writeShort(currentRun);
                      o.writeShort(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeShort(currentRun);
                    o.writeShort(currentValue);
                  }
                }
              else {
                o.writeByte(CompressionType.UncompressedShortMapped.getFlag());
                o.writeInt(entries);
                o.writeDouble(min);
                o.writeDouble(max);
                o.writeInt(inverseMap.length);
                for ( int ix = 0; ix < inverseMap.length; ix++ )
                  o.writeDouble(inverseMap[ix]);
                for ( int ix = 0; ix < entries; ix++ )
                  o.writeShort(mapping.map(i.readDouble()));
              }
              
              }
              }
              file.delete();
              if ( !tmp.renameTo(file) )
                throw new IOException("Couldn't rename file to " + file);
            }
            else {          
              // Reached with no mapping, or when compression is off (runs is then 0 and the test
              // fails). Each run costs its length bytes plus 8. For example, 1000 entries in 100
              // runs with a longest run of 200 give 100*10=1000 < 7200.
              if ( compress && runs * (compressionRunBytes() + 8) < (entries * 8*cCompressionCostFactor) ) {
                // Compression time!
                try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                o.writeInt(1);
                
                try (DataInputStream i = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
                i.readInt();   // Version
                i.readByte();  // Type (uncompressed, unmapped)
                i.readInt();   // Original count
                i.readDouble();  // min
                i.readDouble();  // max
                
                if ( compressionRunBytes() == 1 ) {
                  o.writeByte(CompressionType.ByteCompressedUnmapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(runs);
                  
                  double currentValue = Double.NEGATIVE_INFINITY;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    double value = i.readDouble();
                    // Compares bit patterns as write() does, so canonical NaNs match each other
                    // while 0.0 and -0.0 start separate runs.
                    if ( currentRun > 0 && Double.doubleToLongBits(value) != Double.doubleToLongBits(currentValue) ) {
                      o.writeByte(currentRun);
                      o.writeDouble(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeByte(currentRun);
                    o.writeDouble(currentValue);
                  }
                }
                else {
                  o.writeByte(CompressionType.ShortCompressedUnmapped.getFlag());
                  o.writeInt(entries);
                  o.writeDouble(min);
                  o.writeDouble(max);
                  o.writeInt(runs);
                  
                  double currentValue = Double.NEGATIVE_INFINITY;
                  int currentRun = 0;
                  for ( int ix = 0; ix < entries; ix++ ) {
                    double value = i.readDouble();
                    if ( currentRun > 0 && (Double.doubleToLongBits(value) != Double.doubleToLongBits(currentValue) || currentRun >= cMaxCompressionRun) ) {
                      o.writeShort(currentRun);
                      o.writeDouble(currentValue);
                      currentRun = 0;
                    }
                    currentValue = value;
                    currentRun++;
                  }
                  if ( currentRun > 0 ) {
                    o.writeShort(currentRun);
                    o.writeDouble(currentValue);
                  }
                }
                
                }
                }
                file.delete();
                if ( !tmp.renameTo(file) )
                  throw new IOException("Couldn't rename file to " + file);
              }
              else {
                // Just copy it to the file. No compression for you! But we may need to set counts and min/max.
                file.delete();
                // The raw file is kept. Seeking to 5 skips the version int and flag byte, so only
                // count, min and max are overwritten, and the flag stays UncompressedUnmapped.
                RandomAccessFile f = new RandomAccessFile(getTempFile(), "rw");
                try {
                  f.seek(5);
                  f.writeInt(entries);
                  f.writeDouble(min);
                  f.writeDouble(max);
                }
                finally {
                  f.close();
                }
                
                if ( !getTempFile().renameTo(file) )
                  throw new IOException("Couldn't rename file to " + file);
              }
            }
            
            // Removes leftovers. After a successful rename, the file that was renamed no longer
            // exists under its old name.
            tmp.delete();
            getTempFile().delete();
          }
          
          return null;
        }
      });
    }
    catch (final PrivilegedActionException pae) {
      // Same unwrapping as in the constructor.
      final Exception e = pae.getException();
      if ( e instanceof IOException )
        throw (IOException)e;
      else
        throw new RuntimeException(e);
    }
  }
  
  @Override
  public void writeNull() throws IOException {
    // A null is stored as positive infinity. It is kept out of min and max, but it still counts in
    // entries, runs and the mapping like any other value.
    write(Double.POSITIVE_INFINITY);
  }

  @Override
  public void write(double value) throws IOException {
    // Compression strategy...
    if ( compress ) {
      // Check for run length
      if ( currentRun > 0 && Double.doubleToLongBits(currentValue) == Double.doubleToLongBits(value) && currentRun < cMaxCompressionRun )
        currentRun++;
      else {
        // A new run starts when the bit pattern changes or the current run has reached
        // cMaxCompressionRun.
        runs++;
        currentRun = 1;
        currentValue = value;
      }
      // maxRun later picks 1-byte or 2-byte run lengths in close() and getCompressionDescription.
      if ( currentRun > maxRun )
        maxRun = currentRun;
      if ( mapping != null ) {
        mapping.add(value);
        // Once dropped, the mapping is never rebuilt, so the column falls back to raw 8-byte
        // values for good.
        if ( mapping.size() >= cUniqueThreshold )
          mapping = null;
      }
    }
    // Excludes the null marker from the bounds. A real positive infinity is excluded too, because
    // it has the same value.
    if ( value != Double.POSITIVE_INFINITY ) {
      max = (value > max) ? value : max;
      min = (value < min) ? value : min;
    }
    entries++;
    // Every value goes to the working file raw. Any compression happens only when close() reads
    // the file back.
    output.writeDouble(value);
  }
  
}
