package com.dornelix.general.data.core.internal.xml;

import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.SubxSAXParserFactory;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.iapi.xml.XMLColumnDefinition;
import com.dornelix.general.data.core.iapi.xml.XXMLData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Data from an XML source (<i>note</i>: distinct from a file).
 */
public class XMLData implements XXMLData {

    protected List<XMLColumnDefinition> columnDefs;
    private byte[] rawData;
    protected List<Object[]> rows;
    /**
     * -1 is before the first row; nextRecord must succeed before getColumn.
     */
    private int currentRow = -1;

    /**
     * Constructs a new XML data
     * @param columnDefs a list of xml column definitions 
     * @param buffer the raw data stream from the XML source
     */
    public XMLData( List<XMLColumnDefinition> columnDefs, byte[] buffer ) {
        super();
        this.columnDefs = columnDefs;
        this.rawData = buffer;
        this.rows = null;
    }
    
    /**
     * Parses the raw bytes on first use.
     */
    public int getRowCount() {
    	ensureData();
        return this.rows.size();
    }

    public void dispose() {
        this.rawData = null;
        // After this, getColumn throws IllegalStateException.
        this.rows = null;
    }
    
    public Object getColumn(int offset) {
        if (this.rows == null) {
            throw new IllegalStateException("Data has been disposed.");
        }
        // With currentRow at -1 or past the last row, this throws IndexOutOfBoundsException.
        Object[] row = rows.get(this.currentRow);
        return row[offset];
    }

    public DataType getType(int column) {
        return this.columnDefs.
            get(column).getDataType();
    }     

    public boolean nextRecord() {
    	ensureData();
        // The index moves even past the end, so later calls keep returning false until rewind.
        this.currentRow++;
        if ( this.rows == null || this.currentRow >= this.rows.size()) {
            return false;
        }
        else {
            return true;
        }
    }
    /**
     * Resets to before the first row
     */
    public void rewind() {
        // Keeps the parsed rows; nothing is parsed again.
        this.currentRow = -1;
    }

    public String getColumnName(int column) {
        return this.columnDefs.get(column).getLeafName();
    } 

    public int getColumnCount() {
        return this.columnDefs.size();
    }
    
    /**
     * Parses at most once; the rows are then cached until dispose.
     */
    public void ensureData() {
    	if (rows==null) {
            //Build up the data by itterating through the rows, extracting fields
            //matching the paths provided.
            this.rows = this.readData(new ByteArrayInputStream(this.rawData));    		
    	}
    }
    
    /**
     * Given the column definitions and a source of XML data, build a list
     * of rows corresponding to the column definitions
     * @param input a the raw XML data stream
     * @return A list of Object[] arrays, one for each row. The contents of
     * the Object[] array are such that column number corresponds to the offset into
     * the array. The null values are legal values for objects in the array.
     * @throws XMLException
     */
    protected List<Object[]> readData(InputStream input) throws XMLException {
        try {            	
            DataHandler handler = new DataHandler( columnDefs );
            InputSource source = new InputSource( input );
            
            SAXParserFactory factory = SubxSAXParserFactory.getParserFactory();

            //Ensure namespace handling is enabled
            factory.setNamespaceAware(true);
            
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();   
            //Do not resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            xmlReader.parse(source);
            
            return handler.getData();
        }
        catch (Exception e1) {
            Logger.getLogger("com.sytalin.datalink.core.api.source.xml.XMLData").log(Level.cSevere, e1.getMessage(), e1);
            // Any failure, parse or I/O, is logged and then rethrown wrapped in XMLException.
            throw new XMLException("While parsing: ", e1);
        }        
    }    
}
