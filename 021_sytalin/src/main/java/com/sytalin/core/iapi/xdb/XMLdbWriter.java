package com.sytalin.core.iapi.xdb;

import com.sytalin.core.api.persistence.IDatabaseReader;
import com.sytalin.core.api.persistence.IDatabaseWriter;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.xml.IDelegatingXMLWriter;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.security.SecurityAlgorithm;
import com.dornelix.general.core.iapi.security.SecurityUtils;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.xml.XMLDelegatingDataWriter;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;

/**
 * An XMLWriter that writes child stores <br>
 * Each store is GZIP compressed, and optionally encrypted, before it is written to the database.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class XMLdbWriter extends XMLWriter implements IDelegatingXMLWriter {
    /**
     * Key of the root store entry; the root writer's own stream is saved under this id.
     */
    public static final String ROOT_KEY = "model-document";
    private static final Logger logger = StaticLoggerFactory.getLogger(XMLdbWriter.class);
    protected boolean useEncryption = SystemPropertyUtilities
            .getBooleanProperty("sytalin.core.encryptDatabaseEntries", false);
    protected IDatabaseWriter databaseWriter;
    private String id;
    private ByteArrayOutputStream byteStream;
    private boolean root = false;
    private Set<String> oldIds = new HashSet<>();

    /**
     * Root writer only: marks this writer as root so that finishing it deletes leftover ids and
     * commits, and opens the database write before anything is written.
     */
    public XMLdbWriter(IDatabaseWriter writer) {
        this(ROOT_KEY, writer, null);
        root = true;
        try {
            databaseWriter.beginWrite();
        }
        catch (SQLException e) {
            throw new XMLException("Unable to open database", e);
        }
    }

    /**
     * Creates an XML writer to delegate to
     *
     * @param id
     *          the resource id of this delegate writer
     * @param writer
     *          the base database writer
     * @param ids
     *          ids of existing resources
     */
    protected XMLdbWriter(String id, IDatabaseWriter writer, Set<String> ids) {
        this.databaseWriter = writer;
        this.id = id;
        // Delegates receive the parent's set itself, not a copy, so ids that any delegate removes
        // are also kept out of the root's cleanup.
        if (ids != null) {
            oldIds = ids;
        }
        initStream();
    }

    /**
     * Compression wraps encryption, so data is gzipped first and then encrypted into byteStream.
     * The bytes are complete only after out is closed, which writes the GZIP trailer.
     */
    private void initStream() {
        byteStream = new ByteArrayOutputStream();
        try {
            OutputStream outStream;
            if (useEncryption) {
                outStream = new GZIPOutputStream(SecurityUtils.encryptStream(byteStream, Model.MODEL_CONTEXT,
                        SecurityAlgorithm.AES_GCM));
            }
            else {
                outStream = new GZIPOutputStream(byteStream);
            }
            out = new PrintWriter(new OutputStreamWriter(outStream, StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param id
     *          the resource id of this delegate writer
     * @return a writer to write out this delegated writer
     */
    @Override
    public XMLdbWriter createDelegateWriter(String id) {
        return new XMLdbWriter(id, databaseWriter, oldIds);
    }

    @Override
    public void write(Object rootObject, Writer output, XMLTag tag) {
        throw new UnsupportedOperationException("Writing to specific output not supported");
    }

    protected void setOutput(PrintWriter writer) {
        throw new UnsupportedOperationException("Setting of output is not supported.");
    }

    @Override
    public void write(Object rootObject, XMLTag tag) throws IOException {
        XMLInternalContext sessionContext = context;
        if (sessionContext == null) {
            sessionContext = new XMLInternalContext();
        }
        XMLInternalContext oldContext = XMLInternalContext.getCurrentContext();
        XMLInternalContext.setContext(sessionContext);
        try {
            // grab all existing keys at the beginning so we don't have to query every time we check for existence
            oldIds = databaseWriter.getIds();
            // write out all context tags
            if (contextTags != null) {
                for (String element : contextTags) {
                    startTag(element);
                }
            }
            // write the root tag (recursively writes all child objects)
            writeTag(tag, rootObject);
            // write out all context tags
            if (contextTags != null) {
                for (String element : contextTags) {
                    endTag(element);
                }
            }
        }
        catch (Exception e) {
            // A cancellation anywhere in the cause chain is rethrown unwrapped, so callers can
            // tell it apart from a write failure.
            if (ExceptionUtilities.getRootCause(e) instanceof OperationCanceledException) {
                throw new OperationCanceledException();
            }
            else {
                logger.error(MessageFormat.format("Exception occured in tag stack: {0}", tagStack));
                logger.error(e.getMessage(), e);
                throw new XMLException(MessageFormat.format("While writing: {0}", tagStack), e);
            }
        }
        finally {
            // Restores the caller's context on both success and failure.
            XMLInternalContext.setContext(oldContext);
        }
    }

    @SuppressWarnings("null")
    public void writeTag(String tag, final XMLDataWriter dataWriter, boolean writeIfEmpty) {
        try {
            dataWriter.begin(this);
            // handle normal case where we want to write this tag out "normally"
            if (dataWriter.hasContent()) {
                Map<String, Object> attributes = dataWriter.getAttributes();
                if (dataWriter.shouldDelegate()) {
                    if (attributes == null) {
                        attributes = new HashMap<>();
                    }
                    // Reuses a uuid already in the attributes, or else stores the found or created
                    // one there. That way the parent tag carries the key of the separate entry
                    // holding its contents.
                    String uuid = (String) attributes.computeIfAbsent("uuid", k -> findOrCreateUUID(dataWriter.getValue()));
                    // In this stream the tag is written in short form with attributes only; its
                    // contents go to the delegate's entry.
                    startTag(tag, attributes, true);
                    boolean hasUidInStore = oldIds.contains(uuid);
                    boolean shouldWrite = true;
                    // A value that was never loaded is not loaded just to write it. It is skipped
                    // if its entry already exists, copied as raw bytes from its source reader when
                    // it can be, and loaded and rewritten only as a last resort.
                    if (dataWriter instanceof XMLDelegatingDataWriter && ((XMLDelegatingDataWriter) dataWriter).neverLoaded()) {
                        // if never loaded then only write if not in database
                        shouldWrite = !hasUidInStore;
                        if (shouldWrite) {
                            Object o = ((XMLDelegatingDataWriter) dataWriter).getUnloadedSourceLocation();
                            if (o instanceof IDatabaseReader) {
                                shouldWrite = !copy((IDatabaseReader) o, uuid);
                            }
                            if (shouldWrite) {
                                ((XMLDelegatingDataWriter) dataWriter).loadValue();
                            }
                        }
                    }
                    if (shouldWrite) {
                        try (XMLdbWriter delegate = createDelegateWriter(uuid)) {
                            delegate.writeTagWithContents(tag, dataWriter, attributes);
                        }
                    }
                    else {
                        // The existing entry stays valid, so its id is removed to keep it from
                        // being deleted by cleanupOldIds.
                        oldIds.remove(uuid);
                    }
                }
                else {
                    writeTagWithContents(tag, dataWriter, attributes);
                }
            }
            // handle the case where the object has attributes but no content - use the shortend form of XML tags
            else if (writeIfEmpty || dataWriter.mustWriteAttributes()) {
                startTag(tag, dataWriter.getAttributes(), true);
            }
            dataWriter.end();
        }
        catch (XMLException e) {
            // Any XML failure aborts the whole database write before the exception is rethrown. If
            // the abort itself fails, that SQLException is thrown instead.
            try {
                databaseWriter.abort();
            }
            catch (SQLException e1) {
                throw new RuntimeException(e1);
            }
            throw e;
        }
    }

    /**
     * Copies the stored entry with the given id from the reader into this writer's database.
     *
     * @return true if the entry was copied
     */
    private boolean copy(IDatabaseReader reader, String id) {
        try {
            // Stored bytes are copied unchanged. A SQL failure returns false, so the caller falls
            // back to loading and writing the value.
            databaseWriter.writeBlob(id, reader.readBlob(id));
            return true;
        }
        catch (SQLException e) {
            logger.error("Failed to copy id {} due to {}", id, e.getMessage());
        }
        return false;
    }

    private String findOrCreateUUID(Object currentValue) {
        XMLInternalContext context = XMLInternalContext.getCurrentContext();
        // Use the current UUID from the context if one is set; otherwise fall back to
        // the id forced for the global object we are attempting to write
        String contextUUID = (String) context.peek("currentUUID");
        return contextUUID == null ? context.forceIdForGlobalObject(currentValue).toString() : contextUUID;
    }

    protected void writeTagWithContents(String tag, XMLDataWriter dataWriter, Map<String, Object> attributes) {
        startTag(tag, attributes, false);
        dataWriter.writeContent(this);
        endTag(tag);
    }

    /**
     * out must be closed before toByteArray, or the gzip data is cut short.
     */
    protected void finishWithStream() {
        out.flush();
        out.close();
        byte[] bytes = byteStream.toByteArray();
        try {
            // A true result from remove means the id already existed, so the entry is updated
            // instead of inserted. Removing it also marks the id as still in use.
            if (oldIds.remove(this.id)) {
                databaseWriter.updateBlob(this.id, bytes);
            }
            else {
                databaseWriter.writeBlob(this.id, bytes);
            }
            if (root) {
                // Ids still in the set at root finish were neither written nor kept during this
                // write, so they are deleted before the single commit.
                if (!oldIds.isEmpty()) {
                    databaseWriter.cleanupOldIds(oldIds);
                }
                databaseWriter.commit();
            }
        }
        catch (SQLException e) {
            throw new XMLException("Failed to write to store", e);
        }
    }
}
