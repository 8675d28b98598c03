package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.factory.IFactory;

/**
 * Parent class for any grid in a Matrix. It does
 * true cloning, so it can be saved and restored
 * when needed.
 *
 */
public interface QMatrixGridPageFormat extends QPageFormat {
	
	/**
	 * Default factory, taken from MatrixGridPageFormat.
	 */
	static Factory cFactory = new MatrixGridPageFormat.Factory();

	/**
	 * Covariant return, so a copy keeps this type without a cast.
	 */
	@Override
	public QMatrixGridPageFormat clone();
	
	public boolean isRepeatColumnHeaders();

	public void setRepeatColumnHeaders(boolean b);
	
	public boolean isRepeatRowHeaders();

	public void setRepeatRowHeaders(boolean b);
	
	/**The factory interface.
	 *
	 */
	public static interface Factory extends IFactory<QMatrixGridPageFormat> {
		
		public QMatrixGridPageFormat create();
		
		public QMatrixGridPageFormat create(IPageFormatSource source);
		
	}
}
