/*
 * Abstract wizard pane for XML sources; getSource casts the inherited source to
 * AbstractXMLDataSource.
 */
package com.dornelix.general.data.ui.iapi.xml;

import com.dornelix.general.data.core.iapi.xml.AbstractXMLDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;

public abstract class XMLDataWizletPane extends DataSourceWizletPane {

	@Override
	public AbstractXMLDataSource getSource() {
		return (AbstractXMLDataSource)super.getSource();
	}
}
