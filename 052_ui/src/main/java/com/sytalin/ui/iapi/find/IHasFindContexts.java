/*
 * Supplies, as a list, the find contexts that a given internal document frame offers.
 */
package com.sytalin.ui.iapi.find;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.iapi.find.IFindContext;

import java.util.List;

public interface IHasFindContexts {
	public List<IFindContext> getAllFindContexts(QInternalModelDocumentFrame frame);
}
