package com.sytalin.datalink.ui.api;

import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.dornelix.general.ui.api.wizard.XWizard;

import java.util.Optional;

/**
 * Interface implemented by model-specific DataLink wizard classes with specialized methods.
 */
public interface QDataLinkWizard
	extends XWizard
{
	/**
	 * Get the saved DataLink corresponding to the output of the configured DataLink if any, otherwise null.
	 *
	 * @return the saved DataLink corresponding to the output of the configured DataLink if any, otherwise null
	 */
	QSavedDataLink.Mutable getSavedDataLink();


	/**
	 * Set the saved DataLink used by the wizard.
	 *
	 * @param sdl
	 *            the saved link
	 * @return an Optional String result
	 */
	Optional<String> setSavedDataLink(QSavedDataLink sdl);


	/**
	 * Narrows the inherited wizard state to a QDataLink so DataLink panes can read the configured
	 * link without a cast.
	 */
	@Override
	QDataLink getState();

}
