/*
 * A node that is an item in a category: it has an item index and string descriptor values read and
 * written by name, with canSetDescriptorValue answering whether a write is allowed.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.factory.IFactory;

public interface QItem extends QNode {

	public static IFactory<? extends QItem> cFactory = QInternalItem.cFactory;

	public int getItemIndex();

	public String getDescriptorValue(String categoryName);

	public boolean canSetDescriptorValue(String categoryName);

	public void setDescriptorValue(String categoryName, String newName);
	
	
}
