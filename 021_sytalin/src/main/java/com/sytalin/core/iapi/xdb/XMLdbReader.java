/*
 * Parses a model document kept as a database blob into objects through SAX. read makes an
 * XMLInternalContext current, pushes itself under "reader", streams the blob for its id through
 * wrapInputStream into a Handler built from the XMLDataReader, and pops the entry even on failure.
 * Delegate readers share the same IDatabaseReader but read another id; readDelegatedContent uses
 * one to copy a delegated document's character data into a data reader. readRootObject adds a step
 * that passes the result to each completion listener of the current context.
 */
package com.sytalin.core.iapi.xdb;

import com.sytalin.core.api.persistence.IDatabaseReader;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.TimingHarness;
import com.dornelix.general.core.api.xml.IDelegatingXMLReader;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.security.SecurityUtils;
import com.dornelix.general.core.iapi.xml.SubxSecureSAXParserFactory;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document stored under an id through IDatabaseReader. The data is gzip-compressed
 * UTF-8, and is also encrypted when sytalin.core.encryptDatabaseEntries is true.
 */
public class XMLdbReader extends XMLReader implements IDelegatingXMLReader
{
    /**
     * One factory shared by all instances; each parse asks it for a new SAXParser.
     */
    protected static final SAXParserFactory parserFactory = SubxSecureSAXParserFactory.getParserFactory();
    
    /**
     * Read from the system property when the instance is created, so changing the property later
     * does not affect existing readers.
     */
    protected boolean useEncryption = SystemPropertyUtilities.getBooleanProperty("sytalin.core.encryptDatabaseEntries", false);

    protected IDatabaseReader databaseReader;
    protected String id;

    /**
     * Construct an instance of the reader
     */
    public XMLdbReader(IDatabaseReader reader)
    {
        // The public constructor always reads the document stored under the id model-document.
        this("model-document", reader);
    }
    
    protected XMLdbReader(String id, IDatabaseReader reader)
    {
        this.id = id;
        databaseReader = reader;
    }
    
    @Override
    public XMLdbReader createDelegateReader(String id)
    {
        return new XMLdbReader(id, databaseReader);
    }
    
    public Object readRootObject(XMLDataReader dataReader)
    {
        Object rootObject = read(dataReader);
        for (IXMLCompletionListener listener : XMLInternalContext.getCurrentContext().getCompletionListeners())
        {
            listener.readDidComplete(rootObject);
        }
        return rootObject;
    }

    public Object read(XMLDataReader dataReader)
    {
        try
        {
            // The inherited context is reused when set; otherwise a fresh one is made, and either
            // way it becomes current before this reader is pushed.
            XMLInternalContext sessionContext = context;
            if (sessionContext == null)
                sessionContext = new XMLInternalContext();

            XMLInternalContext.setContext(sessionContext);

            sessionContext.push("reader", this);
            
            Handler handler = new Handler(dataReader);
            read(handler);
            
            return handler.rootObject();
        }
        finally
        {
            // Runs even when parsing throws, so the "reader" entry pushed above is removed.
            XMLInternalContext.getCurrentContext().pop("reader");
        }
    }

    private void read(ContentHandler handler)
    {
        try
        {
            // SQL failures become the unchecked XMLException used by the rest of this reader.
            parse(handler, databaseReader.readBlobAsStream(id));
        }
        catch (SQLException se)
        {
            throw new XMLException("Problem fetching from database", se);
        }
    }

    /**
     * Parse the XML.
     *
     * @param handler The handler we are reading with.
     * @param bytes the stream from the database
     */
    protected void parse(ContentHandler handler, InputStream bytes)
    {
        // Both the raw stream and the decoding reader are closed on exit; when the stream is a
        // BlobInputStream this also closes its connection.
        try (InputStream in = bytes; Reader reader = wrapInputStream(in))
        {
            InputSource source = new InputSource(reader);
            SAXParser saxParser = parserFactory.newSAXParser();
            org.xml.sax.XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(handler);
            TimingHarness.enter("Parsing xml", "DocumentLoad");
            xmlReader.parse(source);
            TimingHarness.exit("Parsing xml", "DocumentLoad");
        }
        catch (ParserConfigurationException | SAXException e)
        {
            // Parser setup and XML errors, read errors and decryption errors each become an
            // XMLException with its own message.
            throw new XMLException("Problem reading the XML", e);
        }
        catch (IOException e)
        {
            throw new XMLException("Problem reading the data", e);
        }
        catch (GeneralSecurityException se)
        {
            throw new XMLException("Problem decrypting the data", se);
        }
    }
    
    protected Reader wrapInputStream(InputStream bs) throws IOException, GeneralSecurityException
    {
        // Layers from the inside out: optional decryption with the Model.MODEL_CONTEXT context,
        // then gzip decompression, then UTF-8 decoding, which is the reverse of how stored data
        // must have been written.
        if (useEncryption)
        {
            return new InputStreamReader(new GZIPInputStream(SecurityUtils.decryptStream(bs, Model.MODEL_CONTEXT, false)), StandardCharsets.UTF_8);
        }
        else
        {
            return new InputStreamReader(new GZIPInputStream(bs), StandardCharsets.UTF_8);
        }
    }

    public void readDelegatedContent(final XMLDataReader dataReader, String id)
    {
        // The handler ignores elements and forwards only character data, so the delegated
        // document's text is appended without its markup.
        createDelegateReader(id).read(new DefaultHandler()
        {
            /*
             * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
             */
            @Override
            public void characters(char ch[], int start, int length) throws SAXException
            {
                dataReader.append(ch, start, length);
            }
        });
    }

    public Object getSourceLocation(String id)
    {
        // The shared database reader serves as the source location for any id.
        return databaseReader;
    }

}
