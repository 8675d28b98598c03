package com.dornelix.general.data.core.iapi.fixed;

import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.util.List;

/**
 * A data source reading a fixed-width text file. Setting the file guesses the fields from its
 * lines; the fields can then be changed.
 */
public interface XFixedWidthFileDataSource extends ITwoDimensionalDataSource, IHasFile.Mutable
{
	@Override
	public XFixedWidthFileData getData( IAuthInfoContext context );

	public List<XFixedWidthField> getFields();

	public void setFields( List<XFixedWidthField> fields );

	public String getColumnName( int index );

	public void setColumnName( int index, String name );

	public DataType getColumnType( int index );

	public void setColumnType( int index, DataType type );

	/**
	 * How many times the file's lines are read over; at least 1.
	 */
	public void setRepeat( int repeat );

	public boolean getFirstRowIsHeaders();

	public void setFirstRowIsHeaders( boolean firstRowIsHeaders );
}
