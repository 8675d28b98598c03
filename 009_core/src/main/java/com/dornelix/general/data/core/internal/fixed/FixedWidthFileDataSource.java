/*
 * Wraps a fixed-width text file as a two-dimensional data source: it holds the file, a list of
 * column definitions (name, type, start, width) and a header flag, and builds data objects from
 * them through the XFixedWidthFileData factory. Columns are inferred from a sample line when a
 * file is set, by classing each character as letter, digit or space and cutting a column where the
 * class changes. Configuration round-trips through a map, with the path kept both absolute and
 * relative to the context's file. Built data sits in two separate caches, and changes to the file,
 * columns or header flag dispose both so they are rebuilt on the next request.
 */
package com.dornelix.general.data.core.internal.fixed;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.context.IFileFinderContext;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.core.iapi.privilege.FileCanRead;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthField;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileData;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("restriction")
public class FixedWidthFileDataSource implements XFixedWidthFileDataSource {
    private static final String sFileKey            =   "file";
    private static final String sRelativeFileKey    =   "relative-file";
    private static final String sFieldsKey          =   "fields";
    private static final String sFirstRowIsHeadersKey  =   "first-row-is-headers";

    /**
     * Character classes for column inference; the previous class lets separators stay inside a
     * number. With ',' grouping and '.' decimal, '1,000.5' and '3/4' each stay one Digit run,
     * while a decimal separator after a space or at the start begins a number.
     */
    private enum State {
        Char, Digit, Space;

        public static State getState (char c, State previous) {
            if (Character.isWhitespace(c))
                return Space;
            if (c == separatorChar) {
                if (previous == Digit)
                    return Digit;
                return Space;
            }
            if (c == decimalChar) {
                if (previous == Space || previous == null)
                    return Digit;
                return previous;
            }
            if ((c == '/') && (previous != null))
                return previous;
            if (Character.isDigit(c))
                return Digit;
            return Char;
        }
    }

    /**
     * Both separators are read from the default locale once, when the class is initialised; a
     * later change of the default locale does not affect them.
     */
    static final char decimalChar = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
    static final char separatorChar = new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
    /**
     * Passed as is to the data factory; setRepeat keeps it at 1 or more.
     */
    private int repeat = 1;
    private File file;
    private XFixedWidthFileData fwData;
    /**
     * Separate cache for getPreviewData, so preview and full data can both exist at once.
     */
    private XFixedWidthFileData previewData;
    private List<XFixedWidthField> fields;
    protected boolean firstRowIsHeaders = false;


    public FixedWidthFileDataSource () {
        fields = new ArrayList<>();
    }


    @Override
    public Field[] getDescription() {
        // Three label/value rows: a heading with no value, the file's name and the number of
        // columns.
        return new Field[] {
           new Field(Messages.getString("FixedWidthFileDataSource_Field1"),null), //$NON-NLS-1$
           new Field(Messages.getString("FixedWidthFileDataSource_Field2"),file.getName()), //$NON-NLS-1$
           new Field(Messages.getString("FixedWidthFileDataSource_Field3"), String.valueOf(fields.size())) //$NON-NLS-1$
        };
    }

    @Override
    public void readConfiguration(Map<String,Object> map, Object inContext) {
        // The relative path is tried first, against the directory of the context's file, and kept
        // only if that file exists; the absolute 'file' entry is read only when file is still null
        // afterwards.
        String relativeFileName = (String)map.get(sRelativeFileKey);
        IHasFile fileProvider = AdaptableUtilities.getInterface(inContext,IHasFile.class);

        if ((relativeFileName != null) && (fileProvider != null) && (fileProvider.getFile() != null)) {
            file = new File(fileProvider.getFile().getParent(),relativeFileName);
            if (!(boolean)AccessController.doPrivileged(new FileExists (file))) {
                file = null;
            }
        }

        if (file == null) {
            String fileName = (String)map.get(sFileKey);
            if (fileName != null)
                file = new File(fileName);
        }

        // Applied through setFields, so the list is copied and cached data is dropped; a missing
        // header entry leaves the current flag unchanged.
        @SuppressWarnings("unchecked")
        List<XFixedWidthField> flds = (List<XFixedWidthField>)map.get(sFieldsKey);
        if (flds != null)
            setFields(flds);

        Boolean frih = (Boolean)map.get(sFirstRowIsHeadersKey);
        if (frih != null)
        	this.firstRowIsHeaders = frih;
    }

    @Override
    public void storeConfiguration(Map<String,Object> map, Object inContext) {
        // Writing both the absolute path and, when the context has a file, the path relative to
        // its directory gives readConfiguration its relative-first lookup with the absolute path
        // as fallback.
        if (file != null) {
            map.put(sFileKey,file.getAbsolutePath());
            IHasFile fileProvider = AdaptableUtilities.getInterface(inContext,IHasFile.class);

            if (fileProvider != null) {
                File modelFile = fileProvider.getFile();
                if (modelFile != null) {
                    String relativeFile = FileUtils.getRelativePath(modelFile.getParentFile(),file);

                    map.put(sRelativeFileKey,relativeFile);
                }
            }
        }
        // The live field list is stored, so later in-place changes to it also appear in the map.
        if (fields!=null)
            map.put(sFieldsKey,fields);
        map.put(sFirstRowIsHeadersKey,firstRowIsHeaders);
    }

    /**
     * Disposes and forgets both caches; the mutators for file, fields, column names and types and
     * the header flag call this so the next request rebuilds from current settings.
     */
    protected void clearData ()
    {
    	if (fwData != null) {
    		fwData.dispose();
        	fwData = null;
    	}

    	if (previewData != null ) {
    		previewData.dispose();
    		previewData = null;
    	}
    }

    @Override
    public XFixedWidthFileData getData(IAuthInfoContext context) {
		// Runs before the cache check and throws when no usable file is found, so even a cached
		// result is returned only after the file is confirmed or replaced.
		ensureFileExists();

        // Stays null when no column is defined or the file does not exist.
        if ((fwData == null) && (canGetData()))
            fwData = XFixedWidthFileData.cFactory.create(file,fields, repeat, firstRowIsHeaders);
        return fwData;
    }

    /**
     * A missing or unreadable file makes the thread's IFileFinderContext offer replacements until
     * one exists and is readable; a null offer raises OperationCanceledException and no context
     * raises OperationFailedException. Each request passes the original file, not the last
     * rejected one.
     */
    private void ensureFileExists ()
    {
    	    // make sure the file still exists; if not try search for it
        if (!(boolean)AccessController.doPrivileged(new FileExists(file)) ||
            !(boolean)AccessController.doPrivileged(new FileCanRead(file))) {
            IFileFinderContext ctx = XThreadContext.cInstance.getContextObject(IFileFinderContext.class);

                // if there is no context, then we cannot do a search: signal an error
            if (ctx == null)
                throw new OperationFailedException(Printf.format(Messages.getString("FixedWidthFileDataSource_MissingFileMsg"),new Object[] {file})); //$NON-NLS-1$
            File newFile = file;

            while (!(boolean)AccessController.doPrivileged(new FileExists (newFile)) ||
                   !(boolean)AccessController.doPrivileged(new FileCanRead (newFile))) {
                newFile = ctx.findReplacementFile(file);

                if (newFile == null)
                    throw new OperationCanceledException(Printf.format(Messages.getString("FixedWidthFileDataSource_MissingFileMsg"),new Object[] {file})); //$NON-NLS-1$
            }
            file = newFile;
        }
    }

    @Override
    public void shutdown() {
        clearData();
    }


    private void addField (XFixedWidthField field)
    {
        fields.add(field);
        clearData();
    }

    @Override
    public List<XFixedWidthField> getFields() {
        return fields;
    }


    @Override
    public void setFields (List<XFixedWidthField> fields) {
        // Copying keeps later changes to the caller's list from altering this source's columns.
        this.fields = new ArrayList<>(fields);
        clearData();
    }




    /**
     * Besides storing the file, replaces the columns with ones inferred from its second line, or
     * its first if there is only one; an empty file leaves the columns untouched. Read errors go
     * to SoftException.raise instead of being thrown.
     */
    @Override
    public void setFile(File file) {
        this.file = file;
        clearData();

        if (file != null) {
            try {
               BufferedReader reader = new BufferedReader(new FileReader(file));
               String line1 = null, line2 = null;

               try {
                   line1 = reader.readLine();
                   if (line1 != null)
                        line2 = reader.readLine();
               }
               finally {
                   reader.close();
               }
               if (line1 != null) {
                   inferFields(line2 != null ? line2 : line1);
               }
            }
            catch (Exception e) {
                SoftException.raise("com.dornelix.general.data.core.FixedwidthFileDataSource",e); //$NON-NLS-1$
            }
        }
    }


    /**
     * Scans the line once, tracking the running class and the width of the open column; a column
     * closes when the next character is a different non-space class, a second decimal separator
     * appears in a number, or the width reaches 16. Trailing spaces join the column before them,
     * so 'AB  12' gives [0,4) typed from 'AB' and [4,6) from '12'.
     */
    private void inferFields (String string)
    {
        // Clears the list in place, so a list earlier returned by getFields is emptied too.
        fields.clear();

        if (string == null || string.length() <= 0)
            return;

        State current = null;
        int start = 0;
        int width = 1;
        int len = string.length();
        // Decimal separators seen in the open column, including the current character.
        int decimalCount = 0;

        for (int ct=0; ct<len; ++ct) {
           char c = string.charAt(ct);

           if (c == decimalChar)
              ++decimalCount;
           if (current == null) {
              start = ct;
              width = 1;
              current = State.getState(c,current);
              continue;
           }

           State nextState = State.getState(c,current);
           boolean addField =  ((decimalCount > 1) && (current == State.Digit)) || (nextState != State.Space) && (nextState != current) || (width >= 16);

           // A minus sign followed by a digit starts a new numeric column, so 'AB-5' splits into
           // 'AB' and '-5'.
           if (c == '-') {
              char peek = (ct+1 < len) ? string.charAt(ct+1) : ' ';

              if (Character.isDigit(peek)) {
                 nextState = State.Digit;
                 addField = true;
              }
           }

           if (addField) {

              // With '.' as decimal, '1.2.3' closes '1.' at [0,2); the new column starts one
              // character back, already holding '2' and the current separator, so one separator
              // stays counted and the end adds '2.3'.
              if ((decimalCount > 1) && (current == State.Digit)) {
                  int w = Math.max(1,width-1);

                  addField(new FixedWidthField(null,inferDataType(string.substring(start,start+w)),start,w));
                  start += w;
                  width = (width-w)+1;
                  if (decimalCount > 0)
                     --decimalCount;
              }
              else {
                  addField(new FixedWidthField(null,inferDataType(string.substring(start,width+start)),start,width));
                  start += width;
                  width = 1;
                  // The closing character opens the new column, so its decimal separator is
                  // counted there.
                  decimalCount = (c == decimalChar) ? 1 : 0;
              }
              current = nextState;
           }
           else {
              ++width;
              current = nextState;
           }
        }
        // The last column is never closed inside the loop, so it is added here.
        addField(new FixedWidthField(null,inferDataType(string.substring(start,width+start)),start,width));
    }

    /**
     * Types a column from its trimmed sample text, falling back to DataType.String when no type is
     * found.
     */
    private DataType inferDataType (String string)
    {
        string = string.trim();
        DataType type = DataType.getDataTypeForValue (string);
        return (type != null) ? type : DataType.String;
    }



    @Override
    public File getFile () {
        return file;
    }


    /**
     * An existing cache answers true without checking the file; otherwise the file must exist and
     * at least one column be defined.
     */
    @Override
    public boolean canGetData() {
        if (fwData != null)
            return true;
        if (!isUpdatable() ||
            (fields == null) || (fields.size() <= 0))
            return false;
        return true;
    }

    @Override
    public boolean isUpdatable() {
        if ((file == null) ||
            !(boolean)AccessController.doPrivileged(new FileExists(file)))
            return false;
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
        return (ITwoDimensionalDataSourceFactory)TwoDimensionalDataSourceRegistry.instance().findFactory(this);
    }




    /**
     * Unlike getData, this neither checks the file nor asks for a replacement.
     */
    @Override
    public ITwoDimensionalData getPreviewData () throws IOException {
        if (previewData == null)
            previewData = XFixedWidthFileData.cFactory.create(file,fields, repeat, firstRowIsHeaders);
        return previewData;
    }


    @Override
    public boolean hasPreviewData() {
        if (previewData == null) {
            if (!isUpdatable() ||
                (fields == null) || (fields.size() <= 0))
                return false;
        }
        return true;
    }




    @Override
    public String getColumnName(int index) {
        return fields.get(index).getName();
    }


    @Override
    public DataType getColumnType(int index) {
        return fields.get(index).getType();
    }


    /**
     * Renames the field object in place, the same object held by any list from getFields or
     * storeConfiguration.
     */
    @Override
    public void setColumnName(int index, String name) {
        fields.get(index).setName(name);
        clearData();
    }


    @Override
    public void setColumnType(int index, DataType type) {
        XFixedWidthField old = fields.get(index);
        // Field objects are replaced rather than changed, keeping name, start and width; the cast
        // requires the factory to return a FixedWidthField.
        FixedWidthField field = (FixedWidthField)XFixedWidthField.cFactory.create(old.getName(),type,old.getStart(),old.getWidth());

        fields.set(index, field);
        clearData();
    }


	@Override
	public void setRepeat(int repeat) {
		// Values below 1 become 1, so 0 or -3 give 1.
		this.repeat = Math.max(1,repeat);
	}

	@Override
	public boolean getFirstRowIsHeaders() {
		return firstRowIsHeaders;
	}

	@Override
	public void setFirstRowIsHeaders(boolean firstRowIsHeaders) {
		this.firstRowIsHeaders = firstRowIsHeaders;
		clearData();
	}



}
