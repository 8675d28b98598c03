/*
 * A term holding raw logic text, which QualifierBuilder writes back verbatim.
 */
package com.dornelix.general.data.core.api.qualifier;

public interface ILogicErrorTerm extends IQualifierTerm {
	public String getLogic();
}
