package com.dornelix.general.data.core.internal.xml;

import com.dornelix.general.data.core.iapi.xml.XMLColumnDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A content handler responsible for building up rows of data out of the XML
 * data stream, given a list of column definitions. This code will ignore tree
 * variation in the XML input which doesn't apply to the selected columns.
 * However, if variations which are salient to the selected columns are
 * present, the results may not be what one expects, when multiple values
 * are present in the same XML document.
 */
public class DataHandler extends AbstractContentHandler {
    /**
     * rows holds finished rows and row holds values still being collected. rowStartRows[i] is the
     * index of the first stored row that row[i] applies to.
     */
    List<Object[]> rows;
    List<XMLColumnDefinition> columnDefs;

	protected boolean[] rowFlags;
    protected Object[] row;
    protected int[] rowStartRows;
    
    /**
     * One frame per open element. setValue reads the top frame, so a frame must be pushed before
     * any value is set.
     */
    Stack<int[]> contextStartRowsStack = new Stack<int[]>();
    protected int [] contextStartRows;
    
    StringBuffer buffer = new StringBuffer();
    
    /**
     * Keyed by full slash path. Two definitions with the same path keep only the later one.
     */
    HashMap<String, XMLColumnDefinition> columnMap = new HashMap<String, XMLColumnDefinition>();
    /**
     * Counts how many times each path has ended since its parent last ended.
     */
    HashMap<String, Integer> visited = new HashMap<String, Integer>();
        
    public DataHandler(List<XMLColumnDefinition> columnDefs) {
        super();
        this.columnDefs = columnDefs;
        rows = new ArrayList<Object[]>();
        rowFlags = new boolean[columnDefs.size()];
	    row = new Object[ columnDefs.size() ];
	    rowStartRows = new int[ columnDefs.size() ];
	    Arrays.fill( rowStartRows, 0 );
	    
	    contextStartRows = new int[ columnDefs.size() ];
	    Arrays.fill( rowStartRows, 0 );
	    	    
        Iterator<XMLColumnDefinition> iterator = columnDefs.iterator();
        while( iterator.hasNext() ) {
            XMLColumnDefinition def = iterator.next();
            columnMap.put(def.getPath(),def);
        }
    }

    public void startDocument() throws SAXException {
    }
    public void endDocument() throws SAXException {
        //End is always an opportunity to create a row
        createRow();
    }
    
    protected void setValue(XMLColumnDefinition column, String value) {
        // indexOf returns the first equal definition, so equal definitions share one slot.
        int index = this.columnDefs.indexOf( column );
        rowFlags[index] = true;
        row[index] = column.getParser().parse( value );
        //Remember the row in which the value is set
        rowStartRows[index] = contextStartRowsStack.peek()[index];
    }
    public void startElement(String localName, Attributes atts) throws SAXException {
        // Builds the path: "a", then "a/b". An attribute "id" on b is looked up as "a/b/@id".
        if (buffer.length()>0) {
            buffer.append("/");
            }
        buffer.append(localName);
        
		Integer visitCount = visited.get(buffer.toString());
        // Only the second arrival at a path triggers this; later repeats rely on the createRow in
        // endElement.
        if (visitCount!=null && visitCount.intValue()==1) {
            //a second visit to the same logical node in the XML 
            //hierarchy indicates a new pass through, possibly requiring
            //a new row creation. Just in case we don't get anything
            //meaningful later but need it anyway, create it in advance
            createRow();
        }
	    
        //Save off the context information
        contextStartRowsStack.push( contextStartRows );
	    // Values set inside this element apply from the next row to be added, so the new frame
	    // starts at rows.size().
	    contextStartRows = new int[ contextStartRows.length ];
	    Arrays.fill( contextStartRows, rows.size() );

	    buffer.append("/@");
		int end = atts.getLength();
		for (int ct = 0; ct < end; ct++) {
			String attributeName = atts.getLocalName( ct );
			buffer.append( attributeName );
			XMLColumnDefinition column = columnMap.get(buffer.toString());
			if (column!=null) {
			    setValue( column, atts.getValue(ct) );
			}
			//Strip off the length of the attribute
			buffer.setLength(buffer.length() - attributeName.length());
		}
		//strip off the /@
		buffer.setLength(buffer.length()-2);
		// Text seen before this start tag is dropped, so a leaf element's value is its own
		// content.
		characterBuffer.setLength( 0 );

    }
    public void endElement(String localName) throws SAXException {
        String path = buffer.toString();
        
        //Another pass through the logical hierarchy. Clear out visits
        //below this level
        List<String> _visited = new ArrayList<String>( visited.keySet() );
        Iterator<String> iterator = _visited.iterator();
        while( iterator.hasNext() ) {
            String visitedPath = iterator.next();
            if (visitedPath.startsWith( path + "/" )) {
                visited.remove(visitedPath);
            }
        }

        XMLColumnDefinition column = columnMap.get(path);
        if (column!=null) {
            // Set before the pop so setValue peeks this element's own frame.
            setValue( column, characterBuffer.toString() );
        }
        //Restore the "parent" context start rows
        contextStartRows = contextStartRowsStack.pop();

        Integer visitedCount = visited.get(path);
        if (visitedCount==null) {
            //first one -- always add a 1
            visitedCount = new Integer( 1 );
        }
        else {
            visitedCount = new Integer(visitedCount.intValue()+1);
            // Every end of a path after its first completes a pass, so a row is flushed.
            createRow();
        }
        visited.put(path,visitedCount);
        
        //Remove the length of the localname plus the /
        buffer.setLength( Math.max(buffer.length() - (localName.length() + 1 ), 0) );
    }
        
    /**
     * Stores row as a new row if any value was set for the row about to be added, back-fills every
     * held value into earlier rows it applies to, then clears values that lie under the current
     * path. Does nothing when every value is null.
     */
    private void createRow() {
        
        //Walk over the columns. Check for data being present. Also check for 
        //data being being set in the "current" row
        boolean hasData = false;
        boolean insert = false;
        
        for( int ct=0; ct<row.length; ct++ ) {
            hasData |= row[ct] != null;
            //We have something of interest where the value(s) were set
            //just where they were set -- the current row
            insert |= row[ct] != null  && rowFlags[ct] && rowStartRows[ct] == rows.size();
        }
        
        if (!hasData) {
            //Since we have no data, there's no point
            return;
        }
        
        String path = buffer.toString();
        
        if (insert) {
            //Create a new row, insert it into the data
            Object[] newRow = new Object[row.length];
    		// Copied so later changes to row leave stored rows untouched.
    		System.arraycopy(row, 0, newRow, 0, newRow.length );
    		rows.add(newRow);
    		Arrays.fill( rowFlags, false );
        }
        
        //Anybody who changed should be updated
        for( int ct = 0; ct < rowStartRows.length; ct++) {
            if (row[ct] != null) {
                
                // With a start of 2 and 5 stored rows, rows 2, 3 and 4 receive the value.
                for (int ct2 = rowStartRows[ct]; ct2 < rows.size(); ct2++) {
                    Object[] oldRow = rows.get(ct2);
                    oldRow[ct] = row[ct];
                }
                
                rowStartRows[ct] = rows.size();                
                contextStartRows[ct] = rows.size();
            }
            
            //if the value belongs further down the logical XML hierarchy,
            //null it out for next time we walk down there.
            String columnPath = columnDefs.get(ct).getPath();
            if (path.length() == 0 || columnPath.equals(path) || columnPath.startsWith(path + "/")) {
                row[ct] = null;
            }
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<Object[]> getData() {
        return rows;
    }

}
