/*
 * Permission error that carries the item limit and the number of items a generation tried to
 * create, along with its message; both counts are set only through the constructor.
 */
package com.sytalin.engine.internal.category;

import com.dornelix.general.core.api.permission.PermissionException;

public class ItemGenerationLimitExceededException extends PermissionException {
	int maximumItemsToGenerate = 0;
	int numAttemptedToGenerate = 0;
	public ItemGenerationLimitExceededException (int maximumItemsToGenerate, int numAttemptedToGenerate, String message){
		super( message );
		this.maximumItemsToGenerate = maximumItemsToGenerate;
		this.numAttemptedToGenerate = numAttemptedToGenerate;
	}
	public int getMaximumItemsToGenerate() {
		return maximumItemsToGenerate;
	}
	public int getNumAttemptedToGenerate() {
		return numAttemptedToGenerate;
	}
	
	
}
