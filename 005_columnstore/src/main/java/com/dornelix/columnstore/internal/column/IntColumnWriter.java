/*
 * Writes a column of ints to disk in two passes. Each write appends the raw 4-byte value to a
 * ".tmp" file behind a placeholder header, while tracking entries, min, max and runs of equal
 * values; when compression is on, it also collects distinct values in an IntMapping. close(true)
 * estimates which layout is smallest: values replaced by byte or short indices into a value table,
 * each either run-length encoded or not, or raw run-length encoded. It rereads the temp file into
 * that layout and renames the result over the target, or otherwise patches the raw header and
 * renames it. All writes must come before close.
 */
package com.dornelix.columnstore.internal.column;

import com.dornelix.columnstore.api.column.CompressionType;
import com.dornelix.columnstore.api.column.XIntColumn;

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

public class IntColumnWriter implements XIntColumn.Writer {
  /**
   * A run-length layout is chosen only when its estimated size is below 90% of the plain size at
   * the same value width.
   */
  private final static double cCompressionCostFactor = 0.9;
  /**
   * Once this is reached, write() sets the mapping to null for the rest of the column, so close()
   * can only produce unmapped output.
   */
  private static final int cUniqueThreshold= (1<<15)-1; //mapping is dropped once this many unique values are reached
  /**
   * Runs are split at this length both in write() and in the short-run rewrite, so every run
   * length fits the signed short written by writeShort.
   */
  private static final int cMaxCompressionRun = (1<<15)-1;

  File file;
  DataOutputStream output;
  /**
   * With no non-null writes these start values stay unchanged and are stored as min and max.
   */
  int max = Integer.MIN_VALUE;
  int min = Integer.MAX_VALUE;
  int entries;

  /**
   * A currentRun of 0 means no run is open, so the first write always opens a run, even when it
   * equals Integer.MIN_VALUE.
   */
  int currentValue = Integer.MIN_VALUE;
  int currentRun = 0;

  /**
   * runs counts the runs that write() opens, including splits at cMaxCompressionRun. close()
   * stores this count before the run records, and its rewrite loops split runs at the same points
   * so the record count matches.
   */
  int runs;
  int maxRun = 0;

  /**
   * Non-null only while compression is on and the distinct count is below cUniqueThreshold.
   */
  IntMapping mapping;
  
  boolean compress;

  
  public IntColumnWriter(File f, boolean compress) throws IOException
  {
    file = f;

    // The header is int version, flag byte, then three int placeholders for entries, min and max.
    // The flag byte puts the entry count at byte offset 5, which close() relies on when it patches
    // the raw file.
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
        @Override
        public Void run() throws Exception {
          output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getTempFile())));
          output.writeInt(1); //version
          output.writeByte(CompressionType.UncompressedUnmapped.getFlag());
          output.writeInt(0); //total items
          output.writeInt(0); //min
          output.writeInt(0); //max

          return null;
        }
      });
    } catch (PrivilegedActionException e) {
      // The checked exception from run() is unwrapped: IOExceptions are rethrown as-is and
      // anything else is wrapped in a RuntimeException.
      Exception cause = e.getException();
      if (cause instanceof IOException) {
        throw (IOException)cause;
      }
      throw new RuntimeException(cause);
    }

    // Without compression no mapping is built, so such a writer always ends in the raw
    // UncompressedUnmapped layout.
    if (compress)
      mapping = new IntMapping();
    entries = 0;
    runs = 0;
    this.compress = compress;

  }

  private File getTempFile() {
      return new File(file.getParentFile(), file.getName()+".tmp");
  }

  /**
   * The longest run is below Byte.MAX_VALUE (127), so every run length fits one signed byte;
   * otherwise two bytes are used.
   */
  private int compressionRunBytes() {
    return maxRun < Byte.MAX_VALUE ? 1 : 2;
  }

  /**
   * Mapped values are indices 0..size-1, so fewer than 127 distinct values fit a byte, and
   * otherwise a short, since the mapping is dropped before reaching 32767.
   */
  private int valueBytes() {
    if (mapping == null) {
      return 4;
    } else if (mapping.size() < Byte.MAX_VALUE) {
      return 1;
    } else {
      return 2;
    }
  }
  
  @Override
  public String getCompressionDescription() {
    int runBytes = compressionRunBytes();
    int valueBytes = valueBytes();
    // Same estimate as close(), excluding the header and value table. Example: 1000 entries, 10
    // runs, maxRun 200 (2-byte runs) and 3 distinct values (1-byte values) give 10*(2+1)=30 <
    // 1000*1*0.9=900, so "CompressedMapped: 30 bytes".
    boolean compress = this.compress && runs * (runBytes + valueBytes) < entries * valueBytes * cCompressionCostFactor;
    if (!compress) {
      if (mapping == null) {
        return "UncompressedUnmapped: " + (entries * valueBytes) + " bytes";
      } else {
        return "UncompressedMapped: " + (entries * valueBytes) + " bytes" + " (from " + (entries * 4) + " bytes original)";
      }
    } else {
      if(mapping == null) {
        return "CompressedUnmapped: " + (runs * (runBytes + valueBytes)) + " bytes" + " (from " + (entries * 4) + " bytes original)";
      } else {
        return "CompressedMapped: " + (runs * (runBytes + valueBytes)) + " bytes" + " (from " + (entries * 4) + " bytes original)";
      }
    }
  }

  @Override
  public void close(final boolean commit) throws IOException {
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
        @SuppressWarnings("resource")
        @Override
        public Void run() throws Exception {
          // Closed whether or not commit is set; it must be flushed and closed before the rewrite
          // below reads the temp file back.
          output.close();
          if (commit) {
            // Receives the rewritten layout, while the raw ".tmp" file is read as input.
            File tmp = new File(file.getParentFile(), file.getName()+".tmp.cmp");

            if (mapping != null && mapping.size() < Byte.MAX_VALUE) {
              //byte mapped
              try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
              compressedOutput.writeInt(1); //version
              try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {

              //skip the header, since we know what it is
              input.readInt();
              input.readByte();
              input.readInt();
              input.readInt();
              input.readInt();
              
              // Compares run records of runBytes+1 bytes against one byte per entry for the plain
              // byte-mapped layout.
              boolean compress = runs * (compressionRunBytes() + 1) < entries * 1 * cCompressionCostFactor;
              // inverseMap[i] is the original int for index i; it is written as the value table so
              // that stored indices can be turned back into values.
              int[] inverseMap = mapping.getInverseMap();

              if (compress) {
                // No run is capped here because maxRun below 127 already means write() never
                // reached cMaxCompressionRun, so the run boundaries match the counted runs.
                if (compressionRunBytes() == 1) {
                  compressedOutput.writeByte(CompressionType.ByteCompressedByteMapped.getFlag());
                  compressedOutput.writeInt(entries);
                  compressedOutput.writeInt(min);
                  compressedOutput.writeInt(max);
                  compressedOutput.writeInt(inverseMap.length);
                  for (int i=0; i < inverseMap.length; i++)
                    compressedOutput.writeInt(inverseMap[i]);
                  compressedOutput.writeInt(runs);
                  // Mapped indices are never negative, so the first value always differs from
                  // Integer.MIN_VALUE and opens a run. A record is written when the value changes,
                  // and the final run is flushed after the loop.
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for (int i=0; i< entries; i++) {
                    int value = mapping.map(input.readInt());
                    if (value!=currentValue) {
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
                  if (currentRun>0) {
                    compressedOutput.writeByte(currentRun);
                    compressedOutput.writeByte(currentValue);
                  }
                }  else  {
                  compressedOutput.writeByte(CompressionType.ShortCompressedByteMapped.getFlag());
                  compressedOutput.writeInt(entries);
                  compressedOutput.writeInt(min);
                  compressedOutput.writeInt(max);
                  compressedOutput.writeInt(inverseMap.length);
                  for (int i=0; i < inverseMap.length; i++)
                    compressedOutput.writeInt(inverseMap[i]);

                  compressedOutput.writeInt(runs);
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for (int i=0; i< entries; i++) {
                    int value = mapping.map(input.readInt());
                    // Splitting at cMaxCompressionRun mirrors write(), so the records written
                    // equal the stored runs count.
                    if (value!=currentValue || currentRun >= cMaxCompressionRun) {
                      if (currentRun > 0) {
                        compressedOutput.writeShort(currentRun);
                        compressedOutput.writeByte(currentValue);
                      }
                      currentRun = 1;
                      currentValue = value;
                    } else {
                      currentRun++;
                    }
                  }
                  if (currentRun>0) {
                    compressedOutput.writeShort(currentRun);
                    compressedOutput.writeByte(currentValue);
                  }
                }
              }  else {
               //write uncompressed
                compressedOutput.writeByte(CompressionType.UncompressedByteMapped.getFlag());
                compressedOutput.writeInt(entries);
                compressedOutput.writeInt(min);
                compressedOutput.writeInt(max);
                compressedOutput.writeInt(inverseMap.length);
                for (int i=0; i < inverseMap.length; i++)
                  compressedOutput.writeInt(inverseMap[i]);
                for (int i=0; i< entries; i++) {
                  int value = mapping.map(input.readInt());
                  compressedOutput.writeByte(value);
                }
              }
              }
              }
              // The old target is deleted first so that the rename can take its name.
              file.delete();
              if (!tmp.renameTo(file))
                 throw new IOException("Couldn't rename file to "+file);
            } else if (mapping != null && mapping.size() < cUniqueThreshold) {
              //short mapped
              try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
              compressedOutput.writeInt(1);
              try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
              input.readInt();
              input.readByte();
              input.readInt();
              input.readInt();
              input.readInt();
              // Same choice as above, with 2-byte indices: runBytes+2 per run against 2 bytes per
              // entry.
              boolean compress = runs * (compressionRunBytes() + 2) < entries * 2 * cCompressionCostFactor;
              int[] inverseMap = mapping.getInverseMap();

              if (compress) {
                if (compressionRunBytes() == 1) {
                  compressedOutput.writeByte(CompressionType.ByteCompressedShortMapped.getFlag());
                  compressedOutput.writeInt(entries);
                  compressedOutput.writeInt(min);
                  compressedOutput.writeInt(max);
                  compressedOutput.writeInt(inverseMap.length);
                  for (int i=0; i < inverseMap.length; i++)
                    compressedOutput.writeInt(inverseMap[i]);
                  compressedOutput.writeInt(runs);
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for (int i=0; i< entries; i++) {
                    int value = mapping.map(input.readInt());
                    if (value!=currentValue) {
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
                  if (currentRun>0) {
                    compressedOutput.writeByte(currentRun);
                    compressedOutput.writeShort(currentValue);
                  }
                }  else  {
                  compressedOutput.writeByte(CompressionType.ShortCompressedShortMapped.getFlag());
                  compressedOutput.writeInt(entries);
                  compressedOutput.writeInt(min);
                  compressedOutput.writeInt(max);
                  compressedOutput.writeInt(inverseMap.length);
                  for (int i=0; i < inverseMap.length; i++)
                    compressedOutput.writeInt(inverseMap[i]);

                  compressedOutput.writeInt(runs);
                  int currentValue = Integer.MIN_VALUE;
                  int currentRun = 0;
                  for (int i=0; i< entries; i++) {
                    int value = mapping.map(input.readInt());
                    if (value!=currentValue || currentRun >= cMaxCompressionRun) {
                      if (currentRun > 0) {
                        compressedOutput.writeShort(currentRun);
                        compressedOutput.writeShort(currentValue);
                      }
                      currentRun = 1;
                      currentValue = value;
                    } else {
                      currentRun++;
                    }
                  }
                  if (currentRun>0) {
                    compressedOutput.writeShort(currentRun);
                    compressedOutput.writeShort(currentValue);
                  }

                }
              }  else {
                //write uncompressed
                compressedOutput.writeByte(CompressionType.UncompressedShortMapped.getFlag());
                compressedOutput.writeInt(entries);
                compressedOutput.writeInt(min);
                compressedOutput.writeInt(max);
                compressedOutput.writeInt(inverseMap.length);
                for (int i=0; i < inverseMap.length; i++) 
                  compressedOutput.writeInt(inverseMap[i]);
                for (int i=0; i< entries; i++) {
                  int value = mapping.map(input.readInt());
                  compressedOutput.writeShort(value);
                }
              }
              }
              }
              file.delete();
              if (!tmp.renameTo(file))
                 throw new IOException("Couldn't rename file to "+file);  
            } else if (compress && runs * (compressionRunBytes() + 4) < entries * 4 * cCompressionCostFactor) {
              try (DataOutputStream compressedOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
              compressedOutput.writeInt(1);
              try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(getTempFile())))) {
              input.readInt();
              input.readByte();
              input.readInt();
              input.readInt();
              input.readInt();
              if (compressionRunBytes() == 1) {
                compressedOutput.writeByte(CompressionType.ByteCompressedUnmapped.getFlag());
                compressedOutput.writeInt(entries);
                compressedOutput.writeInt(min);
                compressedOutput.writeInt(max);
                compressedOutput.writeInt(runs);
                // If the first value is Integer.MIN_VALUE, it matches this start value and
                // currentRun goes from 0 to 1, so it still becomes one correct record.
                int currentValue = Integer.MIN_VALUE;
                int currentRun = 0;
                for (int i=0; i< entries; i++) {
                  int value = input.readInt();
                  if (value!=currentValue) {
                    if (currentRun > 0) {
                      compressedOutput.writeByte(currentRun);
                      compressedOutput.writeInt(currentValue);
                    }
                    currentRun = 1;
                    currentValue = value;
                  } else {
                    currentRun++;
                  }
                }
                if (currentRun>0) {
                  compressedOutput.writeByte(currentRun);
                  compressedOutput.writeInt(currentValue);
                }
              }  else  {
                compressedOutput.writeByte(CompressionType.ShortCompressedUnmapped.getFlag());
                compressedOutput.writeInt(entries);
                compressedOutput.writeInt(min);
                compressedOutput.writeInt(max);
                compressedOutput.writeInt(runs);
                int currentValue = Integer.MIN_VALUE;
                int currentRun = 0;
                for (int i=0; i< entries; i++) {
                  int value = input.readInt();
                  if (value!=currentValue || currentRun >= cMaxCompressionRun) {
                    if (currentRun > 0) {
                      compressedOutput.writeShort(currentRun);
                      compressedOutput.writeInt(currentValue);
                    }
                    currentRun = 1;
                    currentValue = value;
                  } else {
                    currentRun++;
                  }
                }
                if (currentRun>0) {
                  compressedOutput.writeShort(currentRun);
                  compressedOutput.writeInt(currentValue);
                }
              }
              }
              }
              file.delete();
              if (!tmp.renameTo(file))
                 throw new IOException("Couldn't rename file to "+file);			  
            } else { // just rename the full size output
              file.delete();
              try (RandomAccessFile raf = new RandomAccessFile(getTempFile(), "rw")) {
              // Offset 5 is past the version int and the flag byte.
              raf.seek(5); //go to total items
              raf.writeInt(entries);
              raf.writeInt(min);
              raf.writeInt(max);
              }

              if (!getTempFile().renameTo(file))
                 throw new IOException("Couldn't rename file to "+file);
            }
            // Removes whichever of the two temp files the chosen branch left behind.
            tmp.delete(); //in case those paths were taken where it is unused
            getTempFile().delete();
          }
          return null;
        }
      });
    } catch (PrivilegedActionException e) {
      Exception cause = e.getException();
      if (cause instanceof IOException) {
        throw (IOException)cause;
      }
      throw new RuntimeException(cause);
    }
  }

  @Override
  public void writeNull() throws IOException {
    // Null is stored as Integer.MAX_VALUE, so a real Integer.MAX_VALUE written here cannot be told
    // apart from null and is likewise left out of min and max.
    write(Integer.MAX_VALUE);
  }

  @Override
  public void write(int v) throws IOException {
    // Runs and distinct values are tracked only when compression is on; the raw value is always
    // appended below.
    if (compress) {
      // A run continues only while it is below the cap. For example, 40000 equal values become
      // runs of 32767 and 7233, so runs=2.
      if (currentRun > 0 && currentValue == v && currentRun < cMaxCompressionRun) {
        currentRun++;
      } else {
        runs++;
        currentRun = 1;
        currentValue = v;
      }
      if (currentRun>maxRun)
        maxRun = currentRun;

      if (mapping != null) {
        mapping.add(v);
        // Once dropped, the mapping is never rebuilt, because the mapping != null check above
        // skips all later values.
        if (mapping.size() >= cUniqueThreshold) {
          mapping = null;
        }
      }
    }

    // The null marker is skipped so that nulls do not affect the stored min and max.
    if (v!=Integer.MAX_VALUE) {
	    max = v > max ? v : max;
	    min = v < min ? v : min;
    }
    entries++;
    output.writeInt(v);
  }  
}
