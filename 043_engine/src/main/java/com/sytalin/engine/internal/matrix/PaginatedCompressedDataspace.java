/*
 * Stores each cell of a dataspace as one flag byte plus one double, held in two paginated
 * compressed arrays, with error and string text kept in a StringHeap. The top two flag bits give
 * the cell's type, and three middle bits carry user flags. For string and error cells the double's
 * raw bits hold a heap handle rather than a number. Every setter goes through reset, which
 * releases any old handle before the type changes. Insert, move and remove are applied to both
 * arrays with the same arguments, so flags and values stay aligned by offset.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

public class PaginatedCompressedDataspace extends AbstractDataspace {
   
   /**
    * Read once at class load from a system property, inside a privileged action.
    */
   public static final boolean cSuppressPaginatedDataspace = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.engine.matrix.PaginatedDataspace.Suppress"));
   
   /**
    * Type codes use only the two high bits, so each one equals exactly one value of flag &
    * sTypeMask, which getType switches on.
    */
   public static final byte sEmpty     = (byte)0x00;
   public static final byte sError     = (byte)0x80;
   public static final byte sString    = (byte)0x40;
   public static final byte sNumber    = (byte)0xC0;
   
   protected static final byte sTypeMask       = (byte)0xC0; // 11000000
   protected static final byte sIneditableMask = (byte)0x20; // 00100000
   protected static final byte sFieldOneMask   = (byte)0x10; // 00010000
   protected static final byte sFieldTwoMask   = (byte)0x08; // 00001000
   protected static final byte sFieldThreeMask = (byte)0x04; // 00000100
   /**
    * This is the union of the three field masks. getFlags shifts these bits up by 24 and setFlags
    * shifts down by 24, so a caller's 0x10000000 maps to byte 0x10 (field one).
    */
   protected static final byte sUserFlagsMask  = (byte)0x1C; // 00011100
   
   protected static final byte sNonTypeFlagsMask   = (byte)0x3C; // 00111100
   protected static final byte sFlagsMask          = (byte)0xFC; // 11111100

   /**
    * The two arrays are parallel: index i of each describes the same cell.
    */
   protected PaginatedCompressedByteArray flags;
   protected PaginatedCompressedDoubleArray values;
   protected StringHeap strings;
   
   public PaginatedCompressedDataspace() {}
   
   public PaginatedCompressedDataspace(int... size) {
      super(size);
   }
   
   public PaginatedCompressedDataspace(XCoordinate newSize) {
      super(newSize);
   }
   
   public PaginatedCompressedDataspace(int size) {
      super(size);
   }
   
   public PaginatedCompressedDataspace(AbstractDataspace other) {
      super(other);
   }
       
   @Override
   protected void init(int count) {
      strings = new StringHeap();
      flags = new PaginatedCompressedByteArray(false);
      // Both arrays are grown by count cells before super.init runs.
      flags.add(count);
      
      values = new PaginatedCompressedDoubleArray(true);
      values.add(count);
      super.init(count);
   }
   
   @Override
   public PaginatedCompressedDataspace clone() {
      PaginatedCompressedDataspace clone = (PaginatedCompressedDataspace)super.clone();
      // Each storage field is replaced with its own clone instead of the references that
      // super.clone returned.
      clone.flags = flags.clone();
      clone.values = values.clone();
      clone.strings = strings.clone();
      return clone;
   }
   
   @Override
   protected void adjust(int delta) {
      flags.add(delta);
      values.add(delta);
   }
   
   @Override
   public String getErrorValue(int offset) {
      if ((flags.get(offset) & sTypeMask) != sError) return null;
      // The double's raw bits, narrowed to int, give the handle that setErrorValue stored from
      // strings.retain.
      return strings.get((int)Double.doubleToRawLongBits(values.get(offset)));
   }
   
   @Override
   protected int getFlags(int offset) {
      // Only the user bits pass the mask; type and ineditable bits are dropped. Example: flag byte
      // 0xD4 (number, field one, field three) masks to 0x14 and returns 0x14000000.
      return (flags.get(offset) & sUserFlagsMask) << 24;
   }
   
   @Override
   public double getNumberValue(int offset) {
      // Any cell that is not a number reads as 0.
      if ((flags.get(offset) & sTypeMask) != sNumber) return 0;
      return values.get(offset);
   }
   
   @Override
   public String getStringValue(int offset) {
      if ((flags.get(offset) & sTypeMask) != sString) return null;
      return strings.get((int)Double.doubleToRawLongBits(values.get(offset)));
   }
   
   @Override
   protected QValue.Type getType(int offset) {
      switch (flags.get(offset) & sTypeMask) {
         case sEmpty:
            return QValue.Type.Empty;
         case sError:
            return QValue.Type.Error;
         case sString:
            return QValue.Type.String;
         case sNumber:
            return QValue.Type.Number;
      }
      
      // Reached only when the masked bits match none of the four type codes.
      throw new RuntimeException("Invalid type");
   }
   
   @Override
   protected void loadFrom(AbstractDataspace other) {
      int end = other.getLength();
      
      for (int ct = 0; ct < end; ++ct) {
         // Empty source cells match no case and are skipped, so whatever this dataspace held at
         // that offset is left as it was.
         switch (other.getType(ct)) {
            case Error:
               setErrorValue(ct, other.getErrorValue(ct));
               break;
            case String:
               setStringValue(ct, other.getStringValue(ct));
               break;
            case Number:
               setNumberValue(ct, other.getNumberValue(ct));
               break;
         }
      }
   }
   
   @Override
   protected void initCell(int offset) {}
   
   @Override
   protected void intraCalculationOptimize() {}
   
   @Override
   public AbstractDataspace optimize() {
      return this;
   }
   
   @Override
   public boolean isEmpty(int offset) {
      if ((flags.get(offset) & sTypeMask) == sEmpty) return true;
      return false;
   }
   
   @Override
   public Backup createBackup(int axis, int offset, int count, boolean save) {
      // With no backup, removeOffsets discards the removed cells and insertOffsets is given null
      // for both arrays.
      if (!save) return null;
      return new UnionDenseBackup();
   }
   
   @Override
   protected void insertOffsets(int start, int offsetsPerInsertion, int numberOfInsertions, int insertionSpacing, Backup genericBackup) {
      // The cast expects a backup made by createBackup in this class.
      UnionDenseBackup backup = (UnionDenseBackup)genericBackup;
      
      if (backup != null) {
         flags.insert(start, offsetsPerInsertion, numberOfInsertions, insertionSpacing, backup.flags);
         values.insert(start, offsetsPerInsertion, numberOfInsertions, insertionSpacing, backup.values);
         
      } else {
         flags.insert(start, offsetsPerInsertion, numberOfInsertions, insertionSpacing, null);
         values.insert(start, offsetsPerInsertion, numberOfInsertions, insertionSpacing, null);
         
      }
   }
   
   @Override
   protected void moveOffsets(int firstBatchStart, int batchSize, int batchCount, int batchSpacing, int delta) {
      flags.move(firstBatchStart, batchSize, batchCount, batchSpacing, delta);
      values.move(firstBatchStart, batchSize, batchCount, batchSpacing, delta);
   }
   
   @Override
   protected void removeOffsets(int start, int offsetsPerDeletion, int numberOfDeletions, int deletionSpacing, Backup genericBackup) {
      if (genericBackup != null) {
         UnionDenseBackup backup = (UnionDenseBackup)genericBackup;
         // Passing true makes remove return the removed data, which is kept here for a later
         // insertOffsets call.
         backup.flags = flags.remove(start, offsetsPerDeletion, numberOfDeletions, deletionSpacing, true);
         backup.values = values.remove(start, offsetsPerDeletion, numberOfDeletions, deletionSpacing, true);
         
      } else {
         flags.remove(start, offsetsPerDeletion, numberOfDeletions, deletionSpacing, false);
         values.remove(start, offsetsPerDeletion, numberOfDeletions, deletionSpacing, false);
      }
   }
   
   private void reset(int offset, byte type) {
      int oldType = flags.get(offset) & sTypeMask;
      
      // String and error cells own a heap handle, so it is released before the cell's type bits
      // change.
      if ((oldType == sError) || (oldType == sString)) {
         strings.release((int)Double.doubleToRawLongBits(values.get(offset)));
      } else if (type == sEmpty) {
         values.set(offset, 0);
      }
      
      // The mask ~sTypeMask is passed with the new type code, so the call targets only the two
      // type bits.
      flags.andor(offset, (byte)~sTypeMask, type);
   }
   
   @Override
   public synchronized void setEmpty(int offset) {
      reset(offset, sEmpty);
   }
   
   @Override
   public synchronized void setErrorValue(int offset, String value) {
      reset(offset, sError);
      // The int handle from retain is stored as the raw bits of the double.
      values.set(offset, Double.longBitsToDouble(strings.retain(value)));
   }
   
   @Override
   protected synchronized void setFlags(int offset, int flag) {
      // Example: 0x14000000 shifted right by 24 gives 0x14, setting field one and field three.
      flag >>= 24;
      flags.andor(offset, (byte)~sUserFlagsMask, (byte)flag);
   }
   
   @Override
   public synchronized void setNumberValue(int offset, double value) {
      reset(offset, sNumber);
      values.set(offset, value);
   }
   
   @Override
   public synchronized void setStringValue(int offset, String value) {
      reset(offset, sString);
      values.set(offset, Double.longBitsToDouble(strings.retain(value)));
   }
   
   @Override
   public String stats() {
      return super.stats() + " ( flag compression: " + flags.getCompression() + ", value compression: " + values.getCompression() + ")";
   }
   
   @Override
   public double getCompression() {
      // Values are weighted 8 to 1 against flags, matching 8 bytes per double against 1 per flag.
      // Example: value compression 0.5 and flag compression 0.9 give (4 + 0.9) / 9 ≈ 0.544.
      return ((values.getCompression() * 8) + flags.getCompression()) / 9;
   }
   
   /**
    * Holds the data removed from both arrays by one removeOffsets call, for insertOffsets to put
    * back.
    */
   private static class UnionDenseBackup implements Backup {
      PaginatedCompressedByteArray.Backup flags;
      PaginatedCompressedDoubleArray.Backup values;
   }

}
