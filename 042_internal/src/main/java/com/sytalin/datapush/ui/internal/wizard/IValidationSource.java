package com.sytalin.datapush.ui.internal.wizard;

/**
 * Source of a validation result shown by a ValidationWidget.
 */
public interface IValidationSource {
	/**
	 * A null result means nothing to report, and ValidationWidget then clears its icon and
	 * tooltip.
	 */
	Validation validate();
}
