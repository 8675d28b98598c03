/*
 * Supplies the first pane of the text-import wizard, TW1_FilePane, but only when the given factory
 * is an XText2DDataSourceFactory.
 */
package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.text.XText2DDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class TextWizletFactory implements DataSourceWizletPaneFactory {

	public TextWizletFactory() {
	}

	@Override
	public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory) {
		if (factory instanceof XText2DDataSourceFactory) {
			return new TW1_FilePane();
		} else {
			// Any other factory type, including null, gets no pane.
			return null;
		}
	}

}
