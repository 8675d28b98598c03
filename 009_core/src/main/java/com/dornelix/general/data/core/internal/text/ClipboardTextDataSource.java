/*
 * Delimited-text source whose content arrives through setData, either as raw text written out as
 * CSV or as a Reader copied verbatim. The content is stored as a text file in a per-user
 * configuration folder, named by a file ID made from a fixed prefix and the current time. That ID
 * is saved with the configuration, so readConfiguration can point at the same file again. readData
 * parses the file with a StreamText2DData using the inherited settings, and the same full read
 * also serves as the truncated preview data. Copying throws, while export, updating, URLs and
 * column filtering are reported as unsupported or ignored.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.DelimitedFieldParser;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ForbiddenUrlException;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.text.XClipboardText2DDataSource;
import com.dornelix.general.data.core.internal.Plugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;

public class ClipboardTextDataSource extends AbstractDelimitedText2DDataSource implements XClipboardText2DDataSource
{
    private static final String ID_PREFIX = "clipboardcache"; //$NON-NLS-1$
    private static final String FOLDER_NAME = "clipboard_files/"; //$NON-NLS-1$
    private static final String FILE_UID_KEY = "file-uid"; //$NON-NLS-1$

    /**
     * Bare file name stem, without folder or extension; null until setData or readConfiguration
     * supplies one.
     */
    protected String fileUid;

    private static void writeRawData(final Writer writer, final RawTextData rawData)
    {
        // Closing the PrintWriter also closes the writer passed in.
        try (PrintWriter pw = new PrintWriter(writer))
        {
            RawTextData.writeAsCSV(rawData, pw);
        }
    }

    /**
     * Resolves the file under the user-scope configuration node and checks that its canonical
     * parent is the clipboard folder, so an ID containing separators or ".." that leads elsewhere
     * is rejected. Only the parent folders are created here; the file is created when it is first
     * written.
     */
    protected File createFile() throws IOException
    {
        if (this.fileUid == null)
        {
            throw new IllegalStateException("File ID must be set before creating file"); //$NON-NLS-1$
        }
        final IConfiguration configuration = IConfiguration.create();
        final IConfigurationNode node = configuration.getConfigurationNode(ConfigurationScope.UserScope, Plugin.getNamespace(), FOLDER_NAME + this.fileUid + TEXT_FILE_EXT);
        final File file = node.getAsFile();
        // The folder comes from a fixed sibling name, giving the clipboard folder's path without
        // depending on the ID.
        final File folder = configuration.getConfigurationNode(ConfigurationScope.UserScope, Plugin.getNamespace(), FOLDER_NAME + ID_PREFIX + TEXT_FILE_EXT).getAsFile().getParentFile();
        if (!isInFolder(file, folder))
        {
            throw new IOException("Invalid file ID " + this.fileUid); //$NON-NLS-1$
        }
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
        {
            throw new IOException("Unable to create intermediate directories for " + file.getAbsolutePath()); //$NON-NLS-1$
        }

        // The file is removed when the JVM exits normally.
        file.deleteOnExit();
        return file;
    }

    /**
     * Compares canonical paths, so only direct children of the folder pass; a null folder or
     * parent fails.
     */
    private static boolean isInFolder(final File file, final File folder) throws IOException
    {
        final File parent = file.getCanonicalFile().getParentFile();
        return folder != null && parent != null && parent.equals(folder.getCanonicalFile());
    }

    @Override
    public void setData(final RawTextData rawData)
    {
        // Each call takes a fresh ID and file, replacing the current temp file reference.
        this.fileUid = createId();
        try
        {
            this.tempFile = createFile();
            try (FileWriter writer = new FileWriter(this.tempFile))
            {
                writeRawData(writer, rawData);
            }
        }
        catch(final IOException e)
        {
            throw new RuntimeException(e);
        }
        // The content has changed, so all cached data, types and labels are discarded.
        clearData(true, true);
    }

    protected String createId()
    {
        // The ID is the prefix followed by the millisecond clock, so two calls in the same
        // millisecond get the same ID.
        return ID_PREFIX + System.currentTimeMillis();
    }

    @Override
    public void setData(Reader input)
    {
        this.fileUid = createId();

        if (!input.markSupported())
        {
            input = new BufferedLineReader(input);
        }

        // Only one Reader input is accepted once a temp file exists; the RawTextData overload has
        // no such check.
        if (this.tempFile != null)
        {
            throw new IllegalStateException("Input set on data source when already set."); //$NON-NLS-1$
        }
        try
        {
            final char[] cbuf = new char[4096];
            int len;

            this.tempFile = createFile();
            try (FileWriter writer = new FileWriter(this.tempFile))
            {
                // Copies in 4096-character chunks until read returns -1.
                while((len = input.read(cbuf)) >= 0)
                {
                    writer.write(cbuf, 0, len);
                }
            }

            // The input is closed only after a successful copy; on failure it is left open.
            input.close();
        }
        catch(final IOException e)
        {
            throw new RuntimeException(e);
        }

        clearData(true, true);
    }

    protected File getFile(final IAuthInfoContext authContext) throws IOException
    {
        // The auth context is not used; the file comes only from setData or readConfiguration.
        if (this.tempFile != null)
        {
            return this.tempFile;
        }

        throw new IOException(Messages.getString("TextFile2DDataSource.MissingSourceFile")); //$NON-NLS-1$
    }

    @Override
    public void storeConfiguration(final XTwoDimensionalDataSourceConfiguration config, final Object inContext)
    {
        // The ID is saved only when content has been set.
        if (this.tempFile != null)
        {
            config.put(FILE_UID_KEY, this.fileUid);
        }
        super.storeConfiguration(config, inContext);
    }

    @Override
    public void readConfiguration(final XTwoDimensionalDataSourceConfiguration config, final Object inContext)
    {
        // The ID is read before the superclass settings so tempFile is set again; when the key is
        // absent the current tempFile is kept.
        this.fileUid = (String)config.get(FILE_UID_KEY);
        try
        {
            if (this.fileUid != null)
            {
                this.tempFile = createFile();
            }
        }
        catch(final IOException e)
        {
            throw new RuntimeException(e);
        }
        super.readConfiguration(config, inContext);
    }

    @Override
    public boolean hasPreviewData()
    {
        return this.tempFile != null;
    }

    @Override
    public AbstractText2DData readData(final IAuthInfoContext context) throws TwoDimensionalDataSourceException
    {
        try
        {
            // The result is stored in the data field, so the preview path and getData share one
            // parsed object.
            if (this.data == null)
            {
                try
                {
                    final File file = getFile(context);
                    this.data = new StreamText2DData(this, file, new DelimitedFieldParser(this.delimiters, this.fieldQualifier, this.coalesceConsecutiveDelimiters), this.firstRowIsHeaders, this.skipRows, this.charset);
                }
                catch(final AuthenticationException ae)
                {
                    throw new TwoDimensionalDataSourceException(Messages.getString("TextFile2DDataSource.FileLoadErrorMessage"), ae); //$NON-NLS-1$
                }
                catch(final IOException io)
                {
                    // Read failures are reported with the generic load message.
                    throw new TwoDimensionalDataSourceException(Messages.getString("TextFile2DDataSource.FileLoadErrorMessage")); //$NON-NLS-1$
                }
                // Types are inferred only when absent or when the column count does not match.
                if (this.dataTypes == null || this.dataTypes.length != this.data.getColumnCount())
                {
                    inferDataTypes();
                }
                this.data.setColumnTypes(this.dataTypes);
            }
            return this.data;
        }
        catch(final IOException e)
        {
            throw new TwoDimensionalDataSourceException(MessageFormat.format(Messages.getString("TextFile2DDataSource_ErrorMessage"), e.getMessage()), e); //$NON-NLS-1$
        }
    }

    @Override
    protected AbstractText2DData readTruncatedData() throws IOException
    {
        // Passing null works because getFile ignores the context. The preview is therefore the
        // full data and not a truncated read.
        return readData(null);
    }

    @Override
    public void shutdown()
    {
        // Drops the temp file reference without deleting the file; removal is left to
        // deleteOnExit.
        if (this.data != null)
        {
            this.data.dispose();
        }
        this.data = null;
        this.tempFile = null;
    }

    @Override
    public Field[] getDescription()
    {
        return new Field[] { new Field(Messages.getString("ClipboardTextDataSource.Description1")) }; //$NON-NLS-1$
    }

    @Override
    public boolean canGetData()
    {
        return this.tempFile != null;
    }

    public ITwoDimensionalDataSource copy(final Object inContext)
    {
        throw new IllegalStateException("Clipboard data sources cannot be copied"); //$NON-NLS-1$
    }

    public long getLastModified()
    {
        // Always reports the largest long value.
        return Long.MAX_VALUE;
    }

    public boolean canExport()
    {
        return false;
    }

    @Override
    public boolean isUpdatable()
    {
        return false;
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }

    @Override
    public boolean canFilterColumns()
    {
        return false;
    }

    @Override
    public void setIncludeColumn(final int column, final boolean include)
    {
        // Clipboard source does not support setting include/exclude columns
    }

    @Override
    public boolean getIncludeColumn(final int column)
    {
        // Every column is reported as included, matching setIncludeColumn ignoring changes.
        return true;
    }

    @Override
    public void setFile(final File file)
    {
        // Clipboard file location set by API. So just ignore this.
    }

    @Override
    public boolean hasValidUrl()
    {
        // There is no URL behind this source, so it never reports a valid one.
        return false;
    }

    @Override
    public void assertValidUrl() throws ForbiddenUrlException
    {
        // Should never complain
    }

    public void setURL(final SubxURL file)
    {
        // Not allowed
    }

    public SubxURL getURL()
    {
        return null;
    }
}
