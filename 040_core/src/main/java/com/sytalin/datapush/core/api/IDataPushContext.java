package com.sytalin.datapush.core.api;

import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.util.List;

/**
 * Supplies authentication through IAuthInfoContext, plus the prompt used for Prompt-type custom
 * fields during a push.
 */
public interface IDataPushContext extends IAuthInfoContext {
	
	/**
	 * Prompts the user for custom field values.
	 * If not prompting the user, implementers can instead provide the value of the field by using
	 * {@link QCustomField#setValue(String)}.
	 * 
	 * @param customFields
	 *            list of all the custom fields that the user should provide values for.
	 * @return True if the fields should be pushed, false otherwise.
	 */
	public boolean promptForCustomFields(List<? extends QCustomField> customFields);
	
}
