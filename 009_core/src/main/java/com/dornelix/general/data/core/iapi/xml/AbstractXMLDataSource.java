/*
 * Turns an XML input stream supplied by a subclass into a column grid. getRawData fetches the
 * stream on a background thread while this thread waits in half-second steps, so the current
 * progress manager can cancel, and then caches the whole document as bytes. getData wraps those
 * bytes and the ordered column definitions in an XMLData. getMetaData SAX-parses the same bytes
 * into a MetaDataElement tree and then drops column definitions whose paths are not in it. reset
 * clears all three caches, while resetData clears only the grid, and removing, moving or adding a
 * definition calls resetData so the next getData rebuilds.
 */
package com.dornelix.general.data.core.iapi.xml;

import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.SubxSAXParserFactory;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource;
import com.dornelix.general.data.core.internal.xml.Messages;
import com.dornelix.general.data.core.internal.xml.MetaDataContentHandler;
import com.dornelix.general.data.core.internal.xml.XMLData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public abstract class AbstractXMLDataSource extends AbstractTwoDimensionalDataSource implements ITwoDimensionalDataSource {
	/**
	 * The whole input document as bytes, where null means it has not been read yet; getData and
	 * getMetaData both parse from this one copy.
	 */
	protected byte[] rawData;
	protected XXMLData data;
	/**
	 * List position is the column index used by getDataType, setDataType and getDataTypes, and
	 * getColumnDefinitions returns this same list rather than a copy.
	 */
	protected List<XMLColumnDefinition> columnDefs = new ArrayList<XMLColumnDefinition>();
	/**
	 * Built lazily by getMetaData; readMetaData hands the current value to the content handler.
	 */
	protected MetaDataElement metaDataRoot;
	protected static final String sColumnsKey = "columns";

	protected AbstractXMLDataSource() {
		columnDefs = new ArrayList<XMLColumnDefinition>();
	}

	/**
	 * Column definitions survive a reset, so only the input and anything derived from it are read
	 * again.
	 */
	protected void reset() {
		data = null;
		rawData = null;
		metaDataRoot = null;
	}

	protected void resetData() {
		data = null;
	}

	protected byte[] getRawData() throws TwoDimensionalDataSourceException {
		if(rawData == null) {
			// Paired with endCanCancel in the finally block, so the cancel window closes even when
			// reading fails.
			ThreadProgressManager.getCurrent().startCanCancel();
			try {
				InputGetter inputGetter = new InputGetter();
				// getInput runs on its own thread so that a blocking open does not stop this
				// thread from polling checkCanceled.
				Thread t = new Thread(inputGetter);
				t.start();
				synchronized(inputGetter) {
					// The loop ends once the worker has set either the stream or the error. The
					// 500 ms timed wait re-checks even if a notify is missed, and an interrupt
					// only repeats the loop.
					while(inputGetter.result == null && inputGetter.error == null) {
						ThreadProgressManager.getCurrent().checkCanceled();
						try {
							inputGetter.wait(500);
						} catch (InterruptedException e) {
							//nothing.
						}
					}
				}
				// Rethrows the worker's IOException on the calling thread, where the catch below
				// wraps it in a TwoDimensionalDataSourceException.
				if(inputGetter.error != null) {
					throw inputGetter.error;
				}
				readRawData(inputGetter.result);
			} catch (IOException e) {
				throw new TwoDimensionalDataSourceException(Messages.getString("AbstractXMLDataSource0"), e); //$NON-NLS-1$
			} finally {
				ThreadProgressManager.getCurrent().endCanCancel();
			}
		}
		return rawData;
	}

	/**
	 * Carries the opened stream or the IOException back to the waiting thread, and notifies under
	 * the same monitor that getRawData waits on.
	 */
	private class InputGetter implements Runnable{
		InputStream result;
		IOException error;

		public void run() {
			try {
				result = getInput();
			} catch(IOException e) {
				error = e;
			}
			// notifyAll must hold this object's monitor, which is why it sits in a synchronized
			// block.
			synchronized(this) {
				notifyAll();
			}
		}
	}

	/**
	 * Posts the progress message on every call but builds the grid only once; the cached grid
	 * keeps the column layout it was built with until resetData clears it.
	 */
	public XXMLData getData(IAuthInfoContext inAuthContext) throws TwoDimensionalDataSourceException {
		ThreadProgressManager.getCurrent().update(Messages.getString("AbstractXMLDataSource1")); //$NON-NLS-1$
		if(data == null) {
			data = new XMLData(columnDefs, getRawData());
		}
		return data;
	}
	public void readConfiguration(Map<String, Object> inConfigMap, Object inContext) {
		// The value is a comma-separated list of "path:TYPE" entries, e.g.
		// "r/a:String,r/@id:String" gives two definitions. If the key is absent, the current
		// definitions are kept.
		String colsource = (String) inConfigMap.get(sColumnsKey);
		if(colsource != null) {
			columnDefs.clear();
			List<String> colStringDefs = StringUtilities.parse(colsource, ","); //$NON-NLS-1$
			Iterator<String> colStringIter = colStringDefs.iterator();
			while(colStringIter.hasNext()) {
				String colStringDef = colStringIter.next();
				XMLColumnDefinition colDef = XMLColumnDefinition.newFromStringValue(colStringDef);
				columnDefs.add(colDef);
			}
		}
	}
	public void storeConfiguration(Map<String, Object> inConfigMap, Object inContext) {
		// Each definition's toString yields "path:TYPE", so the stored string is the exact input
		// that readConfiguration parses back.
		inConfigMap.put(sColumnsKey, StringUtilities.join(this.getColumnDefinitions(), ",")); //$NON-NLS-1$
	}
	public void removeColumnDefinition(XMLColumnDefinition defToRemove) {
		columnDefs.remove(defToRemove);
		resetData();
	}
	/**
	 * For example, with [A,B,C], moving B by -1 computes new position 0 and gives [B,A,C]. Moving
	 * C by +1 computes 3, which is not below size 3, so nothing changes.
	 */
	public void moveColumnDefinition(XMLColumnDefinition defToMove, int direction) {
		int oldPosition = columnDefs.indexOf(defToMove);
		int newPosition = oldPosition + direction;
		if(newPosition < 0 || newPosition >= columnDefs.size())
			return;
		columnDefs.remove(oldPosition);
		columnDefs.add(newPosition, defToMove);
		resetData();
	}
	public List<XMLColumnDefinition> getColumnDefinitions() {
		return columnDefs;
	}

	/**
	 * Adds all leaf nodes to the Column Definitions
	 * @param nodeToAdd
	 */
	public void addDisplayNodes(MetaDataElement nodeToAdd) {
		//handle attributes before children
		if(nodeToAdd.hasAttributes()) {
			// Attributes are handled before children, so an element's attribute columns come
			// before its child element columns. Each attribute is a MetaDataAttribute, a
			// MetaDataElement with no children, so it becomes a column leaf.
			List<XMLNode> attribs = nodeToAdd.getAttributeNodes();
			Iterator<XMLNode> attribIter = attribs.iterator();
			while(attribIter.hasNext()) {
				MetaDataElement attrib = (MetaDataElement) attribIter.next();
				addDisplayNodes(attrib);
			}
		}
		// An element with attributes but no child elements still falls through to the else branch
		// and adds a column for itself after its attribute columns.
		if(nodeToAdd.hasChildNodes()) {
			List<XMLNode> children = nodeToAdd.getChildNodes();
			Iterator<XMLNode> childIter = children.iterator();
			while(childIter.hasNext()) {
				MetaDataElement child = (MetaDataElement) childIter.next();
				addDisplayNodes(child);
			}
		} else {
			XMLColumnDefinition def = new XMLColumnDefinition(nodeToAdd);
			// Definitions compare by path only, so a leaf whose path is already listed keeps its
			// existing definition and type.
			if(!columnDefs.contains(def)) {
				columnDefs.add(def);
				resetData();
			}
		}
	}

	public MetaDataElement getMetaData() throws TwoDimensionalDataSourceException {
		if(metaDataRoot == null) {
			// May trigger the first input read through getRawData. After parsing, the column list
			// is pruned against the new tree.
			metaDataRoot = this.readMetaData(new ByteArrayInputStream(getRawData()));
			synchronizeColumnDefsWithMetaData();
		}
		return metaDataRoot;
	}
	protected abstract boolean canGetInput();
	protected abstract InputStream getInput() throws IOException;
	/**
	 * Returns one entry per column definition, in list order.
	 */
	protected DataType[] getDataTypes() {
		int ct;
		int size = columnDefs.size();
		DataType[] types = new DataType[size];

		for(ct=0; ct<size; ct++) {
			types[ct] = getDataType(ct);
		}
		return types;
	}
	public DataType getDataType(int inColID) {
		return columnDefs.get(inColID).getDataType();
	}
	public void setDataType(int inColID, DataType typeIn) {
		columnDefs.get(inColID).setDataType(typeIn);
	}
	public int getColumnCount() {
		return columnDefs.size();
	}

	private void readRawData(InputStream input) {
		try {
			int readCount = 0;
			// available() is only an initial capacity hint; the loop below reads 1024-byte chunks
			// until read returns -1.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(input.available());
			byte[] buff = new byte[1024];
			while((readCount = input.read(buff)) >= 0) {
				baos.write(buff, 0, readCount);
			}
			rawData = baos.toByteArray();
			Logger.getLogger("com.sytalin.datalink.core.api.AbstractXMLDataSource") //$NON-NLS-1$
				.log(Level.cDebug, "Read {0} bytes", Integer.toString(rawData.length)); //$NON-NLS-1$
		} catch (IOException e) {
			// Wraps the failure as an unchecked exception, so getRawData's IOException handler
			// does not catch it.
			throw new RuntimeException(e);
		} finally {
			try {
				// The stream is closed whether or not reading succeeded, and a failure to close is
				// ignored.
				input.close();
			} catch (IOException e) {
				//nothing.
			}
		}
	}

	protected MetaDataElement readMetaData(InputStream inputStream) throws XMLException {
		try {
			MetaDataContentHandler handler = new MetaDataContentHandler(metaDataRoot);
			InputSource inputSource = new InputSource(inputStream);
			SAXParserFactory factory = SubxSAXParserFactory.getParserFactory();
			// Namespace-aware parsing is switched on before the parser is created, because the
			// factory setting applies only to parsers made afterwards.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(inputSource);
			return handler.getRootElement();
		} catch(Exception e) {
			// Any failure in parser setup or parsing is reported as an XMLException that wraps the
			// cause.
			throw new XMLException("While parsing: ", e); //$NON-NLS-1$
		}
	}
	/**
	 * For each definition found in the tree, its configured type is copied onto the tree node. A
	 * definition whose path is missing is removed through the iterator, which avoids a
	 * ConcurrentModificationException.
	 */
	protected void synchronizeColumnDefsWithMetaData() {
		Iterator<XMLColumnDefinition> iter = columnDefs.iterator();
		while(iter.hasNext()) {
			XMLColumnDefinition def = iter.next();
			String path = def.getPath();
			MetaDataElement element = metaDataRoot.findElement(path);
			if(element != null) {
				element.setValueType(def.getDataType());
			} else {
				iter.remove();
			}
		}
	}
}
