/*
 * Holds the parse settings for delimited text (charset, delimiters, qualifier, skipped rows and
 * columns, header flag, locale) together with per-column types and labels, and lazily builds
 * cached data views that subclasses produce through readTruncatedData and readData. getPreviewData
 * reads the truncated data once, fills the labels, applies or infers the types, and cuts a subgrid
 * when columns are skipped; getData does the same for the full data. Setters invalidate these
 * caches through clearData, whose flags choose whether the preview data and the type and label
 * arrays go too. Settings are saved to and read from a keyed configuration. With a header row,
 * types and labels are also saved by column name, so they can be reattached by name after a
 * re-read.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.iapi.io.Charsets;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XDelimitedText2DData;
import com.dornelix.general.data.core.iapi.text.XDelimitedText2DDataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Column indices passed in by callers are relative to the visible columns, while dataTypes and
 * columnLabels cover every column of the file, so accessors add skipColumns before indexing.
 */
public abstract class AbstractDelimitedText2DDataSource extends AbstractTwoDimensionalDataSource implements XDelimitedText2DDataSource, AbstractText2DData.Owner
{
    protected static final String TEXT_FILE_EXT = ".txt";
    protected static final String TEMP_FILE_PREFIX = "textdata";

    /**
     * Setting the charset, or reading it from configuration, marks charsetChecked.
     */
    protected Charset charset = Charsets.UTF_8;
    /**
     * The setter replaces null with the empty string, so this field is null only if
     * readConfiguration stores a null under the delimiter key.
     */
    protected String delimiters = ",";
    /**
     * Set to char 0 when the configuration holds an empty qualifier string.
     */
    protected char fieldQualifier = '"';
    protected int skipRows;
    protected int skipColumns;
    protected boolean firstRowIsHeaders = true;
    protected boolean coalesceConsecutiveDelimiters = false;
    protected boolean blankValuesRepeatPrevious = false;
    protected Locale locale = null;
    /**
     * Indexed by absolute file column, including skipped columns; null until inferred, read from
     * configuration or applied.
     */
    protected DataType[] dataTypes;

    // Column labels array may contain null entries for non-labeled columns
    protected String[] columnLabels;

    protected transient boolean charsetChecked = false;

    /**
     * Both maps are keyed by header column name and are consulted only when firstRowIsHeaders is
     * true. They let types and labels survive a re-read even if column positions change.
     */
    protected Map<String,DataType> dataTypesMap;
    protected Map<String,String> labelsMap;

    /**
     * Positional copies used when there is no header row; they are restored only if their length
     * matches the new column count, and are cleared once consumed.
     */
    protected transient DataType[] backupDataTypes = null;
    protected transient String[] backupColumnLabels = null;

    /**
     * previewData is either the same object as truncatedData or, when columns are skipped, a
     * subgrid of it.
     */
    protected transient AbstractText2DData previewData;
    protected transient AbstractText2DData truncatedData;
    protected transient AbstractText2DData data;
    /**
     * Backing file whose deletion is handled in shutdown.
     */
    protected transient File tempFile;

    private static final String sDelimiterKey = "delimiters"; //$NON-NLS-1$
    private static final String sCoalesceDelimitersKey = "coalesce-consecutive-delimiters"; //$NON-NLS-1$
    private static final String sFieldQualifierKey = "field-qualifier"; //$NON-NLS-1$
    private static final String sSkipRowsKey = "skip-rows"; //$NON-NLS-1$
    private static final String sFirstRowIsHeaderKey = "first-row-header"; //$NON-NLS-1$
    private static final String sSkipColumnsKey = "skip-columns"; //$NON-NLS-1$
    private static final String sDataTypeKey = "data-types"; //$NON-NLS-1$
    private static final String sCharsetKey = "charset"; //$NON-NLS-1$
    private static final String sNamesKey = "names"; //$NON-NLS-1$
    private static final String sBlankValueKey = "blank-values"; //$NON-NLS-1$
    private static final String sLocaleKey = "locale"; //$NON-NLS-1$
    protected static final String sDataTypesMap = "name-to-type-map"; //$NON-NLS-1$
    protected static final String sColumnLabelsMap = "name-to-label-map"; //$NON-NLS-1$

    @Override
    public Charset getCharset()
    {
        return this.charset;
    }

    @Override
    public void setCharset(final Charset charset)
    {
        // Only a real change clears anything, so setting the same charset keeps the cached data
        // and leaves charsetChecked alone.
        if (!Objects.equals(charset, this.charset))
        {
            this.charset = charset;
            this.charsetChecked = true;

            // A new charset can change how the text decodes, so the inferred types and labels are
            // dropped along with the data.
            clearData(true, true);
        }
    }

    @Override
    public String getDelimiters()
    {
        return this.delimiters;
    }

    @Override
    public void setDelimiters(final String delimiters)
    {
        this.delimiters = delimiters;
        if (this.delimiters == null)
        {
            this.delimiters = ""; //$NON-NLS-1$
        }
        clearData(true, true);
    }

    @Override
    public boolean isBlankValuesRepeatPrevious()
    {
        return this.blankValuesRepeatPrevious;
    }

    @Override
    public void setBlankValuesRepeatPrevious(final boolean b)
    {
        this.blankValuesRepeatPrevious = b;
        // This setting affects values but not the column layout, so the type and label arrays are
        // kept.
        clearData(true, false);
    }

    @Override
    public Locale getLocale()
    {
        return this.locale;
    }

    @Override
    public void setLocale(final Locale locale)
    {
        this.locale = locale;
        clearData(true, false);
    }

    /**
     * The full data is always disposed; allData also disposes the preview and truncated data, and
     * caches drops types and labels. Each field is nulled before dispose, so if dispose leads back
     * into dataDisposed, the nested clearData finds the field already null and does not dispose it
     * again.
     */
    protected void clearData(final boolean allData, final boolean caches)
    {
        if (this.data != null)
        {
            final AbstractText2DData oldData = this.data;
            this.data = null;
            oldData.dispose();
        }

        if (allData)
        {
            if (this.previewData != null)
            {
                final AbstractText2DData old = this.previewData;
                this.previewData = null;
                old.dispose();
            }
            if (this.truncatedData != null)
            {
                final AbstractText2DData old = this.truncatedData;
                this.truncatedData = null;
                old.dispose();
            }
        }

        if (caches)
        {
            this.dataTypes = null;
            this.columnLabels = null;
        }
    }

    /**
     * With no header row, the arrays are kept by position. With a header row, the name-keyed maps
     * are rebuilt from the loaded columns. That path needs dataTypes to have at least as many
     * entries as the loaded data has columns.
     */
    protected void backupTypesAndLabels()
    {
        if (!this.firstRowIsHeaders)
        {
            this.backupDataTypes = this.dataTypes;
            this.backupColumnLabels = this.columnLabels;
        }
        else
        {
            // Prefers the truncated preview over the full data; when neither is loaded, the maps
            // keep their previous contents.
            final AbstractText2DData tempData = this.truncatedData != null ? this.truncatedData : this.data;
            if (tempData != null)
            {
                this.dataTypesMap = new HashMap<>();
                this.labelsMap = new HashMap<>();
                for(int ct = 0; ct < tempData.getColumnCount(); ct++)
                {
                    final String columnName = tempData.getColumnName(ct);
                    this.dataTypesMap.put(columnName, this.dataTypes[ct]);
                    // Only labelled columns go into the map; a missing entry means the column
                    // shows its header name.
                    if (this.columnLabels != null && this.columnLabels[ct] != null)
                    {
                        this.labelsMap.put(columnName, this.columnLabels[ct]);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasActualPreviewData()
    {
        // True only once readTruncatedData has produced data, not merely when preview data could
        // be read.
        return this.truncatedData != null;
    }

    @Override
    public void setCoalesceConsecutiveDelimiters(final boolean b)
    {
        this.coalesceConsecutiveDelimiters = b;
        clearData(true, true);
    }

    @Override
    public boolean getCoalesceConsecutiveDelimiters()
    {
        return this.coalesceConsecutiveDelimiters;
    }

    @Override
    public void setFieldQualifier(final char c)
    {
        this.fieldQualifier = c;
        clearData(true, true);
    }

    @Override
    public char getFieldQualifier()
    {
        return this.fieldQualifier;
    }

    @Override
    public boolean canSkipColumns()
    {
        return true;
    }

    @Override
    public boolean canSkipRows()
    {
        return true;
    }

    @Override
    public int getSkipColumns()
    {
        return this.skipColumns;
    }

    @Override
    public void setSkipColumns(final int skipColumns)
    {
        // Types and labels are indexed by absolute column, so a new column offset keeps them. A
        // row offset change in setSkipRows drops them instead, because different rows become the
        // header and first records.
        if (this.skipColumns != skipColumns)
        {
            this.skipColumns = skipColumns;
            clearData(true, false);
        }
    }

    @Override
    public int getSkipRows()
    {
        return this.skipRows;
    }

    @Override
    public void setSkipRows(final int skipRows)
    {
        if (this.skipRows != skipRows)
        {
            this.skipRows = skipRows;
            clearData(true, true);
        }
    }

    @Override
    public DataType getColumnType(final int column)
    {
        // inferDataTypes may only load the preview, which infers types on the way, so dataTypes is
        // checked again afterwards. For example, column 0 with skipColumns 2 returns dataTypes[2].
        if (this.dataTypes == null)
        {
            inferDataTypes();
        }
        if (this.dataTypes != null)
        {
            return this.dataTypes[column + this.skipColumns];
        }
        return null;
    }

    @Override
    public void setColumnType(final int column, final DataType type)
    {
        if (this.dataTypes == null)
        {
            inferDataTypes();
        }
        if (this.dataTypes != null)
        {
            this.dataTypes[column + this.skipColumns] = type;
        }
        // Clears the loaded data even when no type array exists, so the next getData reapplies the
        // types; the types themselves are kept.
        clearData(true, false);
    }

    /**
     * Writes every setting as a string. Labels are joined with '|' and null written as empty, so
     * {null, "Price", null} becomes "|Price|"; that key is written only if at least one label is
     * set.
     */
    @Override
    public void storeConfiguration(final XTwoDimensionalDataSourceConfiguration config, final Object inContext)
    {
        if (this.delimiters != null)
        {
            config.put(sDelimiterKey, this.delimiters);
        }
        config.put(sCoalesceDelimitersKey, Boolean.toString(this.coalesceConsecutiveDelimiters));
        config.put(sFieldQualifierKey, Character.toString(this.fieldQualifier));
        config.put(sSkipRowsKey, Integer.toString(this.skipRows));
        config.put(sSkipColumnsKey, Integer.toString(this.skipColumns));
        config.put(sFirstRowIsHeaderKey, Boolean.toString(this.firstRowIsHeaders));
        config.put(sBlankValueKey, Boolean.toString(this.blankValuesRepeatPrevious));
        if (this.locale != null)
        {
            config.put(sLocaleKey, XMLUtilities.localeToString(this.locale));
        }
        if (this.dataTypes != null)
        {
            config.put(sDataTypeKey, writeOutDataTypes(this.dataTypes));
        }
        config.put(sCharsetKey, this.charset.name());
        if (this.columnLabels != null && Arrays.stream(this.columnLabels).anyMatch(Objects::nonNull))
        {
            final String names = Arrays.stream(this.columnLabels)
                .map(s -> s == null ? "" : s) //$NON-NLS-1$
                .collect(Collectors.joining("|")); //$NON-NLS-1$
            config.put(sNamesKey, names);
        }

        // backupTypesAndLabels first refreshes the name-keyed maps from whatever data is loaded,
        // then types are stored by their enum names.
        if (this.firstRowIsHeaders)
        {
            backupTypesAndLabels();
            if (this.dataTypesMap != null)
            {
                final Map<String,String> temp = this.dataTypesMap.keySet()
                    .stream()
                    .collect(Collectors.toMap(Function.identity(), k -> this.dataTypesMap.get(k).name()));
                config.put(sDataTypesMap, temp);
            }
            if (this.labelsMap != null)
            {
                config.put(sColumnLabelsMap, this.labelsMap);
            }
        }
    }

    /**
     * Keys absent from the configuration leave the current values in place; nothing here clears
     * loaded data or caches.
     */
    @Override
    public void readConfiguration(final XTwoDimensionalDataSourceConfiguration config, final Object inContext)
    {
        if (config.containsKey(sDelimiterKey))
        {
            this.delimiters = (String)config.get(sDelimiterKey);
        }

        final Object ccd = config.get(sCoalesceDelimitersKey);
        if (ccd != null)
        {
            this.coalesceConsecutiveDelimiters = ObjectUtilities.getBooleanValue(ccd);
        }

        final String fq = (String)config.get(sFieldQualifierKey);
        if (fq != null && fq.length() > 0)
        {
            this.fieldQualifier = fq.charAt(0);
        }
        // An empty stored qualifier becomes char 0, while a missing key keeps the current
        // qualifier.
        if (fq != null)
        {
            if (fq.length() > 0)
            {
                this.fieldQualifier = fq.charAt(0);
            }
            else
            {
                this.fieldQualifier = 0;
            }
        }

        final Object sr = config.get(sSkipRowsKey);
        if (sr != null)
        {
            this.skipRows = ObjectUtilities.getIntegerValue(sr);
        }
        final Object sc = config.get(sSkipColumnsKey);
        if (sc != null)
        {
            this.skipColumns = ObjectUtilities.getIntegerValue(sc);
        }

        final Object frh = config.get(sFirstRowIsHeaderKey);
        if (frh != null)
        {
            this.firstRowIsHeaders = ObjectUtilities.getBooleanValue(frh);
        }

        final Object bv = config.get(sBlankValueKey);
        if (bv != null)
        {
            this.blankValuesRepeatPrevious = ObjectUtilities.getBooleanValue(bv);
        }
        final String localeString = (String)config.get(sLocaleKey);
        if (localeString != null)
        {
            this.locale = XMLUtilities.localeFromString(localeString);
        }

        final String dt = (String)config.get(sDataTypeKey);
        if (dt != null)
        {
            this.dataTypes = getDataTypes(dt);
        }

        final String names = (String)config.get(sNamesKey);
        if (names != null)
        {
            // Split into at most as many labels as there are known data types (100 if none)
            final int maxCols = this.dataTypes != null ? this.dataTypes.length : 100;
            // A positive split limit keeps trailing empty strings, so "|Price|" with three known
            // types yields {"", "Price", ""}. Any further '|' stays inside the last label.
            this.columnLabels = names.split("[|]", maxCols); //$NON-NLS-1$
            for(int ct = 0; ct < this.columnLabels.length; ct++)
            {
                // Empty strings become null, so unlabelled columns round-trip as null.
                if (this.columnLabels[ct] != null && this.columnLabels[ct].isEmpty())
                {
                    this.columnLabels[ct] = null;
                }
            }
        }

        final String cs = (String)config.get(sCharsetKey);
        if (cs != null)
        {
            this.charset = Charset.forName(cs);
            // When Charsets.SUPPORT_ASCII is false, a stored ASCII charset is replaced by UTF-8.
            if (!Charsets.SUPPORT_ASCII && Objects.equals(this.charset, Charsets.ASCII))
            {
                this.charset = Charsets.UTF_8;
            }
            this.charsetChecked = true;
        }
        @SuppressWarnings("unchecked")
        final Map<String,String> dataTypeNamesMap = (Map<String,String>)config.get(sDataTypesMap);
        if (dataTypeNamesMap != null)
        {
            // DataType.valueOf throws IllegalArgumentException for a name that is not a DataType
            // constant.
            this.dataTypesMap = dataTypeNamesMap.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> DataType.valueOf(e.getValue())));
        }

        @SuppressWarnings("unchecked")
        final Map<String,String> columnLabelsMap = (Map<String,String>)config.get(sColumnLabelsMap);
        // Replaced unconditionally, so a configuration without this key leaves labelsMap null.
        this.labelsMap = columnLabelsMap;
    }

    /**
     * Disposes only the full data and deletes the temp file; preview and truncated data stay
     * cached.
     */
    @Override
    public void shutdown()
    {
        if (this.data != null)
        {
            final AbstractText2DData oldData = this.data;
            this.data = null;
            oldData.dispose();
        }
        this.data = null;
        if (this.tempFile != null)
        {
            this.tempFile.delete();
        }
        this.tempFile = null;
    }

    @Override
    public boolean getFirstRowIsHeaders()
    {
        return this.firstRowIsHeaders;
    }

    @Override
    public void setFirstRowIsHeaders(final boolean firstRowIsHeaders)
    {
        // The type and label arrays are kept, but the positional backups and name-keyed maps apply
        // to only one of the two modes.
        this.firstRowIsHeaders = firstRowIsHeaders;
        clearData(true, false);
    }

    @Override
    public void setColumnLabel(final int column, final String name)
    {
        // Loading the preview fills columnLabels as a side effect. If that fails, the labels stay
        // null and the call changes nothing.
        if (this.columnLabels == null)
        {
            try
            {
                // Side effect of getting column labels array populated
                getPreviewData();
            }
            catch(final IOException ioex)
            {
                // Ignore
            }
        }

        // Indexes outside the label array are ignored.
        final int col = column + this.skipColumns;
        if (this.columnLabels != null && col >= 0 && col < this.columnLabels.length)
        {
            // previewData excludes skipped columns, so it takes the relative index. A label equal
            // to the header name is stored as null, so it falls back to that name and is not
            // persisted.
            if (this.previewData != null && Objects.equals(name, this.previewData.getColumnName(column)))
            {
                this.columnLabels[col] = null;
            }
            else
            {
                this.columnLabels[col] = name;
            }
        }
    }

    @Override
    public String getColumnLabel(final int column)
    {
        if (this.columnLabels == null)
        {
            try
            {
                // Side effect of getting column labels array populated
                getPreviewData();
            }
            catch(final IOException ioex)
            {
                // Ignore
            }
        }

        final int col = column + this.skipColumns;
        // Returns null both for an unlabelled column and for an index outside the array.
        if (this.columnLabels != null && col >= 0 && col < this.columnLabels.length)
        {
            return this.columnLabels[col];
        }
        return null;
    }

    /**
     * Returns the live array, so changes made through it change this source's labels.
     */
    public String[] getColumnLabels()
    {
        return this.columnLabels;
    }

    /**
     * Needs truncated data loaded; otherwise it loads the preview, which applies or infers types
     * itself. If that fails, dataTypes stays null.
     */
    protected void inferDataTypes()
    {
        if (this.truncatedData != null)
        {
            // Rewinds so the scan starts from the first record.
            this.truncatedData.rewind();

            // Without a header row, backed-up types are reused only when the column count is
            // unchanged.
            if (!this.firstRowIsHeaders && this.backupDataTypes != null && this.backupDataTypes.length == this.truncatedData.getColumnCount())
            {
                this.dataTypes = this.backupDataTypes;
            }
            else
            {
                // Read rows of the preview data and deduce per column data types
                final DataType[] dataTypesArr = new DataType[this.truncatedData.getColumnCount()];
                boolean allDone = false;
                // Stops at the end of the data or once every column has settled on a type other
                // than Integer.
                while (this.truncatedData.nextRecord() && !allDone)
                {
                    allDone = true;
                    for(int ct = 0; ct < dataTypesArr.length; ct++)
                    {
                        // On the first pass a header-named column takes its saved type; a saved
                        // type other than Integer then stops inference for that column.
                        if (this.firstRowIsHeaders && this.dataTypesMap != null && dataTypesArr[ct] == null)
                        {
                            dataTypesArr[ct] = this.dataTypesMap.get(this.truncatedData.getColumnName(ct));
                        }

                        // An Integer column is re-checked on each later row, so a later value can
                        // change the type that the first rows gave it.
                        if (dataTypesArr[ct] == null || dataTypesArr[ct] == DataType.Integer)
                        {
                            // Keep inferring while the type is unknown or still Integer
                            allDone = false;
                            final String string = (String)this.truncatedData.getColumn(ct);

                            dataTypesArr[ct] = DataType.getDataTypeForValue(string, this.locale);
                        }
                    }
                }

                for(int ct = 0; ct < dataTypesArr.length; ct++)
                {
                    // Columns never given a type, for example because the data has no records,
                    // default to Double.
                    if (dataTypesArr[ct] == null)
                    {
                        dataTypesArr[ct] = DataType.Double;
                    }
                }
                this.dataTypes = dataTypesArr;
            }
            // The backup is cleared once applied or bypassed, so a later reload cannot restore
            // stale types.
            this.truncatedData.setColumnTypes(this.dataTypes);
            this.backupDataTypes = null;
        }
        else
        {
            try
            {
                // Ensure that we have preview data loaded
                getPreviewData();
            }
            catch(final IOException ioex)
            {
                // Ignore
            }
        }
    }

    /**
     * Existing labels are kept when their count matches the data; otherwise they come from the
     * positional backup (no header row, same count) or from labelsMap by header name.
     */
    protected void fillColumnLabels(final AbstractText2DData textData)
    {
        if (this.columnLabels == null || this.columnLabels.length != textData.getColumnCount())
        {
            if (!this.firstRowIsHeaders && this.backupColumnLabels != null && this.backupColumnLabels.length == textData.getColumnCount())
            {
                this.columnLabels = this.backupColumnLabels;
            }
            else
            {
                this.columnLabels = new String[textData.getColumnCount()];
                Arrays.fill(this.columnLabels, null);
                if (this.firstRowIsHeaders && this.labelsMap != null)
                {
                    for(int ct = 0; ct < textData.getColumnCount(); ct++)
                    {
                        final String label = this.labelsMap.get(textData.getColumnName(ct));
                        if (label != null)
                        {
                            this.columnLabels[ct] = label;
                        }
                    }
                }
            }
            // The backup is cleared whether or not it was used.
            this.backupColumnLabels = null;
        }
    }

    @Override
    public XDelimitedText2DData getPreviewData() throws IOException
    {
        // Callers must check hasPreviewData first; otherwise this throws an unchecked
        // RuntimeException rather than IOException.
        if (!this.hasPreviewData())
        {
            throw new RuntimeException(Messages.getString("TextFile2DDataSource_NoPreviewDataErrorMessage")); //$NON-NLS-1$
        }

        if (this.truncatedData == null)
        {
            this.truncatedData = readTruncatedData();
            fillColumnLabels(this.truncatedData);
            // Stored types are applied only if their count matches the columns read; otherwise
            // they are re-inferred from these rows.
            if (this.dataTypes != null && this.dataTypes.length == this.truncatedData.getColumnCount())
            {
                this.truncatedData.setColumnTypes(this.dataTypes);
            }
            else
            {
                inferDataTypes();
            }
        }

        // The subgrid starts at skipRows and skipColumns and is cached. With no skipped columns,
        // the preview is the truncated data itself.
        if (this.skipColumns > 0)
        {
            if (this.previewData == null)
            {
                this.previewData = this.truncatedData.getSubgrid(this.skipRows, this.skipColumns);
            }
        }
        else
        {
            this.previewData = this.truncatedData;
        }

        return this.previewData;
    }

    @Override
    public XDelimitedText2DData getData(final IAuthInfoContext context) throws TwoDimensionalDataSourceException
    {
        try
        {
            // The full data is read once and cached until clearData disposes it.
            if (this.data == null)
            {
                this.data = readData(context);
                fillColumnLabels(this.data);
                // Types are re-inferred only when absent or when the column count differs from the
                // full data.
                if (this.dataTypes == null || this.dataTypes.length != this.data.getColumnCount())
                {
                    inferDataTypes();
                }
                this.data.setColumnTypes(this.dataTypes);
                // Include flags are relative to the visible columns, so the skip offset is passed
                // along with them.
                this.data.setIncludeColumns(getIncludeColumns(), getSkipColumns());
            }
            return this.data;
        }
        catch(final IOException e)
        {
            // Any IOException from these steps becomes a TwoDimensionalDataSourceException
            // carrying its message and cause.
            throw new TwoDimensionalDataSourceException(MessageFormat.format(Messages.getString("TextFile2DDataSource_ErrorMessage"), e.getMessage()), e); //$NON-NLS-1$
        }
    }

    /**
     * Subclasses may override this one to restrict the columns included in the data
     * @return array of one entry boolean per column (not counting any skipped columns), or null if all non-skipped columns are included
     */
    protected boolean[] getIncludeColumns()
    {
        return null;
    }

    /**
     * Subclasses that buffer data to temp file must override this
     *
     * @return temporary truncated data based on the current settings
     * @throws IOException
     */
    protected abstract AbstractText2DData readTruncatedData() throws IOException;

    /**
     * Subclasses that buffer data to temp file must override this
     *
     * @param authContext
     * @return data read based on the current settings
     * @throws TwoDimensionalDataSourceException
     */
    protected abstract AbstractText2DData readData(IAuthInfoContext authContext) throws TwoDimensionalDataSourceException;

    /**
     * Subclasses that override readData() or readTruncatedData() should call dataDisposed()
     * when their data is disposed
     *
     * @param disposedData
     */
    public void dataDisposed(final AbstractText2DData disposedData)
    {
        // Drops only the full data; preview data, types and labels stay. When the disposed object
        // has already been removed from the data field, this does nothing.
        clearData(false, false);
    }

    @Override
    public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory()
    {
        // Looks up the factory for this source in the shared registry on each call.
        return TwoDimensionalDataSourceRegistry.instance().findFactory(this);
    }
}
