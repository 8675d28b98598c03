/*
 * Declares the XML data source contract: a file or URL input with remembered past URLs, an ordered
 * list of path-based column definitions that can be removed, reordered, typed or filled from a
 * metadata tree, and getMetaData for browsing the document's element structure.
 */
package com.dornelix.general.data.core.iapi.xml;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.internal.xml.XMLDataFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.List;

public interface XXMLDataSource extends ITwoDimensionalDataSource {
	/**
	 * One XMLDataFactory is created when the interface is initialized and shared by every caller.
	 */
	public static final ITwoDimensionalDataSourceFactory<XXMLDataSource> cFactory = new XMLDataFactory();
	XXMLData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException;
	File getFile();
	/**
	 * Fails with FileNotFoundException, so a missing file is reported when it is set rather than
	 * when it is first read.
	 */
	void setFile(File inFile) throws FileNotFoundException;
	URL getSource();
	void setSource(URL inSource);
	void saveURL(URL url);
	List<URL> getHistoricalURLs();
	void storeHistoricalURLInfo();
	void removeColumnDefinition(XMLColumnDefinition colDef);
	void moveColumnDefinition(XMLColumnDefinition colDefToMove, int direction);
	List<XMLColumnDefinition> getColumnDefinitions();
	int getColumnCount();
	DataType getDataType(int colID);
	void setDataType(int inColID, DataType typeIn);
	void addDisplayNodes(MetaDataElement nodeToAdd);
	MetaDataElement getMetaData() throws TwoDimensionalDataSourceException;
}
