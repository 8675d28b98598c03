/*
 * Base class for the text-import wizard panes; getSource casts the inherited source to
 * XText2DDataSource, so any other source type throws ClassCastException.
 */
package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane;

public class TextWizletPane extends AbstractDataSourceWizletPane {

	public TextWizletPane() {
	}

	@Override
	public XText2DDataSource getSource() {
		return (XText2DDataSource)super.getSource();
	}
}
