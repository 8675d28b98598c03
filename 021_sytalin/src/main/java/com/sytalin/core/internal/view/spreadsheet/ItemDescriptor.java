/*
 * Pairs an axis node with a descriptor name and reads or writes that descriptor's value on the
 * node's item. Every accessor goes through getItem, so it works on whatever item the node holds at
 * the time of the call. Two instances are equal when both the node and the descriptor name match.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

public class ItemDescriptor implements QInternalItemDescriptor {

	protected final QInternalAxisNode<QInternalItem> axisNode;
	protected final String descriptor;

	public ItemDescriptor(QAxisNode<? extends QItem> axisNode, String descriptor) {
		// Narrows the wildcard node type to the internal type stored by this class; the node's
		// item is later used as a QInternalItem.
		this.axisNode = (QInternalAxisNode<QInternalItem>)ObjectUtilities.cast(axisNode);
		this.descriptor = descriptor;
	}

	public QInternalAxisNode<QInternalItem> getAxisNode() {
		return axisNode;
	}

	public QInternalItem getItem() {
		return axisNode.getNode();
	}

	public String getDescriptor() {
		return descriptor;
	}

	public String getValue() {
		return getItem().getDescriptorValue(descriptor);
	}

	public boolean canSetValue() {
		return getItem().canSetDescriptorValue(descriptor);
	}

	public void setValue(String value) {
		getItem().setDescriptorValue(descriptor, value);
	}

	public String getStringValue() {
		// Maps a null descriptor value to an empty string; the value is looked up twice when it is
		// not null.
		return getValue() != null ? getValue() : "";
	}

	public QCategory getCategory() {
		return getItem().getCategory();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((axisNode == null) ? 0 : axisNode.hashCode());
		result = prime * result + ((descriptor == null) ? 0 : descriptor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses the exact class, so a subclass instance never equals a plain ItemDescriptor.
		if (getClass() != obj.getClass())
			return false;
		final ItemDescriptor other = (ItemDescriptor) obj;
		if (axisNode == null) {
			if (other.axisNode != null)
				return false;
		} else if (!axisNode.equals(other.axisNode))
			return false;
		if (descriptor == null) {
			if (other.descriptor != null)
				return false;
		} else if (!descriptor.equals(other.descriptor))
			return false;
		return true;
	}

	public String getStringRepresentation() {
		// Builds the node's full name followed by the descriptor in braces, e.g. "Region" and
		// "code" give "Region{code}".
		return new StringBuilder().append(getAxisNode().getFullName()).append("{").append(descriptor).append("}") .toString();
	}
}
