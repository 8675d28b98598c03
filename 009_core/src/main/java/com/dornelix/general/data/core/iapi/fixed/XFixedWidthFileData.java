package com.dornelix.general.data.core.iapi.fixed;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.internal.fixed.FixedWidthFileData;

import java.io.File;
import java.util.List;

/**
 * The rows of a fixed-width text file, one per line, cut into the fields.
 */
public interface XFixedWidthFileData extends ITwoDimensionalData
{
	public interface Factory
	{
		/**
		 * @param repeat how many times the file's lines are read over (at least once)
		 * @param firstRowIsHeaders whether the first line names the columns instead of holding data
		 */
		public XFixedWidthFileData create( File file, List<XFixedWidthField> fields, int repeat, boolean firstRowIsHeaders );
	}

	public static final Factory cFactory = FixedWidthFileData.cFactory;

	public List<XFixedWidthField> getFields();

	public boolean getFirstRowIsHeaders();
}
