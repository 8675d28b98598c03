/*
 * Rejects empty input, meaning null or whitespace-only text, and any value whose isEmpty reports
 * true.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;

/**
 * A constraint that validates if the input is not empty.
 */
public class NotEmptyConstraint extends AbstractConstraint implements
		QNotEmptyConstraint {

	public String getDescription() {
		return Messages.getString("NotEmptyConstraint_Description");
	}

	public String getName() {
		return cName;
	}

	public String getType() {
		return "NotEmpty";
	}

	public String getValidationErrorMessage() {
		return Messages.getString("NotEmptyConstraint_ValidationMsg");
	}

	public String validate(String inputString) {
		// Trimming means text made only of spaces counts as empty, so "  " fails.
		if ((inputString == null) || (inputString.trim().length() == 0)) {
			return getValidationErrorMessage();
		}
		return null;
	}

	public String validate(QValue value) {
		if (value.isEmpty()) {
			return getValidationErrorMessage();
		}
		return null;
	}
	
	public boolean equals(Object obj) {
		// Any NotEmptyConstraint equals any other, and hashCode depends only on the class, so
		// equal objects of one class share a hash.
		return (obj instanceof NotEmptyConstraint);
	}
	
	public int hashCode() {
		return getClass().hashCode();
	}

}
