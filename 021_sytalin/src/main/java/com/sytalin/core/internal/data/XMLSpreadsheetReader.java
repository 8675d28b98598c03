/*
 * Reads XML Spreadsheet data from the system clipboard with a SAX parser and turns the first
 * worksheet table into a flat, row-major list of cell values and a list of per-cell formats. The
 * inner handler builds one format per Style element, keyed by its ID and started from its parent
 * style, then attaches formats to cells by row and column as Cell elements arrive. Skipped cells,
 * skipped rows, and missing cells at row and table ends are padded with empty strings. Call
 * readFromClipboard first; until then the getters return zero counts and empty lists.
 */
package com.sytalin.core.internal.data;

import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.internal.clipboard.IndexedFormatList;
import com.sytalin.core.internal.file.PoiExcelWriter;
import com.sytalin.core.internal.view.spreadsheet.UnknownSpreadsheetFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormatFactory;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.xml.SubxSAXParserFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.TextAttribute;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLSpreadsheetReader {

/**
 * Holds all parse results, and every getter below reads its fields directly.
 */
XMLSpreadsheetHandler contentHandler;

/**
 * Collects the text chunks of the current Data element and is cleared at each Data start.
 */
StringBuffer buffer = new StringBuffer();

/**
 * Reset to an empty string at each Cell start and Row end, and overwritten at Data end, so a Cell
 * with no Data contributes an empty string.
 */
String lastData;//last Data item that was parsed

/**
 * Construct an XMLSpreadsheetReader.
 */
public XMLSpreadsheetReader(){
	contentHandler = new XMLSpreadsheetHandler();
}

/**
 * Row-major cell values: a Double for Number or DateTime cells whose text parses, otherwise the
 * text as a String.
 */
public ArrayList<Object> getFields() {
	return contentHandler.fields;
}

public IndexedFormatList getFormatList(){
	return contentHandler.getFormatArrayList();
}

/**
 * Taken from the first Table's ss:ExpandedRowCount.
 */
public int getRowCount(){
	return contentHandler.goalRowCount;
}

public int getColumnCount(){
	return contentHandler.goalColumnCount;
}

/**
 * The clipboard data for this flavor is cast to an InputStream, so the flavor must deliver a
 * stream.
 */
public void readFromClipboard() throws IOException, UnsupportedFlavorException{
	  parseFrom((InputStream)SystemClipboard.instance().getData(XMLSpreadsheetDataFlavor.cXMLSpreadsheetDataFlavor));
}

/**
 * Parses XML Spreadsheet data from the stream into the handler's fields and formats.
 */
private void parseFrom(InputStream stream) throws IOException{
    try {
    	// The custom reader drops a trailing NUL character from each chunk it reads.
    	BufferedReader reader = new BufferedReader(new MyInputStreamReader(stream,"UTF-8"));

    	SAXParserFactory factory = SubxSAXParserFactory.getParserFactory();
    	// Namespace awareness is off, so qualified names keep their "ss:" prefix, and attributes
    	// are looked up by those literal names.
    	factory.setNamespaceAware(false);
    	// The parser will not resolve external general or parameter entities.
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	XMLReader xmlReader = factory.newSAXParser().getXMLReader();
    	xmlReader.setContentHandler(contentHandler);
    	InputSource source = new InputSource(reader);
    	xmlReader.parse(source);

    }catch(IOException ie){
    		// IOExceptions pass through unchanged, and any other failure, such as a SAXException,
    		// is wrapped as unchecked.
    		throw ie;
    }catch(Exception e){
       	throw new RuntimeException(e);
    }
}



/**
 * Accepts "#RRGGBB" hex, for example "#FF8000" giving (255,128,0), or one of sixteen colour names
 * matched case-insensitively, with two spellings accepted for fuchsia. Unknown names give black.
 * Malformed hex or a null input throws internally, is logged, and returns null.
 */
public static Color parseXMLColor(String xmlColor){
	try {
	if (xmlColor.length() == 7 && xmlColor.charAt(0) == '#')
		return new Color(Integer.parseInt(xmlColor.substring(1, 3), 16),
			Integer.parseInt(xmlColor.substring(3, 5), 16),
			Integer.parseInt(xmlColor.substring(5, 7), 16));
	else if (xmlColor.equalsIgnoreCase("Black"))
		return Color.BLACK;
	else if (xmlColor.equalsIgnoreCase("Silver"))
		return new Color(0xc0,0xc0,0xc0);
	else if (xmlColor.equalsIgnoreCase("Gray"))
		return new Color(0x80,0x80,0x80);
	else if (xmlColor.equalsIgnoreCase("White"))
		return Color.WHITE;
	else if (xmlColor.equalsIgnoreCase("Maroon"))
		return new Color(0x80,0x00,0x00);
	else if (xmlColor.equalsIgnoreCase("Red"))
		return new Color(0xff,0x00,0x00);
	else if (xmlColor.equalsIgnoreCase("Purple"))
		return new Color(0x80,0x00,0x80);
	else if (xmlColor.equalsIgnoreCase("Fuchsia") || xmlColor.equalsIgnoreCase("Fuschia"))
		return new Color(0xff,0x00,0xff);
	else if (xmlColor.equalsIgnoreCase("Green"))
		return new Color(0x00,0x80,0x00);
	else if (xmlColor.equalsIgnoreCase("Lime"))
		return new Color(0x00,0xff,0x00);
	else if (xmlColor.equalsIgnoreCase("Olive"))
		return new Color(0x80,0x80,0x00);
	else if (xmlColor.equalsIgnoreCase("Yellow"))
		return new Color(0xff,0xff,0x00);
	else if (xmlColor.equalsIgnoreCase("Navy"))
		return new Color(0x00,0x00,0x80);
	else if (xmlColor.equalsIgnoreCase("Blue"))
		return new Color(0x00,0x00,0xff);
	else if (xmlColor.equalsIgnoreCase("Teal"))
		return new Color(0x00,0x80,0x80);
	else if (xmlColor.equalsIgnoreCase("Aqua"))
		return new Color(0x00,0xff,0xff);
	return Color.BLACK;
	} catch(Exception e){
		Logger.getLogger("com.sytalin.core.data.XMLSpreadsheetReader").log(Level.cWarning,"Error parsing Color string: {0}",xmlColor,e);
	}
	return null;
}




/**
 * Inner class that has methods corresponding to the
 * possible string tags recognized in the XML format of the
 * XML string read in
 */

private class XMLSpreadsheetHandler implements ContentHandler {
/**
 * The goal counts come from the first Table, while rowCount and columnCount give the zero-based
 * grid position of the next value to add.
 */
int goalColumnCount;
int goalRowCount;
int rowCount = 0;
int columnCount = 0;
ArrayList<Object> fields = new ArrayList<Object>();

boolean dataInDateTimeFormat = false;
boolean dataIsNumber = false;
boolean parseCellData = false;
/**
 * Maps each style ID to its finished format, for parent lookup by later styles and for styling
 * cells.
 */
HashMap<String, Object> XMLStyleFormatMap = new HashMap<String, Object>();
IndexedFormatList formatList;
XMLStyleFormatBuilder xmlFormatBuilder;
/**
 * Row, Cell and Data are collected only while this equals 1, so any later table is ignored.
 */
int tableCount = 0;

XMLSpreadsheetHandler(){
	formatList = new IndexedFormatList();
}

public IndexedFormatList getFormatArrayList(){
	return formatList;
}

public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
	if(qName.equalsIgnoreCase("Table")){ 
		tableCount++;
		if(tableCount == 1){
			// Both attributes are required, because a missing one makes parseInt throw and aborts
			// the parse.
			goalColumnCount = Integer.parseInt(atts.getValue("ss:ExpandedColumnCount"));
			goalRowCount = Integer.parseInt(atts.getValue("ss:ExpandedRowCount"));
		}
	}
	else if(qName.equalsIgnoreCase("Style")){
		String parent = atts.getValue("ss:Parent");
		if(parent == null)
			parent = "Default";
		// A style without ss:Parent inherits from "Default". If that ID has not been stored yet,
		// the map gives null and the builder starts from a fresh format.
		xmlFormatBuilder = new XMLStyleFormatBuilder(atts.getValue("ss:ID"), (UnknownSpreadsheetFormat)(XMLStyleFormatMap.get(parent)));
	}
	else if(qName.equalsIgnoreCase("Alignment")){
		// Formatting elements outside a Style element have no builder and are ignored.
		if(xmlFormatBuilder != null)
			xmlFormatBuilder.setAlignmentAttributes(atts);
	}
	else if(qName.equalsIgnoreCase("Font")){
		if(xmlFormatBuilder != null)
			xmlFormatBuilder.setFontAttributes(atts);
	}
	else if(qName.equalsIgnoreCase("Interior")){
		if(xmlFormatBuilder != null)
			xmlFormatBuilder.setInteriorAttributes(atts);
	}
	else if(qName.equalsIgnoreCase("NumberFormat")){
		if(xmlFormatBuilder != null)
			xmlFormatBuilder.setNumberFormatAttributes(atts);
	}
	else if((tableCount ==1 ) && qName.equalsIgnoreCase("Row")){
		// ss:Index is 1-based. For example, with rowCount 2 and Index 5, two blank rows of
		// goalColumnCount entries are added, and rowCount becomes 4.
		String value = atts.getValue("ss:Index");
		if(value != null){
			int row = Integer.parseInt(value);
			while(rowCount < row - 1){
				for(int ct = 0; ct < goalColumnCount; ct++){
					fields.add("");
				}
				rowCount++;
			}
		}
	}
	else if((tableCount ==1 ) && qName.equalsIgnoreCase("Cell")){
		// ss:Index is 1-based. With columnCount 1 and Index 4, two blanks are added, and
		// columnCount becomes 3.
		String value = atts.getValue("ss:Index");
		if(value != null){
			int column = Integer.parseInt(value);
			while(columnCount < column - 1){
				columnCount++;
				fields.add("");
			}
		}
		//add a format
		value = atts.getValue("ss:StyleID");
		if(value != null){
			// The format is recorded at the position after padding, which is this cell's position.
			// Unknown style IDs are skipped.
			UnknownSpreadsheetFormat format = (UnknownSpreadsheetFormat)XMLStyleFormatMap.get(value);
			if(format != null)
				formatList.add(rowCount, columnCount, format);

		}
		lastData = "";
	}
	else if((tableCount ==1 ) && qName.equalsIgnoreCase("Data")){
		parseCellData = true;
		buffer.setLength(0);
		//determine whether data is a number or a date-time
		String dataStyle = atts.getValue("ss:Type");
		// DateTime is treated as a number because its text is converted to a serial value at Data
		// end.
		dataInDateTimeFormat = (dataStyle != null && dataStyle.equalsIgnoreCase("DateTime"));
		dataIsNumber = dataInDateTimeFormat || (dataStyle != null && dataStyle.equalsIgnoreCase("Number"));
	}
}

public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
	if((tableCount ==1 ) && qName.equalsIgnoreCase("Table")){
		// Adds blank rows until the declared row count is reached.
		while(rowCount < goalRowCount){
			for(int ct = 0; ct<goalColumnCount; ct++){
				fields.add("");
			}
			rowCount++;
		}
	}
	else if(qName.equalsIgnoreCase("Style")){
		if(xmlFormatBuilder != null){
			// Stores the finished format under its ID so later styles and cells can reference it.
			XMLStyleFormatMap.put(xmlFormatBuilder.id, xmlFormatBuilder.xmlStyleFormat);
			xmlFormatBuilder = null;
		}
	}
	else if((tableCount ==1 ) && qName.equalsIgnoreCase("Row")){
		// Pads the rest of the row with blanks, then moves to column 0 of the next row.
		while(columnCount < goalColumnCount){
			fields.add("");
			columnCount++;
		}
		rowCount++;
		columnCount = 0;
		lastData = "";
	}
	else if((tableCount ==1 ) && qName.equalsIgnoreCase("Cell")){
		//add data to the fields arrayList
		if(dataIsNumber){
			// Numeric text becomes a Double, while text that fails to parse, such as "abc", is
			// kept as a String.
			try {
			 	Number number =  Double.valueOf(lastData);
			 	fields.add(number);
			} catch(NumberFormatException e){
				fields.add(lastData);
			}
		}
		else
			fields.add(lastData);
		columnCount++;
	}
	else if(qName.equalsIgnoreCase("Data")){
		// Data end is handled outside the first-table check, but Data start only sets up the
		// buffer inside it.
		lastData = buffer.toString();
		if(dataInDateTimeFormat)
			lastData = parseXMLDateTime(lastData);
		parseCellData = false;
		dataInDateTimeFormat = false;
	}
}

public void characters(char[] ch, int start, int length) throws SAXException{
	// A parser may deliver one text node in several chunks, so the chunks are appended and only
	// read at Data end.
	if(parseCellData && length > 0)
		buffer.append(ch, start, length);
}

public void endDocument() throws SAXException{

}

public void endPrefixMapping(String prefix) throws SAXException{

}

public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{

}

public void processingInstruction(String target, String data) throws SAXException{

}

public void setDocumentLocator(Locator locator){

}

public void skippedEntity(String name) throws SAXException{

}

public void startDocument() throws SAXException{

}

public void startPrefixMapping(String prefix, String uri) throws SAXException{

}

/**
 * Expects exactly 23 characters in the form yyyy-MM-ddTHH:mm:ss.SSS and reads the fields at fixed
 * offsets, ignoring milliseconds. It returns the SubxDateTime date plus time value as a string,
 * and returns the input unchanged on any other length or parse failure.
 */
protected String parseXMLDateTime(String data){
	try {
		double dateTime = -1.0;
		int len = data.length();
		if(len != 23)
			return data;
		int year = Integer.parseInt(data.substring(0,4));
		int month = Integer.parseInt(data.substring(5,7));
		int day = Integer.parseInt(data.substring(8,10));
		int hour = Integer.parseInt(data.substring(11,13));
		int minute = Integer.parseInt(data.substring(14,16));
		int seconds = Integer.parseInt(data.substring(17,19));
		dateTime = SubxDateTime.getDate(year, month, day) + SubxDateTime.getTime(hour,minute,seconds);
		return String.valueOf(dateTime);
	} catch(Exception e){
	}
	return data;
}



/**
 * Builds one format for the Style element being read, starting as a clone of its parent's format
 * so that unset properties are inherited.
 */
private class XMLStyleFormatBuilder {

	UnknownSpreadsheetFormat xmlStyleFormat;
	String id;
	/**
	 * Scratch field reused for each attribute lookup.
	 */
	String value;

	XMLStyleFormatBuilder(String id, UnknownSpreadsheetFormat parent){
		if(parent != null)
			xmlStyleFormat = parent.cloneFormat();
		else
			xmlStyleFormat = UnknownSpreadsheetFormat.cFactory.create();
		this.id = id;
	}

	void setAlignmentAttributes(Attributes atts){
		value = atts.getValue("ss:Horizontal");
	    if(value != null){

	    	Alignment.HorizontalAlignment alignment;
		// Any horizontal value other than Left, Right or Center maps to Automatic.
		if (value.equalsIgnoreCase("Left"))
			alignment = Alignment.HorizontalAlignment.Left;
		else if (value.equalsIgnoreCase("Right"))
			alignment = Alignment.HorizontalAlignment.Right;
		else if (value.equalsIgnoreCase("Center"))
			alignment = Alignment.HorizontalAlignment.Center;
		else alignment = Alignment.HorizontalAlignment.Automatic;
		xmlStyleFormat.setHorizontalAlignment(alignment);
	    }

	    value = atts.getValue("ss:Vertical");
	    if(value != null){
	    	Alignment.VerticalAlignment alignment;
		// Any vertical value other than Top or Bottom maps to Middle.
		if (value.equalsIgnoreCase("Top"))
			alignment = Alignment.VerticalAlignment.Top;
		else if (value.equalsIgnoreCase("Bottom"))
			alignment = Alignment.VerticalAlignment.Bottom;
		else alignment = Alignment.VerticalAlignment.Middle;

		xmlStyleFormat.setVerticalAlignment(alignment);
	    }
	}


	void setFontAttributes(Attributes atts){
		Font font;
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();

		// The font is rebuilt from this element alone, so absent attributes fall back to family
		// "Default", regular weight and posture, and size 11 rather than the parent's font.
		String fontName = atts.getValue("ss:FontName");
		if(fontName == null)
			fontName = "Default";
		attributes.put(TextAttribute.FAMILY, fontName);//actual font face
		value = atts.getValue("ss:Bold");
		boolean bold = value != null && value.equals("1");
		attributes.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);  //Plain/Bold
		value = atts.getValue("ss:Italic");
		boolean italic = value != null && value.equals("1");
		attributes.put(TextAttribute.POSTURE, italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		value = atts.getValue("ss:Size");
		int size = 11;
		if(value != null)
		 	size = (int)(Double.parseDouble(value) / PoiExcelWriter.conversionFactor);
		attributes.put(TextAttribute.SIZE, new Float(size));
		value = atts.getValue("ss:StrikeThrough");
		if(value != null && value.equals("1"))
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		value = atts.getValue("ss:Underline");
		// Any underline value other than None turns on single underlining.
		if(value != null && !value.equalsIgnoreCase("None"))
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
	        font = new Font(attributes);
	        xmlStyleFormat.setFont(font);

	        value = atts.getValue("ss:Color");
	        if(value != null){
	        	// The colour may be null if its string failed to parse.
	        	xmlStyleFormat.setForegroundColor(parseXMLColor(value));
	        }
	}


	void setInteriorAttributes(Attributes atts){
		value = atts.getValue("ss:Color");
		if(value != null){
			// The Interior colour becomes the cell background.
			xmlStyleFormat.setBackgroundColor(SubxColor.wrap(parseXMLColor(value)));
		}
	}


	void setNumberFormatAttributes(Attributes atts){
		value = atts.getValue("ss:Format");
		if(value != null){
			XStandardNumberFormatFactory manager = XStandardNumberFormat.cFactory;
			// The spreadsheet format string is converted to the library's pattern. A pattern with
			// no matching format falls back to the default format.
			XStandardNumberFormat format = manager.getNumberFormat(com.dornelix.general.core.iapi.numberformat.NumberFormatManager.XMLNumberFormatToFormat(value), null);
			if(format == null)
				format = manager.getDefaultFormat(null);
			xmlStyleFormat.setNumberFormat(format);
		}
	}

	//end of class XMLStyleFormatBuilder

}
//end of class XMLSpreadsheetHandler
}

/**
 * Treats NUL characters as end-of-data markers when reading the clipboard stream.
 */
private class MyInputStreamReader extends java.io.InputStreamReader {

public MyInputStreamReader(InputStream in, String charEncoding) throws java.io.UnsupportedEncodingException{
	super(in, charEncoding);
}

public MyInputStreamReader(InputStream in){
	super(in);
}

public int read(char[] cbuf, int offset, int length) throws java.io.IOException{
	int val = super.read(cbuf, offset, length);
	if(val > 0){
		// Only the last character of each chunk is checked. For example, a 10-character read
		// ending in NUL reports 9.
		char b = cbuf[val + offset - 1];
		if(b == 0)
			return val - 1;
	}
	return val;
}

public int read() throws java.io.IOException{
	int val = super.read();
	// A NUL read on its own is reported as end of stream.
	if(val == 0)
		return -1;
	return val;
}
}

//end of class XMLSpreadsheetReader
}
