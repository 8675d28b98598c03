/*
 * Declares the settings of a delimited-text data source: the charset, the delimiter set, the field
 * qualifier, whether consecutive delimiters are coalesced, how many leading rows and columns to
 * skip, a header-row flag, and per-column type and inclusion. Input comes from a raw text block, a
 * Reader, or the mutable file inherited from IHasFile.Mutable. getData and getPreviewData return
 * XText2DData grids.
 */
package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.internal.text.TextFile2DDataSourceFactory;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

public interface XText2DDataSource extends ITwoDimensionalDataSource, IHasFile.Mutable {
	/**
	 * Interface fields are implicitly public static final, so one TextFile2DDataSourceFactory is
	 * created when the interface is initialized, and every caller shares it.
	 */
	ITwoDimensionalDataSourceFactory<XText2DDataSource> cFactory = new TextFile2DDataSourceFactory();

	void setIncludeColumn(int colIdx, boolean includeIt);
	boolean getIncludeColumn(int colIdx);
	boolean canFilterColumns();
	XText2DData getData(IAuthInfoContext inAuthContext) throws TwoDimensionalDataSourceException;
	Charset getCharset();
	void setCharset(Charset inCharset);
	String getDelimiters();
	void setDelimiters(String inDelimiters);
	void setData(RawTextData inData);
	void setData(Reader inReader);
	void setCoalesceConsecutiveDelimiters(boolean inDoCoalesce);
	boolean getCoalesceConsecutiveDelimiters();
	void setFieldQualifier(char qualifierChar);
	char getFieldQualifier();
	int getSkipColumns();
	void setSkipColumns(int numColumns);
	int getSkipRows();
	void setSkipRows(int numRows);
	DataType getColumnType(int colID);
	void setColumnType(int colID, DataType type);
	boolean getFirstRowIsHeaders() ;
	void setFirstRowIsHeaders(boolean state);
	/**
	 * Unlike getData, a preview reports read failures as IOException rather than
	 * TwoDimensionalDataSourceException.
	 */
	XText2DData getPreviewData() throws IOException;
}
