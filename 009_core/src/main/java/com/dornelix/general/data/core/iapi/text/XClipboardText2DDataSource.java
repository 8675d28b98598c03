package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.core.iapi.data.RawTextData;

/**
 *
 * Access data produced by the internal Clipboard2DDataSource. It is set via {@link #setData(RawTextData)}.
 */
public interface XClipboardText2DDataSource extends XDelimitedText2DDataSource {

	/**
	 * Factory name for clipboard text sources. It hides the inherited delimited-text FACTORY_NAME.
	 */
	public static final String FACTORY_NAME = "clipboard-text-data"; //$NON-NLS-1$
	
	/**
	 * Set the raw text data that this data source will use.
	 */
	void setData(RawTextData data);
}
